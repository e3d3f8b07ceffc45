/*
 * Shows a pull-to-refresh list of posts for the category and topic passed in the Intent, and lets
 * a logged-in user comment, reply, share and like them. Pull gestures on the XListView reach
 * onRefresh and onLoadMore, which set direction and since_id on the shared list request and send
 * it through DynamicNewestListModel. Every request reports back to this activity, so onSuccess,
 * onFailure and paramIllegal branch on the result's type. The reply target is kept in replyComment
 * and replyDynamic between the adapter's click and the comment bar's send click. Likes change the
 * item at once, before the server answers, and are undone in onFailure.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cysanex.adapter.CommentAdapter;
import com.cysanex.adapter.NewestAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.Comment;
import com.cysanex.bean.Person;
import com.cysanex.bean.R_Comment;
import com.cysanex.bean.R_DynamicNewestList;
import com.cysanex.bean.R_Like;
import com.cysanex.bean.S_Comment;
import com.cysanex.bean.S_DynamicNewestList;
import com.cysanex.bean.S_Like;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.CommentModel;
import com.cysanex.model.DynamicNewestListModel;
import com.cysanex.model.LikeModel;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.KeyBoardUtils;
import com.cysanex.utils.ShareUtil;
import com.cysanex.view.ChatLinearLayout;
import com.cysanex.view.SharePopWindow;
import com.cysanex.view.ToastView;
import com.cysanex.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一类话题列表
 *
 */
public class DynamicTypeListActivity extends BaseTitleActivity implements
		XListView.IXListViewListener, HttpReqCallBack, NewestAdapter.INewContentClickListener,
		CommentAdapter.OnCommentItemClickListener, ChatLinearLayout.OnSendClickListener ,View.OnClickListener{

	/**
	 * Comment input bar; it is shown by the comment and reply clicks and hidden again by any touch
	 * on the list.
	 */
	private ChatLinearLayout cll_comment;
	private XListView lv_data;
	private NewestAdapter adapter;
	private String cate_id;
	private String topic_id;
	private String topic_name;
	private String cate_name;
	private int type ;
	private SharePopWindow sharePopWindow;
	/**
	 * Lets onActivityResult tell a return from the publish screen apart from other results.
	 */
	private int requestCode = 10040;

	/**
	 * These request objects are reused for every call, so each request method overwrites their
	 * fields before sending.
	 */
	private S_DynamicNewestList s_DynamicNewestList = new S_DynamicNewestList();
	private S_Comment s_Comment = new S_Comment();
	private S_Like s_Like = new S_Like();
	/**
	 * Returning false leaves the touch to the list, so scrolling and pull gestures still work
	 * after the bar and keyboard are closed.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			cll_comment.setVisibility(View.GONE);
			KeyBoardUtils.closeKeybord(new EditText(
					DynamicTypeListActivity.this),
					DynamicTypeListActivity.this);
			return false;
		}
	};

	/**
	 * Target of the next sent comment: a null replyComment means a top-level comment on
	 * replyDynamic. Both are set by onCommentItemClick or onCommentClick and read by onSendClick.
	 */
	private Comment replyComment = null;
	private R_DynamicNewestList.Dynamic replyDynamic = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_xlist);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		Intent intent = getIntent();
		topic_id = intent.getStringExtra("topic_id");
		topic_name = intent.getStringExtra("topic_name");
		cate_id = intent.getStringExtra("cate_id");
		cate_name = intent.getStringExtra("cate_name");
		type = intent.getIntExtra("type",0);
		sharePopWindow = new SharePopWindow(this);
		// Adapter mode 2 is used when no category id came in (null or empty), mode 1 otherwise.
		if (cate_id == null||cate_id.equals("")) {
			adapter = new NewestAdapter(this, new ArrayList<R_DynamicNewestList.Dynamic>(),2);
		} else {
			adapter = new NewestAdapter(this, new ArrayList<R_DynamicNewestList.Dynamic>(),1);
		}
		adapter.setNewContentClickListener(this);
		adapter.setOnCommentItemListener(this);
		cll_comment = (ChatLinearLayout) findViewById(R.id.cll_comment);
		lv_data = (XListView) findViewById(R.id.lv_data);
		lv_data.setPullLoadEnable(true);
		lv_data.setPullRefreshEnable(true);
		lv_data.setXListViewListener(this);
		lv_data.setOnTouchListener(onTouchListener);
		lv_data.setAdapter(adapter);
		// Starts a refresh as soon as the list is set up, so the first page loads without a pull.
		lv_data.onFresh();
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(cate_name);
		img_operate.setVisibility(View.VISIBLE);
		img_operate.setImageResource(R.mipmap.camera_white);
		img_operate.setOnClickListener(this);
		cll_comment.setOnSendClickListener(this);
	}

	private void reqNewestData() {
		s_DynamicNewestList.cid = cate_id;
		s_DynamicNewestList.tid = topic_id;
		s_DynamicNewestList.uid = UserInfo.getUser_id(this, "0");
		DynamicNewestListModel model = new DynamicNewestListModel(this,
				s_DynamicNewestList);
		model.requestServerInfo(this);
	}

	/**
	 * A top-level comment sends at_uid "0" and an empty parent_id. A reply to comment id 7 by user
	 * 12 sends parent_id 7 and at_uid 12. The post travels on the request, and onSuccess gets the
	 * item to update from R_Comment.dynamic.
	 */
	private void reqComment(String content, Comment comment, R_DynamicNewestList.Dynamic replyDynamic) {
		s_Comment.at_uid = comment == null ? "0" : comment.uid;
		s_Comment.content = content;
		s_Comment.o_id = replyDynamic.id;
		s_Comment.parent_id = comment == null ? "" : comment.id;
		s_Comment.type = "1";
		s_Comment.uid = UserInfo.getUser_id(this);
		s_Comment.replyDynamic = replyDynamic;
		CommentModel model = new CommentModel(this, s_Comment);
		model.requestServerInfo(this);
	}

	@Override
	public void onCommentItemClick(Comment comment, R_DynamicNewestList.Dynamic replyDynamic) {
		if (UserInfo.isLogin(this)) {
			replyComment = comment;
			this.replyDynamic = replyDynamic;
			// The bar's hint names the comment's author after "回复：".
			cll_comment.showWithEmoji("回复：" + comment.nickname);
		} else {
			DialogUtil.login(this);
		}
	}

	@Override
	public void onCommentClick(R_DynamicNewestList.Dynamic replyDynamic) {
		if (UserInfo.isLogin(this)) {
			this.replyDynamic = replyDynamic;
			replyComment = null;
			cll_comment.showWithEmoji();
		} else {
			DialogUtil.login(this);
		}
	}

	@Override
	public void onShareClick(R_DynamicNewestList.Dynamic replyDynamic) {
		if (UserInfo.isLogin(this)) {
			ShareUtil.Share share = new ShareUtil.Share();
			share.content = replyDynamic.content;
			share.title = replyDynamic.tname;
			// The first image of the post is shared; a post without images falls back to the
			// launcher icon resource.
			if (replyDynamic.img_list != null && !replyDynamic.img_list.isEmpty()) {
				share.img = replyDynamic.img_list.get(0).img;
			} else {
				share.img_location = R.mipmap.ic_launcher;
			}
			share.url = replyDynamic.share_url;
			sharePopWindow.show(share);
		} else {
			DialogUtil.login(this);
		}
	}

	@Override
	public void onLikeClick(R_DynamicNewestList.Dynamic replyDynamic) {
		if (UserInfo.isLogin(this)) {
			UserInfo userInfo = UserInfo.getUserInfo(this);
			s_Like.o_id = replyDynamic.id;
			s_Like.type = "1";
			s_Like.uid = UserInfo.getUser_id(this);
			// is_click above zero means the user already likes the post, so this click unlikes it
			// (status 2). For example, click_num 5 becomes 4 and the user's own entry is removed
			// from click_List by uid. Otherwise status 1 is sent, click_num goes up, and a new
			// entry is placed at the front.
			if (replyDynamic.is_click > 0) {
				replyDynamic.is_click = 0;
				s_Like.status = 2;
				replyDynamic.click_num--;
				List<Person> list = replyDynamic.click_List;
				for (Person baseImage : list) {
					if (baseImage.uid != null
							&& baseImage.uid.equals(userInfo.id)) {
						list.remove(baseImage);
						// Stopping right after remove keeps the for-each loop from going on over a
						// list it has just changed.
						break;
					}
				}
			} else {
				replyDynamic.is_click = 1;
				s_Like.status = 1;
				replyDynamic.click_num++;
				Person baseImage = new Person();
				baseImage.avatar = userInfo.avatar;
				baseImage.uid = userInfo.id;
				if (replyDynamic.click_List == null) {
					replyDynamic.click_List = new ArrayList<Person>();
					replyDynamic.click_List.add(baseImage);
				} else {
					replyDynamic.click_List.add(0, baseImage);
				}
			}
			// The post rides on the request so that a failed like can find its item again through
			// R_Like.dynamic.
			s_Like.dynamic = replyDynamic;
			LikeModel model = new LikeModel(this, s_Like);
			model.requestServerInfo(this);
			adapter.notifyDataSetChanged();
		} else {
			DialogUtil.login(this);
		}
	}

	@Override
	public void onSendClick(String content, List<String> paths) {
		// The image paths are not used; only the text is sent, to the target stored by the last
		// comment or reply click.
		reqComment(content, replyComment, replyDynamic);
	}

	@Override
	public void paramIllegal(String msg, BaseBean result) {
		// Only list requests need handling here, to stop the refresh and load-more indicators.
		if (result instanceof R_DynamicNewestList) {
			lv_data.stopRefresh();
			lv_data.stopLoadMore();
		}
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		if (result instanceof R_DynamicNewestList) {
			lv_data.stopRefresh();
			lv_data.stopLoadMore();
		} else if (result instanceof R_Like) {
			// Undo the optimistic like/unlike applied in onLikeClick
			UserInfo userInfo = UserInfo.getUserInfo(this);
			R_Like r_Like = (R_Like) result;
			R_DynamicNewestList.Dynamic dynamic = r_Like.dynamic;
			// The undo is chosen by the item's current state. A post that is liked now had just
			// been liked, so it is unliked again, and the reverse.
			if (dynamic.is_click > 0) {
				dynamic.is_click = 0;
				dynamic.click_num--;
				List<Person> list = dynamic.click_List;
				for (Person baseImage : list) {
					if (baseImage.uid != null
							&& baseImage.uid.equals(userInfo.id)) {
						list.remove(baseImage);
						break;
					}
				}
			} else {
				dynamic.is_click = 1;
				s_Like.status = 1;
				dynamic.click_num++;
				Person baseImage = new Person();
				baseImage.avatar = userInfo.avatar;
				baseImage.uid = userInfo.id;
				if (dynamic.click_List == null) {
					dynamic.click_List = new ArrayList<Person>();
					dynamic.click_List.add(baseImage);
				} else {
					dynamic.click_List.add(baseImage);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSuccess(BaseBean result) {
		if (result instanceof R_DynamicNewestList) {
			lv_data.stopRefresh();
			lv_data.stopLoadMore();
			R_DynamicNewestList r_DynamicNewestList = (R_DynamicNewestList) result;
			if (r_DynamicNewestList.data == null
					|| r_DynamicNewestList.data.isEmpty()) {
				// An empty page from load-more only changes the footer to the no-data hint and
				// returns. An empty refresh still goes to setData.
				if (r_DynamicNewestList.direct == GlobalTools.MORE) {
					lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
					return;
				}
			}
			adapter.setData(r_DynamicNewestList.data, r_DynamicNewestList.direct);
		} else if (result instanceof R_Comment) {
			R_Comment r_Comment = (R_Comment) result;
			// The adapter's item for the post is updated with the returned data, and the input bar
			// is cleared for the next comment.
			adapter.replace(r_Comment.dynamic, r_Comment.data);
			ToastView toastView = new ToastView(this,
					R.string.send_dynamic_success);
			toastView.show();
			cll_comment.clearData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_operate:
			loadToDynaimcPublish();
			break;
		}
	}
	
	private void loadToDynaimcPublish(){
		Intent intent = new Intent();
		intent.putExtra("cid",cate_id );
		intent.putExtra("tid",topic_id);
		intent.putExtra("topic_name",topic_name);
		intent.putExtra("cate_name",cate_name);
		intent.putExtra("type",type);
		intent.setClass(this, DynamicPulishActivity.class);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.requestCode == requestCode) {
			// The list refreshes only when the static is_publish flag is set, whatever resultCode
			// came back.
			if (DynamicPulishActivity.is_publish) {
				lv_data.onFresh();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Load-more is enabled again on each refresh, and since_id comes from the first, newest
		// shown item.
		lv_data.setPullLoadEnable(true);
		s_DynamicNewestList.direct = GlobalTools.FIREST;
		s_DynamicNewestList.since_id = adapter.getItem(0).since_id;
		reqNewestData();
	}

	@Override
	public void onLoadMore() {
		s_DynamicNewestList.direct = GlobalTools.MORE;
		// since_id comes from the last shown item, so the next page continues after it.
		s_DynamicNewestList.since_id = adapter.getItem(adapter.getCount() - 1).since_id;
		reqNewestData();
	}

}
