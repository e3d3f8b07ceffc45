/*
 * Shows a vote activity as four pager pages, home, join, rule and awards, switched by four top
 * tabs whose index matches the order the fragments are added. onCreate reads id and title,
 * requests the activity info, then builds the fragments; the info response retitles the screen,
 * fills the home header, loads the rule and prize URLs into their pages and fills the shared Share
 * object. Opening the join tab and sharing both need login, otherwise a login dialog is shown.
 * Activity results are forwarded to the join page.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cysanex.adapter.MyFragmentPagerAdapter;
import com.cysanex.base.BaseTitleFragmentActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionVoteInfo;
import com.cysanex.bean.S_ActionVoteInfo;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.fragment.ActionVoteAwardsFragment;
import com.cysanex.fragment.ActionVoteHomeFragment;
import com.cysanex.fragment.ActionVoteJoinFragment;
import com.cysanex.fragment.ActionVoteRuleFragment;
import com.cysanex.model.ActionVoteInfoModel;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.ShareUtil;
import com.cysanex.view.MyViewPager;
import com.cysanex.view.SharePopWindow;

import java.util.ArrayList;

/**
 * 活动投票详情页
 */
public class ActionVoteDetailsActivity extends BaseTitleFragmentActivity implements View.OnClickListener, HttpReqCallBack {

    private TextView tv_vote_home;
    private TextView tv_vote_join;
    private TextView tv_vote_rule;
    private TextView tv_vote_awards;
    private MyViewPager vp_vote;

    private ActionVoteHomeFragment homeFragment;
    private ActionVoteJoinFragment joinFragment;
    private ActionVoteRuleFragment ruleFragment;
    private ActionVoteAwardsFragment awardsFragment;
    private ArrayList<Fragment> fragments;
    private MyFragmentPagerAdapter fragmentPagerAdapter;

    /**
     * Activity id and title from the launching intent's "id" and "title" extras; the title shows
     * until the info response replaces it.
     */
    private String aid;
    private String title;
    private S_ActionVoteInfo s_ActionVoteInfo = new S_ActionVoteInfo();

    /**
     * Selected page index, 0 to 3, kept in step with the pager and the tab colours.
     */
    private int currentItem = 0;

    /**
     * One Share instance given by reference to the home fragment and to the share popup; onSuccess
     * fills its fields, so a share tapped before the response carries none of the server values.
     */
    private ShareUtil.Share share = new ShareUtil.Share();
    private SharePopWindow sharePopWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_vote_details);

        setCustomTitle();

        initView();
        initData();
        initViewPager();
    }

    private void initView() {
        vp_vote = (MyViewPager) findViewById(R.id.vp_vote);
        tv_vote_home = (TextView) findViewById(R.id.tv_vote_home);
        tv_vote_join = (TextView) findViewById(R.id.tv_vote_join);
        tv_vote_rule = (TextView) findViewById(R.id.tv_vote_rule);
        tv_vote_awards = (TextView) findViewById(R.id.tv_vote_awards);

    }

    private void initData() {
        Intent intent = getIntent();
        aid = intent.getStringExtra("id");
        title = intent.getStringExtra("title");

        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(title);

        img_operate.setVisibility(View.VISIBLE);
        img_operate.setImageResource(R.mipmap.share_vote);

        sharePopWindow = new SharePopWindow(this);
        img_operate.setOnClickListener(this);
        tv_vote_home.setOnClickListener(this);
        tv_vote_join.setOnClickListener(this);
        tv_vote_rule.setOnClickListener(this);
        tv_vote_awards.setOnClickListener(this);

        // The request goes out before initViewPager runs; onSuccess then uses the fragments built
        // there.
        reqActionVoteInfo();
    }

    // 活动详情
    private void reqActionVoteInfo() {
        s_ActionVoteInfo.aid = aid;
        s_ActionVoteInfo.uid = UserInfo.getUser_id(this);
        ActionVoteInfoModel model = new ActionVoteInfoModel(this, s_ActionVoteInfo);
        model.requestServerInfo(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_vote_home:
                currentItem = 0;
                setTabTextColor(currentItem);
                // false switches the page without the scroll animation.
                vp_vote.setCurrentItem(currentItem, false);
                break;
            case R.id.tv_vote_join:
                // The join tab needs a logged-in user; otherwise the page stays put and a login
                // dialog opens.
                if(UserInfo.isLogin(this)){
                    currentItem = 1;
                    setTabTextColor(currentItem);
                    vp_vote.setCurrentItem(currentItem, false);
                }else {
                    DialogUtil.login(this);
                }
                break;
            case R.id.tv_vote_rule:
                currentItem = 2;
                setTabTextColor(currentItem);
                vp_vote.setCurrentItem(currentItem, false);
                break;
            case R.id.tv_vote_awards:
                currentItem = 3;
                setTabTextColor(currentItem);
                vp_vote.setCurrentItem(currentItem, false);
                break;
            case R.id.img_operate:
                // Sharing also needs login, with its own prompt text in the dialog.
                if (UserInfo.isLogin(this)) {
                    sharePopWindow.show(share);
                } else {
                    DialogUtil.login(this, "登陆后才可以分享");
                }
                break;
            default:
                break;
        }
    }


    private void initViewPager() {
        fragments = new ArrayList<Fragment>();
        // The add order fixes the page indexes used by onClick, setPage and setTabTextColor: 0
        // home, 1 join, 2 rule, 3 awards.
        homeFragment = new ActionVoteHomeFragment(aid, title, share);
        joinFragment = new ActionVoteJoinFragment(aid);
        ruleFragment = new ActionVoteRuleFragment();
        awardsFragment = new ActionVoteAwardsFragment();
        fragments.add(homeFragment);
        fragments.add(joinFragment);
        fragments.add(ruleFragment);
        fragments.add(awardsFragment);

        fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        vp_vote.setAdapter(fragmentPagerAdapter);
        vp_vote.setCurrentItem(currentItem);
        // A limit of 4 keeps every page attached once created, so the fragment references held
        // here stay usable when onSuccess calls into pages that are not shown.
        vp_vote.setOffscreenPageLimit(4);
        setTabTextColor(currentItem);
    }

    // Fragment需要跳转到哪个页面
    public void setPage(int page) {
        this.currentItem = page;
        setTabTextColor(currentItem);
        vp_vote.setCurrentItem(currentItem, false);
    }

    // 设置顶部tab字体颜色
    private void setTabTextColor(int position) {
        initTabTextColor();
        switch (position) {
            case 0:
                tv_vote_home.setTextColor(getResources().getColor(R.color.text_white));
                break;
            case 1:
                tv_vote_join.setTextColor(getResources().getColor(R.color.text_white));
                break;
            case 2:
                tv_vote_rule.setTextColor(getResources().getColor(R.color.text_white));
                break;
            case 3:
                tv_vote_awards.setTextColor(getResources().getColor(R.color.text_white));
                break;

            default:
                break;
        }
    }

    private void initTabTextColor() {
        tv_vote_home.setTextColor(getResources().getColor(R.color.text_light_white));
        tv_vote_join.setTextColor(getResources().getColor(R.color.text_light_white));
        tv_vote_rule.setTextColor(getResources().getColor(R.color.text_light_white));
        tv_vote_awards.setTextColor(getResources().getColor(R.color.text_light_white));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go straight to the join fragment, whichever page started the request.
        joinFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
    }

    @Override
    public void onSuccess(BaseBean result) {
        if (result instanceof R_ActionVoteInfo) {
            R_ActionVoteInfo r_ActionVoteInfo = (R_ActionVoteInfo) result;
            // The server title replaces the one taken from the intent.
            txt_tab_title.setText(r_ActionVoteInfo.data.title);
            homeFragment.initTopInfo(r_ActionVoteInfo.data);

            ruleFragment.loadUrl(r_ActionVoteInfo.data.rule_url);
            awardsFragment.loadUrl(r_ActionVoteInfo.data.prize_url);

            // Filling the shared object here makes the values visible to the home fragment and to
            // later share taps without passing it again.
            share.content = r_ActionVoteInfo.data.share_desc;
            share.img = r_ActionVoteInfo.data.share_image;
            share.title = r_ActionVoteInfo.data.share_title;
            share.url = r_ActionVoteInfo.data.share_url;
        }
    }

}
