/*
 * Shows one hot-point post: its header (title, counts, author row, HTML body in a WebView, liker
 * avatars) is a header view above a pull-to-refresh list of comments, with a bottom bar for liking
 * and commenting. Each request fills a reusable request bean and is sent through a model with this
 * activity as the callback. onSuccess, onFailure and paramIllegal then route each result by its
 * runtime type. Likes are shown at once and undone if the request fails. A comment with pictures
 * goes in two steps: the images upload first, then their returned JSON is sent with the saved
 * text.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.adapter.AvatarImageAdapter;
import com.cysanex.adapter.HotCommentAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.Comment;
import com.cysanex.bean.Person;
import com.cysanex.bean.R_CommentDetails;
import com.cysanex.bean.R_CommentList;
import com.cysanex.bean.R_HotPointDetails;
import com.cysanex.bean.R_Like;
import com.cysanex.bean.R_LikeList;
import com.cysanex.bean.R_UpdateImage;
import com.cysanex.bean.S_Comment;
import com.cysanex.bean.S_CommentList;
import com.cysanex.bean.S_HotPointDetails;
import com.cysanex.bean.S_Like;
import com.cysanex.bean.S_LikeList;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.CommentDetailsModel;
import com.cysanex.model.CommentListModel;
import com.cysanex.model.HotPointDetailsModel;
import com.cysanex.model.LikeListModel;
import com.cysanex.model.LikeModel;
import com.cysanex.model.UpdateImageModel;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.FileUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.KeyBoardUtils;
import com.cysanex.utils.NumericalUtils;
import com.cysanex.utils.ShareUtil;
import com.cysanex.view.ChatLinearLayout;
import com.cysanex.view.CommentReportPopWindow;
import com.cysanex.view.NoTouchGridView;
import com.cysanex.view.PictureLinearLayout;
import com.cysanex.view.SharePopWindow;
import com.cysanex.view.ToastView;
import com.cysanex.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点详情界面
 */
public class HotPointDetailsActivity extends BaseTitleActivity implements
		HttpReqCallBack, XListView.IXListViewListener,
		CommentReportPopWindow.OnCommentReportClickListener,
		View.OnClickListener, ChatLinearLayout.OnSendClickListener {

	/**
	 * Request beans are kept for the life of the screen and refilled before each call, so values
	 * such as the comment page number carry over from one request to the next.
	 */
	private S_HotPointDetails s_HotPointDetails = new S_HotPointDetails();
	private S_CommentList s_CommentList = new S_CommentList();
	private S_Comment s_Comment = new S_Comment();
	private S_LikeList s_LikeList = new S_LikeList();
	private S_Like s_Like = new S_Like();

	private ShareUtil.Share share = new ShareUtil.Share();
	private SharePopWindow sharePopWindow;

	private XListView lv_data;
	private NoTouchGridView ntgv_header;
	private ChatLinearLayout cll_comment;

	private ImageView iv_header, iv_like_hot, iv_more;

	private LinearLayout ll_header, ll_like_comment, ll_comment_hot,
			ll_like_hot;

	private TextView tv_title, tv_browse_count, tv_comment_count, tv_time,
			tv_user_name, tv_like_count, tv_like_hot, tv_comment_hot;

	private WebView wv_content;

	private View lv_header;
	private HotCommentAdapter commentAdapter;
	private AvatarImageAdapter avatarImageAdapter;
	/**
	 * Id of the post, read from the "point_id" intent extra; every request and child screen from
	 * here uses it with type "0".
	 */
	private String point_id;
	/**
	 * Comment being replied to, or null when the user writes a comment on the post itself;
	 * reqComment and onSuccess both branch on it.
	 */
	private Comment comment;
	/**
	 * Comment text held while attached images upload, because the comment is only sent once the
	 * upload result arrives.
	 */
	private String content;
	/**
	 * Local like state, greater than zero when liked; it starts from the server's is_click and is
	 * flipped by reqLike and by the failure handlers.
	 */
	private int is_like = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_point_details);
		setCustomTitle();
		initView();
		initData();
	}

	/**
	 * 加载控件
	 */
	private void initView() {

		// Inflated with no parent because it becomes the list's header view; it stays GONE until
		// initDetails has data to show.
		lv_header = LayoutInflater.from(this).inflate(
				R.layout.hot_point_details_header, null);
		lv_header.setVisibility(View.GONE);

		tv_title = (TextView) lv_header.findViewById(R.id.tv_title);
		tv_browse_count = (TextView) lv_header
				.findViewById(R.id.tv_browse_count);
		tv_comment_count = (TextView) lv_header
				.findViewById(R.id.tv_comment_count);
		iv_header = (ImageView) lv_header.findViewById(R.id.iv_header);
		tv_user_name = (TextView) lv_header.findViewById(R.id.tv_user_name);
		tv_time = (TextView) lv_header.findViewById(R.id.tv_time);
		wv_content = (WebView) lv_header.findViewById(R.id.wv_content);
		tv_like_count = (TextView) lv_header.findViewById(R.id.tv_like_count);
		ll_header = (LinearLayout) lv_header.findViewById(R.id.ll_header);
		ntgv_header = (NoTouchGridView) lv_header.findViewById(R.id.ntgv_header);
		iv_more = (ImageView) lv_header.findViewById(R.id.iv_more);

		lv_data = (XListView) findViewById(R.id.lv_data);
		ll_like_hot = (LinearLayout) findViewById(R.id.ll_like_hot);
		iv_like_hot = (ImageView) findViewById(R.id.iv_like_hot);
		tv_like_hot = (TextView) findViewById(R.id.tv_like_hot);
		ll_comment_hot = (LinearLayout) findViewById(R.id.ll_comment_hot);
		tv_comment_hot = (TextView) findViewById(R.id.tv_comment_hot);
		ll_like_comment = (LinearLayout) findViewById(R.id.ll_like_comment);
		cll_comment = (ChatLinearLayout) findViewById(R.id.cll_comment);
	}

	/**
	 * 添加控件监听事件、加载第一页的数据
	 */
	private void initData() {

		point_id = getIntent().getStringExtra("point_id");
		commentAdapter = new HotCommentAdapter(this, new ArrayList<Comment>(),
				point_id);
		commentAdapter.setOnCommentReportClickListener(this);

		img_back.setVisibility(View.VISIBLE);
		img_operate.setVisibility(View.VISIBLE);
		img_operate.setImageResource(R.mipmap.share_vote);
		txt_tab_title.setText(R.string.hotpoint_details);

		iv_more.setOnClickListener(this);
		img_operate.setOnClickListener(this);
		ll_like_hot.setOnClickListener(this);
		sharePopWindow = new SharePopWindow(this);

		avatarImageAdapter = new AvatarImageAdapter(this,
				new ArrayList<Person>());
		ll_header.setOnClickListener(this);
		ntgv_header.setAdapter(avatarImageAdapter);

		ll_comment_hot.setOnClickListener(this);

		cll_comment.setOnSendClickListener(this);
		// Any touch on the list hides the input bar, brings back the like/comment bar and closes
		// the keyboard; returning false lets the list still scroll.
		lv_data.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				cll_comment.setVisibility(View.GONE);
				ll_like_comment.setVisibility(View.VISIBLE);
				KeyBoardUtils.closeKeybord(new EditText(
						HotPointDetailsActivity.this),
						HotPointDetailsActivity.this);
				return false;
			}
		});

		WebSettings webSettings = wv_content.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);

		// Header, listeners and adapter are all set before onFresh and the details request, so the
		// replies find every view ready.
		lv_data.addHeaderView(lv_header);
		lv_data.setPullLoadEnable(true);
		lv_data.setPullRefreshEnable(true);
		lv_data.setXListViewListener(this);
		lv_data.setAdapter(commentAdapter);
		lv_data.onFresh();
		reqHotPointDetails();
	}

	private void reqHotPointDetails() {
		s_HotPointDetails.point_id = point_id;
		// The second argument "0" is passed with the user id lookup, so this request is also made
		// for users who are not logged in.
		s_HotPointDetails.uid = UserInfo.getUser_id(this, "0");
		HotPointDetailsModel model = new HotPointDetailsModel(this,
				s_HotPointDetails);
		model.requestServerInfo(this);
	}

	/**
	 * 请求评论列表
	 */
	private void reqCommentList() {
		s_CommentList.o_id = point_id;
		s_CommentList.type = "0";
		CommentListModel model = new CommentListModel(this, s_CommentList);
		model.requestServerInfo(this);
	}

	/**
	 * 请求评论
	 */
	private void reqComment(String content, String img_json) {
		// With no target comment, at_uid and parent_id are "0", which sends a comment on the post
		// itself rather than a reply.
		s_Comment.at_uid = comment == null ? "0" : comment.uid;
		s_Comment.content = content;
		s_Comment.o_id = point_id;
		s_Comment.parent_id = comment == null ? "0" : comment.id;
		s_Comment.type = "0";
		s_Comment.uid = UserInfo.getUser_id(this);
		s_Comment.image = img_json;
		CommentDetailsModel model = new CommentDetailsModel(this, s_Comment);
		model.requestServerInfo(this);
		// Builds a throwaway EditText only to have an argument for KeyBoardUtils when closing the
		// keyboard.
		KeyBoardUtils.closeKeybord(new EditText(this), this);
	}

	/**
	 * 请求点赞列表
	 */
	private void reqClickLikeList() {
		// Like list is always requested in the first-page direction; only comments use since_id
		// and page paging.
		s_LikeList.direct = GlobalTools.FIREST;
		s_LikeList.o_id = point_id;
		s_LikeList.type = "0";
		LikeListModel model = new LikeListModel(this, s_LikeList);
		model.requestServerInfo(this);
	}

	/**
	 * 进入点赞列表界面
	 */
	private void loadToLikeList() {
		Intent intent = new Intent();
		intent.putExtra("id", point_id);
		intent.putExtra("type", "0");
		intent.setClass(this, LikeListActivity.class);
		startActivity(intent);
	}

	/**
	 * 点赞操作
	 */
	private void reqLike() {
		// Updates the icon, colour and both count labels before the server answers. The current
		// count is read back from tv_like_hot, so with 5 shown, liking sets both labels to 6 and
		// unliking sets them to 4. Status 1 sends a like and 2 removes it; the failure handlers
		// read that status to undo the change.
		if (UserInfo.isLogin(this)) {
			s_Like.o_id = point_id;
			s_Like.type = "0";
			s_Like.uid = UserInfo.getUser_id(this);
			if (is_like > 0) {
				is_like = 0;
				s_Like.status = 2;
				iv_like_hot.setImageResource(R.mipmap.like_big);
				tv_like_hot.setTextColor(getResources().getColor(
						R.color.text_meta));
				int click_count = NumericalUtils.parseInt(tv_like_hot.getText()
						.toString());
				tv_like_hot.setText("" + (click_count - 1));
				tv_like_count.setText("" + (click_count - 1));
			} else {
				is_like = 1;
				s_Like.status = 1;
				iv_like_hot.setImageResource(R.mipmap.liked_big);
				tv_like_hot.setTextColor(getResources()
						.getColor(R.color.text_blue));
				int click_count = NumericalUtils.parseInt(tv_like_hot.getText()
						.toString());
				tv_like_hot.setText("" + (click_count + 1));
				tv_like_count.setText("" + (click_count + 1));
			}

			LikeModel model = new LikeModel(this, s_Like);
			model.requestServerInfo(this);
		} else {
			DialogUtil.login(this);
		}
	}

	private void reqUpdateImage(List<String> paths) {
		UpdateImageModel model = new UpdateImageModel(this, paths);
		model.requestServerInfo(this);
	}

	R_HotPointDetails.HotPointDetail detail;

	private void initDetails(R_HotPointDetails.HotPointDetail detail) {

		this.detail = detail;

		// Seeds the local like state from the server so the first tap in reqLike goes the right
		// way.
		is_like = detail.is_click;

		tv_title.setText(detail.title);
		tv_browse_count.setText(detail.view_num);
		tv_comment_count.setText(detail.com_num);
		tv_time.setText(DateUtils.getDisplayTime(detail.publish_time, this));
		tv_like_count.setText("" + detail.click_num);
		tv_like_hot.setText("" + detail.click_num);
		tv_comment_hot.setText(detail.com_num);

		if (detail.is_click > 0) {
			iv_like_hot.setImageResource(R.mipmap.liked_big);
			tv_like_hot.setTextColor(getResources().getColor(R.color.text_blue));
		} else {
			iv_like_hot.setImageResource(R.mipmap.like_big);
			tv_like_hot.setTextColor(getResources()
					.getColor(R.color.text_meta));
		}
		// The body is HTML from the server; a null base URL and history URL load it as inline data
		// in UTF-8.
		wv_content.loadDataWithBaseURL(null, detail.content, "text/html",
				"utf-8", null);
		iv_header.setImageResource(R.mipmap.ic_launcher);
		tv_user_name.setText("橙子社");
		// Shown only now, so the header never appears with empty fields before the details arrive.
		lv_header.setVisibility(View.VISIBLE);
	}

	/**
	 * 热点评论点击事件监听
	 */
	@Override
	public void onCommentClick(Comment comment) {

		if (UserInfo.isLogin(this)) {
			// Scrolls to the tapped comment only if the adapter finds it; a null comment (comment
			// button) skips straight to the input bar.
			int position = commentAdapter.getPosition(comment);
			if (position >= 0) {
				lv_data.setSelection(position);
			}

			this.comment = comment;
			ll_like_comment.setVisibility(View.GONE);
			// A reply opens the input with emoji and a hint naming the comment's author; a comment
			// on the post opens it with image attachment.
			if (comment != null) {
				cll_comment.showWithEmoji(getString(R.string.reply_hint,
						comment.nickname));
			} else {
				cll_comment.showWithImage(getString(R.string.comment_null));
			}
			cll_comment.setFocus();
		} else {
			DialogUtil.login(this);
		}
	}

	/**
	 * 热点评论举报监听事件
	 */
	@Override
	public void onReportClick(Comment comment) {

		if (UserInfo.isLogin(this)) {
			Intent intent = new Intent();
			intent.setClass(this, ReportReasonActivity.class);
			// Report is sent for the comment's id with type "1", unlike the "0" used for the post
			// elsewhere.
			intent.putExtra("oid", comment.id);
			intent.putExtra("type", "1");
			startActivity(intent);
		} else {
			DialogUtil.login(this);
		}
	}

	/**
	 * 关键事件点击响应
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The more arrow and the avatar row both open the full like list.
		case R.id.iv_more:
		case R.id.ll_header:
			loadToLikeList();
			break;
		case R.id.ll_like_hot:

			reqLike();

			break;
		case R.id.ll_comment_hot:

			onCommentClick(null);

			break;

		case R.id.img_operate:
			showShare();
			break;

		}
	}

	private void showShare() {
		// Does nothing until initDetails has stored the details, since the share fields come from
		// them.
		if (detail != null) {
			share.content = detail.share_desc;
			share.img = detail.share_img;
			share.img_location = R.mipmap.ic_launcher;
			share.title = detail.share_title;
			share.url = detail.share_url;
			sharePopWindow.show(share);
		}
	}

	/**
	 * 拍照或选图返回结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Two result paths for the same request code: RESULT_OK carries a camera bitmap in the
		// "data" extra, saved to a cache file named by the current time in milliseconds;
		// CameraPictureActivity's result code carries a list of file paths under "path".
		if (PictureLinearLayout.requestCode == requestCode
				&& resultCode == RESULT_OK) {

			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			String path = FileUtil.getImageAcachePath(this,
					System.currentTimeMillis() + ".jpg");
			FileUtil.saveImage(bitmap, path, this);
			cll_comment.addImage(path);

		} else if (PictureLinearLayout.requestCode == requestCode
				&& CameraPictureActivity.resultCode == resultCode) {
			List<String> paths = data.getStringArrayListExtra("path");
			cll_comment.addImages(paths);
		}
	}

	/**
	 * 发送评论点击事件监听
	 */
	@Override
	public void onSendClick(String content, List<String> paths) {

		// Text is required even when images are attached; with text and images the upload runs
		// first and reqComment is called from onSuccess.
		if (content != null && !content.equals("")) {
			if (paths != null && !paths.isEmpty()) {

				this.content = content;

				reqUpdateImage(paths);

			} else {
				reqComment(content, "");
			}
		} else {
			ToastView toastView = new ToastView(this, R.string.comment_null);
			toastView.show();
		}
	}

	/**
	 * 刷新评论和点赞列表
	 */
	@Override
	public void onRefresh() {
		// Refresh restarts paging at page 1 from the newest loaded comment's id and also reloads
		// the liker avatars.
		s_CommentList.direct = GlobalTools.REFRESH;
		s_CommentList.since_id = commentAdapter.getItem(0).id;
		s_CommentList.page = 1;
		reqCommentList();
		reqClickLikeList();
	}

	/**
	 * 加载更多评论
	 */
	@Override
	public void onLoadMore() {

		// Load-more pages from the oldest loaded comment's id and moves the shared page counter
		// forward by one.
		s_CommentList.direct = GlobalTools.MORE;
		s_CommentList.since_id = commentAdapter.getItem(
				commentAdapter.getCount() - 1).id;
		s_CommentList.page++;
		reqCommentList();
	}

	@Override
	public void paramIllegal(String msg, BaseBean result) {
		// Both list spinners are stopped for every result type, because the callback cannot tell
		// which request started them.
		lv_data.stopRefresh();
		lv_data.stopLoadMore();

		if (result instanceof R_Like) {
			R_Like r_Like = (R_Like) result;
			// Undoes the optimistic like: status 1 means a like was sent, so the state goes back
			// to unliked and the count drops by one; with 6 shown after a like, the labels return
			// to 5. Otherwise the unlike is reversed and the count rises by one.
			if (r_Like.status == 1) {
				is_like = 0;
				iv_like_hot.setImageResource(R.mipmap.like_big);
				tv_like_hot.setTextColor(getResources().getColor(
						R.color.text_meta));
				int click_count = NumericalUtils.parseInt(tv_like_hot.getText()
						.toString());
				tv_like_hot.setText("" + (click_count - 1));
				tv_like_count.setText("" + (click_count - 1));
			} else {
				is_like = 1;
				iv_like_hot.setImageResource(R.mipmap.liked_big);
				tv_like_hot.setTextColor(getResources()
						.getColor(R.color.text_blue));
				int click_count = NumericalUtils.parseInt(tv_like_hot.getText()
						.toString());
				tv_like_hot.setText("" + (click_count + 1));
				tv_like_count.setText("" + (click_count + 1));
			}
		}
	}

	/**
	 * 请求失败数据处理
	 */
	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		lv_data.stopRefresh();
		lv_data.stopLoadMore();
		if (result instanceof R_Like) {
			R_Like r_Like = (R_Like) result;
			// Same like rollback as in paramIllegal, applied when the request itself fails.
			if (r_Like.status == 1) {
				is_like = 0;
				iv_like_hot.setImageResource(R.mipmap.like_big);
				tv_like_hot.setTextColor(getResources().getColor(
						R.color.text_meta));
				int click_count = NumericalUtils.parseInt(tv_like_hot.getText()
						.toString());
				tv_like_hot.setText("" + (click_count - 1));
				tv_like_count.setText("" + (click_count - 1));
			} else {
				is_like = 1;
				iv_like_hot.setImageResource(R.mipmap.liked_big);
				tv_like_hot.setTextColor(getResources()
						.getColor(R.color.text_blue));
				int click_count = NumericalUtils.parseInt(tv_like_hot.getText()
						.toString());
				tv_like_hot.setText("" + (click_count + 1));
				tv_like_count.setText("" + (click_count + 1));
			}
		} else if (result instanceof R_HotPointDetails) {
			// If the post cannot be loaded, the list and like/comment bar are hidden and only the
			// error message is shown.
			ll_like_comment.setVisibility(View.INVISIBLE);
			lv_data.setVisibility(View.INVISIBLE);
			showToast(this, msg);
		}
	}

	/**
	 * 请求成功数据处理
	 */
	@Override
	public void onSuccess(BaseBean result) {
		lv_data.stopRefresh();
		lv_data.stopLoadMore();
		if (result instanceof R_HotPointDetails) {
			ll_like_comment.setVisibility(View.VISIBLE);
			lv_data.setVisibility(View.VISIBLE);
			R_HotPointDetails r_HotPointDetails = (R_HotPointDetails) result;
			initDetails(r_HotPointDetails.data);
		} else if (result instanceof R_CommentList) {
			R_CommentList r_CommentList = (R_CommentList) result;
			// An empty page is treated as the end of the list only when loading more; an empty
			// refresh result is still passed to the adapter with its direction.
			if ((r_CommentList.data == null || r_CommentList.data.isEmpty())
					&& r_CommentList.direct == GlobalTools.MORE) {
				lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
			} else {
				commentAdapter.setData(r_CommentList.data, r_CommentList.direct);
			}

		} else if (result instanceof R_LikeList) {
			R_LikeList r_LikeList = (R_LikeList) result;
			// The more arrow appears only when 7 or more likers come back; a null or shorter list
			// hides it.
			if (r_LikeList.data == null || r_LikeList.data.size() < 7) {
				iv_more.setVisibility(View.GONE);
			} else {
				iv_more.setVisibility(View.VISIBLE);
			}
			avatarImageAdapter.setData(r_LikeList.data);
		} else if (result instanceof R_CommentDetails) {
			R_CommentDetails r_Comment = (R_CommentDetails) result;
			// A reply replaces the comment it answered with the server's copy; a new comment on
			// the post is passed to the adapter as a one-item page in the MORE direction.
			if (comment != null) {
				commentAdapter.replace(comment, r_Comment.data);
			} else {
				List<Comment> comments = new ArrayList<Comment>();
				comments.add(r_Comment.data);
				commentAdapter.setData(comments, GlobalTools.MORE);
			}
			showToast(this, R.string.comment_success);
			// The input is cleared only after success, so a failed send leaves the text and images
			// in place.
			cll_comment.clearData();
		} else if (result instanceof R_UpdateImage) {
			R_UpdateImage r_UpdateImage = (R_UpdateImage) result;
			// Sends the comment text saved in onSendClick together with the uploaded images' JSON.
			reqComment(this.content,
					R_UpdateImage.getJson(r_UpdateImage.data));
		} else if (result instanceof R_Like) {
			R_Like r_Like = (R_Like) result;
			// The like reply carries the updated likers; only each avatar is copied, and inserting
			// each at index 0 reverses their order, so [a, b, c] becomes [c, b, a].
			List<Person> baseImages = r_Like.data;
			List<Person> persons = new ArrayList<Person>();
			for (Person baseImage : baseImages) {
				Person person = new Person();
				person.avatar = baseImage.avatar;
				persons.add(0, person);
			}
			avatarImageAdapter.setData(persons);
		}
	}
}
