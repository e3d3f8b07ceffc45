/*
 * Lists the signed-in user's published topics under a header with their avatar, nickname,
 * signature and cover image, and lets them replace the cover. List paging goes through the
 * XListView refresh and load-more callbacks, which set page and direct on one shared request
 * object before each call. Changing the cover is a chain across callbacks. A picture from camera
 * or album is shown at once and uploaded, and the upload reply gives a file reference that is sent
 * in a profile edit, whose reply updates the cached user info. All replies come back to onSuccess,
 * which tells them apart by result type.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cysanex.adapter.MyPulishAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_MyPublishTopic;
import com.cysanex.bean.R_UpdateImage;
import com.cysanex.bean.R_UserInfoEdit;
import com.cysanex.bean.S_MyPublishTopic;
import com.cysanex.bean.S_UserInfoEdit;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.MyPublishTopicModel;
import com.cysanex.model.UpdateCoverImgModel;
import com.cysanex.model.UpdateImageModel;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.FileUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.PicturePopWindow;
import com.cysanex.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyPublishTopicActivity extends BaseTitleActivity implements
        HttpReqCallBack, XListView.IXListViewListener, View.OnClickListener {
    private XListView lv_data;
    private View headerView;
    private ImageView iv_header;
    private TextView tv_nickname;
    private TextView tv_sign;
    private MyPulishAdapter adapter;
    private ImageView iv_bg;
    /**
     * Reused for every list request; onRefresh and onLoadMore change only page and direct, and
     * reqMyPulish fills uid.
     */
    private S_MyPublishTopic s_MyPublishTopic = new S_MyPublishTopic();
    private PicturePopWindow picturePopWindow;
    private ImageView iv_change_bg;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_pulish_list);
        setCustomTitle();
        initView();
        initData();
    }

    private void initView() {
        lv_data = (XListView) findViewById(R.id.lv_data);
        // The header is inflated without a parent and then added to the list in initData, so its
        // views scroll with the rows.
        headerView = LayoutInflater.from(MyPublishTopicActivity.this).inflate(
                R.layout.my_pulish_header, null);
        iv_bg = (ImageView) headerView.findViewById(R.id.iv_bg);
        iv_header = (ImageView) headerView.findViewById(R.id.iv_header);
        tv_nickname = (TextView) headerView.findViewById(R.id.tv_nickname);
        tv_sign = (TextView) headerView.findViewById(R.id.tv_sign);
        iv_change_bg = (ImageView) headerView.findViewById(R.id.iv_change_bg);
    }

    private void initData() {
        userInfo = UserInfo.getUserInfo(MyPublishTopicActivity.this);
        txt_tab_title.setText(R.string.my_pulish);
        img_back.setVisibility(View.VISIBLE);
        BitmapUtil.displayHead(iv_header, userInfo.avatar,
                MyPublishTopicActivity.this);
        BitmapUtil.display(iv_bg, userInfo.cover_img,
                MyPublishTopicActivity.this, R.mipmap.my_bg);
        tv_nickname.setText(userInfo.nickname);
        tv_sign.setText(userInfo.person_sign);
        picturePopWindow = new PicturePopWindow(this);
        iv_change_bg.setOnClickListener(this);
        // The adapter starts empty; rows arrive through setData in onSuccess.
        adapter = new MyPulishAdapter(this, new ArrayList<>());
        lv_data.addHeaderView(headerView);
        lv_data.setPullRefreshEnable(true);
        lv_data.setPullLoadEnable(true);
        lv_data.setXListViewListener(this);
        lv_data.setAdapter(adapter);
        lv_data.onFresh();
    }

    private void reqMyPulish() {
        // uid comes from the user info read in initData, so initData must have run before any list
        // request.
        s_MyPublishTopic.uid = userInfo.id;
        MyPublishTopicModel model = new MyPublishTopicModel(
                MyPublishTopicActivity.this, s_MyPublishTopic);
        model.requestServerInfo(this);
    }

    private void reqUpdataBg(String path) {
        // The single path is wrapped in a list because the upload model takes a list of files.
        List<String> list = new ArrayList<String>();
        list.add(path);
        UpdateImageModel model = new UpdateImageModel(MyPublishTopicActivity.this, list);
        model.requestServerInfo(this);
    }

    private void reqEditImg(String path) {
        S_UserInfoEdit s_UserInfoEdit = new S_UserInfoEdit();
        // The file reference returned by the upload goes into the avatar field of this edit
        // request; its reply is read for cover_img in onSuccess.
        s_UserInfoEdit.avatar = path;
        s_UserInfoEdit.user_id = UserInfo.getUser_id(MyPublishTopicActivity.this);
        UpdateCoverImgModel model = new UpdateCoverImgModel(MyPublishTopicActivity.this, s_UserInfoEdit);
        model.requestServerInfo(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_bg:
                picturePopWindow.show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result, which needs the picker's request code and RESULT_OK. The thumbnail bitmap
        // under the "data" extra is saved to a cache file named by the current time in
        // milliseconds plus .jpg, so each shot gets its own file.
        if (PicturePopWindow.requestCode == requestCode && resultCode == RESULT_OK) {
            // 拍照
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            String path = FileUtil.getImageAcachePath(
                    MyPublishTopicActivity.this, System.currentTimeMillis() + ".jpg");
            FileUtil.saveImage(bitmap, path, MyPublishTopicActivity.this);
            BitmapUtil.display(iv_bg, path, MyPublishTopicActivity.this);
            reqUpdataBg(path);
        } else if (PicturePopWindow.requestCode == requestCode && PictureActivity.resultCode == resultCode) {
            // 从相册选择
            String path = data.getStringExtra("path");
            BitmapUtil.display(iv_bg, path, MyPublishTopicActivity.this);
            reqUpdataBg(path);
        }
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
    }

    @Override
    public void onSuccess(BaseBean result) {
        // Both loading indicators are stopped first, whatever the result type.
        lv_data.stopLoadMore();
        lv_data.stopRefresh();
        if (result instanceof R_MyPublishTopic) {
            R_MyPublishTopic r_MyPublishTopic = (R_MyPublishTopic) result;
            // && binds tighter than ||, so rows are passed on whenever data is non-empty or the
            // request was not a load-more, and a refresh with an empty list still reaches the
            // adapter. Only a load-more that returns null or empty data shows the no-data footer
            // instead.
            if (r_MyPublishTopic.data != null && !r_MyPublishTopic.data.isEmpty()
                    || r_MyPublishTopic.direct != GlobalTools.MORE) {
                adapter.setData(r_MyPublishTopic.data, r_MyPublishTopic.direct);
            } else {
                lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
            }
        } else if (result instanceof R_UpdateImage) {
            R_UpdateImage r_UpdateImage = (R_UpdateImage) result;
            EditUserInfoActivity.Avatar avatar = null;
            // A parse error, or an empty or null data list, is caught and leaves avatar null. No
            // edit request is then made, so the new cover stays only as displayed locally.
            try {
                avatar = JSONObject.parseObject(r_UpdateImage.data.get(0), EditUserInfoActivity.Avatar.class);
            } catch (Exception e) {
            }
            if (avatar != null)
                reqEditImg(avatar.file);
        } else if (result instanceof R_UserInfoEdit) {
            R_UserInfoEdit r_UserInfoEdit = (R_UserInfoEdit) result;
            // The new cover is written back to the user info cache through putAcache, then
            // displayed from the server's value.
            userInfo.cover_img = r_UserInfoEdit.data.cover_img;
            UserInfo.putAcache(userInfo, MyPublishTopicActivity.this);
            BitmapUtil.display(iv_bg, userInfo.cover_img, this);
        }
    }

    @Override
    public void onRefresh() {
        // Each refresh turns load-more back on and restarts at page 1.
        lv_data.setPullLoadEnable(true);
        s_MyPublishTopic.page = 1;
        s_MyPublishTopic.direct = GlobalTools.REFRESH;
        reqMyPulish();
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request, so the page asked for is one past the last one
        // requested.
        s_MyPublishTopic.page++;
        s_MyPublishTopic.direct = GlobalTools.MORE;
        reqMyPulish();
    }
}
