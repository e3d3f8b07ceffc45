/*
 * Shows one posted item with its author, text, images, liker avatars and a paged comment list, and
 * lets the user like it, report it, or post comments and replies with optional images. initData
 * reads the "id" extra, wires the listeners and sends the details request. Each request is built
 * from a reused request bean, handed to a model whose requestServerInfo answers through onSuccess,
 * onFailure or paramIllegal, and those callbacks branch on the result's type. A like updates the
 * screen before the request and is reverted if the request fails. A comment with images takes two
 * round trips: the images are uploaded first, and the returned JSON is then sent with the stashed
 * text.
 */
package com.cysanex.tangshanquan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.adapter.AvatarImageAdapter;
import com.cysanex.adapter.GridImageAdapter;
import com.cysanex.adapter.HotCommentAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.Comment;
import com.cysanex.bean.R_CommentDetails;
import com.cysanex.bean.R_CommentList;
import com.cysanex.bean.R_DynamicDetails;
import com.cysanex.bean.R_Like;
import com.cysanex.bean.R_UpdateImage;
import com.cysanex.bean.S_Comment;
import com.cysanex.bean.S_CommentList;
import com.cysanex.bean.S_DynamicDetails;
import com.cysanex.bean.S_Like;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.CommentDetailsModel;
import com.cysanex.model.CommentListModel;
import com.cysanex.model.DynamicDetailsModel;
import com.cysanex.model.LikeModel;
import com.cysanex.model.UpdateImageModel;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.FileUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.KeyBoardUtils;
import com.cysanex.utils.NumericalUtils;
import com.cysanex.view.ChatLinearLayout;
import com.cysanex.view.CommentReportPopWindow;
import com.cysanex.view.NoScrollGridView;
import com.cysanex.view.PictureLinearLayout;
import com.cysanex.view.ToastView;
import com.cysanex.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for HTTP results, list pull gestures, per-comment reply/report taps,
 * view clicks and the comment bar's send button.
 */
public class DynamicDetailsActivity extends BaseTitleActivity implements HttpReqCallBack,
        XListView.IXListViewListener, CommentReportPopWindow.OnCommentReportClickListener,
        View.OnClickListener, ChatLinearLayout.OnSendClickListener {
    /**
     * The request beans are kept as fields and refilled before each call, so values such as the
     * comment page number carry over from one request to the next.
     */
    private S_DynamicDetails s_DynamicDetails = new S_DynamicDetails();
    private S_CommentList s_CommentList = new S_CommentList();
    private S_Comment s_Comment = new S_Comment();
    private S_Like s_Like = new S_Like();

    private XListView lv_data;// 数据
    private View lv_header;
    private AvatarImageAdapter avatarImageAdapter;
    private HotCommentAdapter commentAdapter;// 数据适配器


    private TextView tv_browse_count; // 浏览数
    private TextView tv_comment_count; // 评论数
    private ImageView iv_header; // 头像
    private TextView tv_user_name; // 用户名
    private TextView tv_time; // 时间
    private TextView tv_like_count; // 喜欢数
    private ImageView iv_more; // 更多喜欢
    private ImageView iv_report; // 举报
    private TextView tv_content; // 内容
    private NoScrollGridView gv_content_img; // 图片集
    private NoScrollGridView gv_like_headers;
    private LinearLayout ll_like_hot;
    private ImageView iv_like;
    private TextView tv_like_hot;
    private LinearLayout ll_comment_hot;
    private TextView tv_comment_hot;
    private LinearLayout ll_like_comment;
    private ChatLinearLayout cll_comment;


    private String point_id;
    /**
     * Zero means not liked and any positive value means liked. initDetails seeds it from the
     * server, reqLike flips it before the request is sent, and the failure callbacks flip it back.
     */
    private int is_like = 0;
    /**
     * Reply target chosen in onCommentClick; null means a top-level comment on the item. It
     * decides the at_uid and parent_id fields in reqComment and how onSuccess merges the new
     * comment.
     */
    private Comment comment;
    /**
     * Holds the typed text while images upload, so onSuccess can send it once the R_UpdateImage
     * result arrives.
     */
    private String content;
    /**
     * Set by initDetails; onCommentClick(null) reads its nickname, so it is only filled after the
     * details request has succeeded.
     */
    R_DynamicDetails.DynamicDetails detail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_details);
        setCustomTitle();
        initView();
        initData();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // Header views are looked up inside the inflated header, while the list and the bottom
        // like/comment bars come from the activity layout itself.
        lv_header = LayoutInflater.from(this).inflate(R.layout.dynamic_details_header, null);
        tv_browse_count = (TextView) lv_header.findViewById(R.id.tv_browse_count);
        tv_comment_count = (TextView) lv_header.findViewById(R.id.tv_comment_count);
        iv_header = (ImageView) lv_header.findViewById(R.id.iv_header);
        tv_user_name = (TextView) lv_header.findViewById(R.id.tv_user_name);
        tv_time = (TextView) lv_header.findViewById(R.id.tv_time);
        tv_like_count = (TextView) lv_header.findViewById(R.id.tv_like_count);
        iv_more = (ImageView) lv_header.findViewById(R.id.iv_more);
        iv_report = (ImageView) lv_header.findViewById(R.id.iv_report);
        tv_content = (TextView) lv_header.findViewById(R.id.tv_content);
        gv_content_img = (NoScrollGridView) lv_header.findViewById(R.id.gv_content_img);
        gv_like_headers = (NoScrollGridView) lv_header.findViewById(R.id.gv_like_headers);
        lv_data = (XListView) findViewById(R.id.lv_data);
        ll_like_hot = (LinearLayout) findViewById(R.id.ll_like_hot);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_like_hot = (TextView) findViewById(R.id.tv_like_hot);
        ll_comment_hot = (LinearLayout) findViewById(R.id.ll_comment_hot);
        tv_comment_hot = (TextView) findViewById(R.id.tv_comment_hot);
        ll_like_comment = (LinearLayout) findViewById(R.id.ll_like_comment);
        cll_comment = (ChatLinearLayout) findViewById(R.id.cll_comment);
    }

    private void initData() {
        // This id is used by every request and by the like-list and report screens.
        point_id = getIntent().getStringExtra("id");
        commentAdapter = new HotCommentAdapter(this, new ArrayList<>(), point_id);
        commentAdapter.setOnCommentReportClickListener(this);
        img_back.setVisibility(View.VISIBLE);
        txt_tab_title.setText(R.string.hotpoint_details);
        iv_more.setOnClickListener(this);
        iv_report.setOnClickListener(this);
        ll_like_hot.setOnClickListener(this);
        ll_comment_hot.setOnClickListener(this);
        cll_comment.setOnSendClickListener(this);
        avatarImageAdapter = new AvatarImageAdapter(this, new ArrayList<>());
        gv_like_headers.setAdapter(avatarImageAdapter);

        // Any touch on the list hides the comment input, restores the like/comment bar and closes
        // the keyboard. Returning false leaves the touch to the list, so it still scrolls.
        lv_data.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cll_comment.setVisibility(View.GONE);
                ll_like_comment.setVisibility(View.VISIBLE);
                KeyBoardUtils.closeKeybord(new EditText(DynamicDetailsActivity.this), DynamicDetailsActivity.this);
                return false;
            }
        });

        gv_like_headers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                loadToLikeList();
            }
        });

        // The header holding the item's details is added before the adapter is set and becomes the
        // list's first row, above the comments.
        lv_data.addHeaderView(lv_header);
        lv_data.setPullLoadEnable(true);
        lv_data.setPullRefreshEnable(true);
        lv_data.setXListViewListener(this);
        lv_data.setAdapter(commentAdapter);
        lv_data.onFresh();
        // Only the item details are requested here; comment pages are requested from onRefresh and
        // onLoadMore through reqCommentList.
        reqDynamicDetails();
    }

    /**
     * 获取互动点详情
     */
    private void reqDynamicDetails() {
        s_DynamicDetails.id = point_id;
        // With no stored user the id falls back to "0", so the details still load for a guest.
        s_DynamicDetails.uid = UserInfo.getUser_id(this, "0");
        DynamicDetailsModel model = new DynamicDetailsModel(this, s_DynamicDetails);
        model.requestServerInfo(this);
    }

    /**
     * 评论列表
     */
    private void reqCommentList() {
        s_CommentList.o_id = point_id;
        // "1" is the same type sent with likes, comments and the like-list screen for this kind of
        // item.
        s_CommentList.type = "1";
        CommentListModel model = new CommentListModel(this, s_CommentList);
        model.requestServerInfo(this);
    }

    /**
     * 评论
     */
    private void reqComment(String content, String img_json) {
        // A reply sends the target's author as at_uid and its id as parent_id; a top-level comment
        // sends "0" and "".
        s_Comment.at_uid = comment == null ? "0" : comment.uid;
        s_Comment.content = content;
        s_Comment.o_id = point_id;
        s_Comment.parent_id = comment == null ? "" : comment.id;
        s_Comment.type = "1";
        // No fallback id is given here; onCommentClick only opens the input for a logged-in user.
        s_Comment.uid = UserInfo.getUser_id(this);
        s_Comment.image = img_json;
        CommentDetailsModel model = new CommentDetailsModel(this, s_Comment);
        model.requestServerInfo(this);
    }

    /**
     * 跳转到喜欢列表
     */
    private void loadToLikeList() {
        Intent intent = new Intent();
        intent.putExtra("id", point_id);
        intent.putExtra("type", "1");
        intent.setClass(this, LikeListActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到举报页面
     */
    private void loadToReport() {
        // A guest is sent straight to LoginActivity, whereas reqLike and onCommentClick show a
        // login dialog instead.
        if (UserInfo.isLogin(this)) {
            Intent intent = new Intent();
            intent.putExtra("oid", point_id);
            intent.putExtra("type", "0");
            intent.setClass(this, ReportReasonActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 请求喜欢
     */
    private void reqLike() {
        if (UserInfo.isLogin(this)) {
            UserInfo userInfo = UserInfo.getUserInfo(this);
            if (userInfo != null) {
                s_Like.o_id = point_id;
                s_Like.type = "1";
                s_Like.uid = userInfo.id;
                // Example: the count shows "5" and the item is liked; a tap sets the count to 4,
                // removes the user's avatar and sends status 2. Not liked, a tap shows 6, adds the
                // avatar and sends status 1. The new count is read back from tv_like_hot's text,
                // and tv_like_count is given the same value.
                if (is_like > 0) {
                    is_like = 0;
                    s_Like.status = 2;
                    iv_like.setImageResource(R.mipmap.like_big);
                    tv_like_hot.setTextColor(getResources().getColor(R.color.text_meta));
                    int click_count = NumericalUtils.parseInt(tv_like_hot.getText().toString());
                    tv_like_hot.setText("" + (click_count - 1));
                    tv_like_count.setText("" + (click_count - 1));
                    avatarImageAdapter.remove(userInfo.id);
                } else {
                    is_like = 1;
                    s_Like.status = 1;
                    iv_like.setImageResource(R.mipmap.liked_big);
                    tv_like_hot.setTextColor(getResources().getColor(R.color.text_blue));
                    int click_count = NumericalUtils.parseInt(tv_like_hot.getText().toString());
                    tv_like_hot.setText("" + (click_count + 1));
                    tv_like_count.setText("" + (click_count + 1));
                    avatarImageAdapter.add(userInfo.id, userInfo.avatar);
                }
                // A successful like result changes nothing in onSuccess because the screen is
                // already updated; a failed one is undone in paramIllegal or onFailure.
                LikeModel model = new LikeModel(this, s_Like);
                model.requestServerInfo(this);
            }
        } else {
            DialogUtil.login(this);
        }
    }

    /**
     * 上传图片
     *
     * @param paths 图片文件路径
     */
    private void reqUpdateImage(List<String> paths) {
        // The upload result comes back as R_UpdateImage in onSuccess, which then sends the
        // comment.
        UpdateImageModel model = new UpdateImageModel(this, paths);
        model.requestServerInfo(this);
    }

    private void initDetails(R_DynamicDetails.DynamicDetails detail) {
        this.detail = detail;
        // Seeding is_like here lets the first tap in reqLike toggle in the right direction.
        is_like = detail.is_click;
        // The counts are shown as the strings the server sends; reqLike later parses the like
        // count back from this text.
        tv_browse_count.setText(detail.view_num);
        tv_comment_count.setText(detail.com_num);
        tv_time.setText(DateUtils.getDisplayTime(detail.audit_time, this));
        tv_like_count.setText(detail.click_num);
        tv_like_hot.setText(detail.click_num);
        tv_comment_hot.setText(detail.com_num);
        BitmapUtil.displayHead(iv_header, detail.avatar, this);
        tv_user_name.setText(detail.nickname);
        tv_content.setText(detail.content);
        if (is_like > 0) {
            iv_like.setImageResource(R.mipmap.liked_big);
            tv_like_hot.setTextColor(getResources().getColor(R.color.text_blue));
        } else {
            iv_like.setImageResource(R.mipmap.like_big);
            tv_like_hot.setTextColor(getResources().getColor(R.color.text_meta));
        }
        // The more button appears only when there are more than 7 likers. A null list hides it.
        if (detail.click_List != null && detail.click_List.size() > 7) {
            iv_more.setVisibility(View.VISIBLE);
        } else {
            iv_more.setVisibility(View.GONE);
        }

        GridImageAdapter imageAdapter = new GridImageAdapter(this, detail.img_list);
        gv_content_img.setAdapter(imageAdapter);
        if (detail.click_List != null && detail.click_List.size() > 7) {
            iv_more.setVisibility(View.VISIBLE);
        } else {
            iv_more.setVisibility(View.GONE);
        }

        // reqLike later adds or removes the current user's avatar in this adapter by user id.
        avatarImageAdapter.setData(detail.click_List);
    }

    @Override
    public void onCommentClick(Comment comment) {
        if (UserInfo.isLogin(this)) {
            this.comment = comment;
            ll_like_comment.setVisibility(View.GONE);
            if (comment != null) {
                cll_comment.showWithEmoji(getString(R.string.reply_hint, comment.nickname));
            } else {
                cll_comment.showWithImage(getString(R.string.comment_hint, detail.nickname));
            }
            cll_comment.setFocus();
        } else {
            DialogUtil.login(this);
        }
    }

    @Override
    public void onReportClick(Comment comment) {
        Intent intent = new Intent();
        intent.setClass(this, ReportReasonActivity.class);
        intent.putExtra("oid", comment.id);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                loadToLikeList();
                break;
            case R.id.ll_like_hot:
                reqLike();
                break;
            case R.id.ll_comment_hot:
                onCommentClick(null);
                break;
            case R.id.iv_report:
                loadToReport();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches share PictureLinearLayout's request code. RESULT_OK carries a Bitmap in
        // the "data" extra, which is saved to a cache file named after the current time in
        // milliseconds plus ".jpg". CameraPictureActivity's own result code carries a list of file
        // paths in the "path" extra.
        if (PictureLinearLayout.requestCode == requestCode && resultCode == RESULT_OK) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
            String path = FileUtil.getImageAcachePath(this, System.currentTimeMillis() + ".jpg");
            FileUtil.saveImage(bitmap, path, this);
            cll_comment.addImage(path);
        } else if (PictureLinearLayout.requestCode == requestCode && CameraPictureActivity.resultCode == resultCode) {
            List<String> paths = data.getStringArrayListExtra("path");
            cll_comment.addImages(paths);
        }
    }

    @Override
    public void onSendClick(String content, List<String> paths) {
        this.content = content;
        if (content == null || content.equals("")) {
            ToastView toastView = new ToastView(this, R.string.comment_null);
            toastView.show();
        } else {
            if (paths != null && !paths.isEmpty()) {
                this.content = content;
                reqUpdateImage(paths);
            } else {
                reqComment(content, "");
            }
        }
    }

    @Override
    public void onRefresh() {
        lv_data.setPullLoadEnable(true);
        s_CommentList.page = 1;
        s_CommentList.direct = GlobalTools.REFRESH;
        s_CommentList.since_id = commentAdapter.getItem(0).id;
        reqCommentList();
    }

    @Override
    public void onLoadMore() {
        // Each load-more moves to the next page and passes the id of the last comment shown as
        // since_id, with the MORE direction.
        s_CommentList.page++;
        s_CommentList.direct = GlobalTools.MORE;
        s_CommentList.since_id = commentAdapter.getItem(commentAdapter.getCount() - 1).id;
        reqCommentList();
    }

    @Override
    public void paramIllegal(String msg, BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
        if (result instanceof R_Like) {
            UserInfo userInfo = UserInfo.getUserInfo(this);
            R_Like r_Like = (R_Like) result;
            if (r_Like.status == 1) {
                is_like = 0;
                iv_like.setImageResource(R.mipmap.like_big);
                tv_like_hot.setTextColor(getResources().getColor(R.color.text_meta));
                int click_count = NumericalUtils.parseInt(tv_like_hot.getText().toString());
                tv_like_hot.setText("" + (click_count - 1));
                tv_like_count.setText("" + (click_count - 1));
                avatarImageAdapter.remove(userInfo.id);
            } else {
                is_like = 1;
                iv_like.setImageResource(R.mipmap.liked_big);
                tv_like_hot.setTextColor(getResources().getColor(R.color.text_blue));
                int click_count = NumericalUtils.parseInt(tv_like_hot.getText().toString());
                tv_like_hot.setText("" + (click_count + 1));
                tv_like_count.setText("" + (click_count + 1));
                avatarImageAdapter.add(userInfo.id, userInfo.avatar);
            }
        }
    }

    @Override
    public void onFailure(int error, String msg, BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
        if (result instanceof R_Like) {
            UserInfo userInfo = UserInfo.getUserInfo(this);
            R_Like r_Like = (R_Like) result;
            if (r_Like.status == 1) {
                is_like = 0;
                iv_like.setImageResource(R.mipmap.like_big);
                tv_like_hot.setTextColor(getResources().getColor(R.color.text_meta));
                int click_count = NumericalUtils.parseInt(tv_like_hot.getText().toString());
                tv_like_hot.setText("" + (click_count - 1));
                tv_like_count.setText("" + (click_count - 1));
                avatarImageAdapter.remove(userInfo.id);
            } else {
                is_like = 1;
                iv_like.setImageResource(R.mipmap.liked_big);
                tv_like_hot.setTextColor(getResources().getColor(R.color.text_blue));
                int click_count = NumericalUtils.parseInt(tv_like_hot.getText().toString());
                tv_like_hot.setText("" + (click_count + 1));
                tv_like_count.setText("" + (click_count + 1));
                avatarImageAdapter.add(userInfo.id, userInfo.avatar);
            }
            showToast(getApplicationContext(), msg);
        } else if (result instanceof R_DynamicDetails) {
            ll_like_comment.setVisibility(View.GONE);
            lv_data.setVisibility(View.GONE);
            showToast(this, msg);
        } else if (result instanceof R_CommentDetails) {
            showToast(this, msg);
        }
    }

    @Override
    public void onSuccess(BaseBean result) {
        lv_data.stopRefresh();
        lv_data.stopLoadMore();
        if (result instanceof R_DynamicDetails) {
            // The list and bar are made visible here, which brings them back after an earlier
            // details failure had hidden them.
            ll_like_comment.setVisibility(View.VISIBLE);
            lv_data.setVisibility(View.VISIBLE);
            R_DynamicDetails r_DynamicDetails = (R_DynamicDetails) result;
            initDetails(r_DynamicDetails.data);
        } else if (result instanceof R_CommentList) {
            R_CommentList r_CommentList = (R_CommentList) result;
            // An empty page while loading more only changes the footer text to the no-data hint.
            // An empty refresh result is still passed to the adapter together with its direction.
            if ((r_CommentList.data == null || r_CommentList.data.isEmpty())
                    && r_CommentList.direct == GlobalTools.MORE) {
                lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
            } else {
                commentAdapter.setData(r_CommentList.data, r_CommentList.direct);
            }
        } else if (result instanceof R_UpdateImage) {
            R_UpdateImage r_UpdateImage = (R_UpdateImage) result;
            // The stashed text is sent together with the uploaded images converted to JSON, which
            // completes the two-step send.
            reqComment(content, R_UpdateImage.getJson(r_UpdateImage.data));
        } else if (result instanceof R_Like) {

        } else if (result instanceof R_CommentDetails) {
            R_CommentDetails r_Comment = (R_CommentDetails) result;
            // A reply replaces the comment it answered with the server's returned comment. A new
            // top-level comment is passed to the adapter as a one-item MORE page.
            if (comment != null) {
                commentAdapter.replace(comment, r_Comment.data);
            } else {
                List<Comment> comments = new ArrayList<>();
                comments.add(r_Comment.data);
                commentAdapter.setData(comments, GlobalTools.MORE);
            }
            showToast(this, R.string.comment_success);
            // After a successful send the input bar is hidden, the like/comment bar is restored,
            // the keyboard is closed and the typed text and images are cleared.
            cll_comment.setVisibility(View.GONE);
            ll_like_comment.setVisibility(View.VISIBLE);
            KeyBoardUtils.closeKeybord(new EditText(DynamicDetailsActivity.this), DynamicDetailsActivity.this);
            cll_comment.clearData();
        }
    }

}
