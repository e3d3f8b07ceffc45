/*
 * Shows one action's details and lets the user act on it. The action id arrives as the "id" extra,
 * and reqActionDetails sends it together with the current user id through ActionDetailsModel.
 * onSuccess passes the reply's data to initDetails, which fills the views, picks the join button's
 * label and prepares the share payload. The stored details field then gates sign-up, sharing and
 * the map screen, and it supplies the poster list to the banner and the image pager. Sign-up goes
 * through ActionSignupActivity, whose result updates join_status and the button without reloading
 * the screen.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.cysanex.adapter.AvatarImageAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionDetails;
import com.cysanex.bean.S_ActionDetails;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionDetailsModel;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.MapUtils;
import com.cysanex.utils.ShareUtil;
import com.cysanex.view.BannerView;
import com.cysanex.view.NoTouchGridView;
import com.cysanex.view.SharePopWindow;
import com.cysanex.view.TagCloudView;
import com.cysanex.view.ToastView;
import com.meg7.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionDetailsActivity extends BaseTitleActivity implements
        HttpReqCallBack, View.OnClickListener, BannerView.ADViewPicListener {

    /**
     * Request code for ActionSignupActivity. onActivityResult compares against this field, not
     * against its own parameter of the same name.
     */
    private int requestCode = 10020;
    private String aid;
    private TextView tv_banner_rate;
    private BannerView bv_theme;
    private TextView tv_title_banner;
    private TextView tv_title;
    private TextView tv_state;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_like_num;
    private CircleImageView iv_avatar;
    private TextView tv_sponsor;
    private TextView tv_action_type;
    private TagCloudView tcv_label;

    private TextView tv_action_o2o;
    private TextView tv_price;

    private LinearLayout ll_introduce;
    private UserInfo userInfo;

    private LinearLayout ll_address;
    private TextView tv_address;
    private TextView tv_contract_mobile;

    private TextView tv_jion_num;
    private LinearLayout ll_jion_avatar;
    private TextView tv_join_alert;
    private NoTouchGridView ntgv_jion_avatar;
    private AvatarImageAdapter avatarImageAdapter;

    private TextView tv_apply_join;
    private TextView tv_invite_join;

    private S_ActionDetails s_ActionDetails = new S_ActionDetails();
    private SharePopWindow sharePopWindow;
    private R_ActionDetails.ActionDetails details;
    /**
     * map and tags are parallel inputs to the tag cloud: tags holds each tag's text, and map gives
     * each tag index a false flag.
     */
    private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    private List<String> tags = new ArrayList<String>();
    /**
     * Filled in initDetails and handed to sharePopWindow when the user shares.
     */
    private ShareUtil.Share share = new ShareUtil.Share();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_details);
        setCustomTitle();
        initView();
        initData();
    }

    private void initView() {
        bv_theme = (BannerView) findViewById(R.id.bv_theme);
        tv_banner_rate = (TextView) findViewById(R.id.tv_banner_rate);
        tv_title_banner = (TextView) findViewById(R.id.tv_title_banner);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_like_num = (TextView) findViewById(R.id.tv_like_num);
        iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
        tv_sponsor = (TextView) findViewById(R.id.tv_sponsor);
        tv_action_type = (TextView) findViewById(R.id.tv_action_type);
        tcv_label = (TagCloudView) findViewById(R.id.tcv_label);
        tv_action_o2o = (TextView) findViewById(R.id.tv_action_o2o);
        tv_price = (TextView) findViewById(R.id.tv_price);
        ll_introduce = (LinearLayout) findViewById(R.id.ll_introduce);
        tv_contract_mobile = (TextView) findViewById(R.id.tv_contract_mobile);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_jion_num = (TextView) findViewById(R.id.tv_jion_num);
        ll_jion_avatar = (LinearLayout) findViewById(R.id.ll_jion_avatar);
        tv_join_alert = (TextView) findViewById(R.id.tv_join_alert);
        ntgv_jion_avatar = (NoTouchGridView) findViewById(R.id.ntgv_jion_avatar);
        tv_apply_join = (TextView) findViewById(R.id.tv_apply_join);
        tv_invite_join = (TextView) findViewById(R.id.tv_invite_join);
    }

    private void initData() {
        // The same action id is passed on as the "id" extra to the introduce, sign-up and
        // join-list screens.
        aid = getIntent().getStringExtra("id");
        userInfo = UserInfo.getUserInfo(this);
        img_back.setVisibility(View.VISIBLE);
        txt_operate.setVisibility(View.VISIBLE);
        txt_tab_title.setText(R.string.action_details);
        txt_operate.setText(R.string.pulish);
        // Kept hidden until the reply shows whether any users have joined.
        tv_join_alert.setVisibility(View.GONE);
        sharePopWindow = new SharePopWindow(this);
        avatarImageAdapter = new AvatarImageAdapter(this,
                new ArrayList<>());
        ntgv_jion_avatar.setAdapter(avatarImageAdapter);
        bv_theme.setViewListener(this);
        txt_operate.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_introduce.setOnClickListener(this);
        ll_jion_avatar.setOnClickListener(this);
        // tv_apply_join is not wired here; initDetails or onActivityResult attaches its listener
        // only when the user may apply.
        tv_invite_join.setOnClickListener(this);
        tv_contract_mobile.setOnClickListener(this);
        reqActionDetails();
    }

    private void reqActionDetails() {
        s_ActionDetails.aid = aid;
        s_ActionDetails.uid = UserInfo.getUser_id(this);
        ActionDetailsModel model = new ActionDetailsModel(this, s_ActionDetails);
        model.requestServerInfo(this);
    }

    private void initDetails(R_ActionDetails.ActionDetails details) {
        // Stored even when null, so the handlers that check details != null do nothing until a
        // reply with data arrives.
        this.details = details;
        if (details != null) {
            bv_theme.initData(details.posters);
            // The banner dots are hidden because tv_banner_rate shows the position as
            // "current/total" instead, for example "1/5" for five posters. picItemChange keeps
            // that text updated.
            bv_theme.setDotVisiable(View.INVISIBLE);
            int count = details.posters == null ? 0 : details.posters.size();
            // Always starts at 1; with no posters the text reads "1/0".
            tv_banner_rate.setText(1 + "/" + count);
            tv_title_banner.setText(details.title);
            tv_title.setText(details.title);
            tv_state.setText(MapUtils.getActionStateNameById(
                    details.act_status));
            tv_start_time.setText(DateUtils.format(details.start_time, "yyyy年MM月dd HH时mm分"));
            tv_end_time.setText(DateUtils.format(details.end_time, "yyyy年MM月dd HH时mm分"));
            tv_like_num.setText(getString(R.string.action_like_count,
                    details.view_num));
            BitmapUtil.displayHead(iv_avatar, details.uavatar, this);
            tv_sponsor.setText(details.sponsor);
            tv_action_type.setText(details.cname);
            handleLight(details.tag);
            tv_action_o2o.setText(MapUtils.getActionFormNameById(details.type));
            // A missing or empty price shows as "0元/人", the same text a zero price would give.
            if (details.price != null && !details.price.equals("")) {
                tv_price.setText(details.price + "元/人");
            } else {
                tv_price.setText("0元/人");
            }
            tv_contract_mobile.setText(details.mobile);
            tv_contract_mobile.setTag(details.mobile);
            tv_address.setText(details.address);

            // The action's owner sees its review status, where status values 0 to 3 each pick a
            // label and any other value leaves the button text unchanged. Other users see their
            // own join state instead.
            if (details.uid.equals(userInfo.id)) {
                if (details.status == 0) {
                    tv_apply_join.setText(R.string.action_examing);
                } else if (details.status == 1) {
                    tv_apply_join.setText(R.string.action_exampass);
                } else if (details.status == 2) {
                    tv_apply_join.setText(R.string.action_examunpass);
                } else if (details.status == 3) {
                    tv_apply_join.setText(R.string.action_examdelete);
                }
            } else {
                // Only join_status -1 attaches the click listener, so only a user who has not yet
                // applied can start sign-up from this button.
                if (details.join_status == -1) {
                    tv_apply_join.setOnClickListener(this);
                    tv_apply_join.setText(R.string.apply_join);
                } else if (details.join_status == 0) {
                    tv_apply_join.setText(R.string.examing);
                } else if (details.join_status == 1) {
                    tv_apply_join.setText(R.string.exampass);
                } else if (details.join_status == 2) {
                    tv_apply_join.setText(R.string.examunpass);
                }
                // This runs after the join label is set, so act_status 1 or 3 overrides it. For
                // example, join_status 1 with act_status 3 shows the end label.
                if (details.act_status == 1) {
                    tv_apply_join.setText(R.string.unstart);
                } else if (details.act_status == 3) {
                    tv_apply_join.setText(R.string.end);
                }
            }


            String s;
            // Builds text such as "20人（已报名5人）". An empty people_num gives "人数不限（" as the prefix
            // instead.
            if (details.people_num != null && !details.people_num.equals("")) {
                s = details.people_num + "人（";
            } else {
                s = "人数不限（";
            }

            String jion_num = "已报名" + details.join_num + "人";
            ForegroundColorSpan blue1 = new ForegroundColorSpan(getResources()
                    .getColor(R.color.register_unselect));
            SpannableStringBuilder builder = new SpannableStringBuilder(s
                    + jion_num + "）");
            // The colour span runs from s.length() to s.length() + jion_num.length(), so it covers
            // only the join count and leaves the closing bracket uncoloured.
            builder.setSpan(blue1, s.length(), s.length() + jion_num.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_jion_num.setText(builder);

            if (details.users != null && !details.users.isEmpty()) {
                tv_join_alert.setVisibility(View.GONE);
            } else {
                tv_join_alert.setVisibility(View.VISIBLE);
            }
            avatarImageAdapter.setData(details.users);

            share.title = details.share_title;
            share.content = details.share_desc;
            share.img = details.share_img;
            // A local launcher icon resource is set next to the remote share_img.
            share.img_location = R.mipmap.ic_launcher;
            share.url = details.share_url;
        }
    }

    /**
     * Each tag gets a false flag keyed by its index. setTagsByPosition is called after every
     * addition, so the cloud is redrawn once per tag with the tags added so far.
     */
    private void handleLight(List<String> list) {
        for (int j = 0; j < list.size(); j++) {
            map.put(j, false);
            tags.add(list.get(j));
            tcv_label.setTagsByPosition(map, tags);
        }
    }

    private void loadToActionIntroduce() {
        Intent intent = new Intent();
        intent.putExtra("id", aid);
        intent.setClass(this, ActionIntroduceLookActivity.class);
        startActivity(intent);
    }

    private void loadToActionPulish() {
        if (UserInfo.isLogin(this)) {
            Intent intent = new Intent();
            intent.setClass(this, ActionPulishActivity.class);
            startActivity(intent);
        } else {
            DialogUtil.login(this);
        }
    }

    /**
     * Sign-up opens only for a logged-in user when act_status is 2 and status is 1. Any other
     * state, including details not yet loaded, shows a toast instead.
     */
    private void loadToActionSignup() {
        if (UserInfo.isLogin(this)) {
            if (details != null && details.act_status == 2
                    && details.status == 1) {
                Intent intent = new Intent();
                intent.putExtra("id", aid);
                intent.setClass(this, ActionSignupActivity.class);
                startActivityForResult(intent, requestCode);
            } else {
                ToastView toastView = new ToastView(this, "当前状态不可以报名!");
                toastView.show();
            }
        } else {
            DialogUtil.login(this, "登陆后才可以报名！");
        }
    }

    private void loadToActionJoinList() {
        Intent intent = new Intent();
        intent.putExtra("id", aid);
        intent.setClass(this, ActionJoinListActivity.class);
        startActivity(intent);
    }

    private void loadToActionAddress() {
        if (details != null) {
            // details.log is used as the longitude.
            LatLng latLng = new LatLng(details.lat, details.log);
            Intent intent = new Intent();
            intent.putExtra("latLng", latLng);
            intent.setClass(this, ActionAddressActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_introduce:
                loadToActionIntroduce();
                break;
            case R.id.tv_contract_mobile:
                // Offers to dial only when a non-empty number came in the reply.
                if (details != null && details.mobile != null
                        && !details.mobile.equals("")) {
                    DialogUtil.dialingToCustomer(this, "欢迎致电主办方客服！",
                            details.mobile);
                }
                break;
            case R.id.ll_address:
                loadToActionAddress();
                break;
            case R.id.ll_jion_avatar:
                loadToActionJoinList();
                break;
            case R.id.tv_apply_join:
                loadToActionSignup();
                break;
            case R.id.tv_invite_join:
                share();
                break;
            case R.id.txt_operate:
                loadToActionPulish();
                break;
            default:
                break;
        }
    }

    public void share() {
        if (UserInfo.isLogin(this)) {
            // act_status 0 blocks sharing. Every other state, and also details still being null,
            // opens the share window with whatever share currently holds.
            if (details != null && details.act_status == 0) {
                ToastView toastView = new ToastView(this, "活动审核未通过不能分享!");
                toastView.show();
            } else {
                sharePopWindow.show(share);
            }
        } else {
            DialogUtil.login(this, "登陆后才可以分享！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == ActionSignupActivity.resultCode) {
                // A missing extra defaults to -1, which re-attaches the listener so the user can
                // apply again. Every other handled state clears the listener, so the button stops
                // responding.
                details.join_status = data.getIntExtra("join_status", -1);
                if (details.join_status == -1) {
                    tv_apply_join.setOnClickListener(this);
                    tv_apply_join.setText(R.string.apply_join);
                } else if (details.join_status == 0) {
                    tv_apply_join.setText(R.string.examing);
                    tv_apply_join.setOnClickListener(null);
                } else if (details.join_status == 1) {
                    tv_apply_join.setText(R.string.exampass);
                    tv_apply_join.setOnClickListener(null);
                } else if (details.join_status == 2) {
                    tv_apply_join.setText(R.string.examunpass);
                    tv_apply_join.setOnClickListener(null);
                }
            }
        }
    }


    @Override
    public void paramIllegal(String msg, BaseBean result) {

    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {

    }

    @Override
    public void onSuccess(BaseBean result) {
        if (result instanceof R_ActionDetails) {
            R_ActionDetails r_ActionDetails = (R_ActionDetails) result;
            initDetails(r_ActionDetails.data);
        }
    }

    @Override
    public void picClick(String id) {
        if (details != null) {
            // The clicked poster's index in posters becomes the pager's starting page; indexOf
            // gives -1 if the id is not in the list.
            int position = details.posters.indexOf(id);
            Intent intent = new Intent(this, ImagePagerActivity.class);
            intent.putStringArrayListExtra("image_urls",
                    details.posters);
            intent.putExtra("image_index", position);
            startActivity(intent);
        }
    }

    /**
     * position counts from zero, hence the +1: position 2 of 5 shows "3/5".
     */
    @Override
    public void picItemChange(int position) {
        int count = details.posters == null ? 0 : details.posters.size();
        tv_banner_rate.setText(position + 1 + "/" + count);
    }

}
