package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.adapter.CommentAdapter.OnCommentItemClickListener;
import com.cysanex.adapter.NewestAdapter;
import com.cysanex.adapter.NewestAdapter.INewContentClickListener;
import com.cysanex.base.BaseFragment;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.Comment;
import com.cysanex.bean.Person;
import com.cysanex.bean.R_Comment;
import com.cysanex.bean.R_DynamicNewestList;
import com.cysanex.bean.R_DynamicNewestList.Dynamic;
import com.cysanex.bean.R_Like;
import com.cysanex.bean.R_NewMessagesNum;
import com.cysanex.bean.S_Comment;
import com.cysanex.bean.S_DynamicNewestList;
import com.cysanex.bean.S_Like;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.CommentModel;
import com.cysanex.model.DynamicNewestListModel;
import com.cysanex.model.LikeModel;
import com.cysanex.model.NewMessagesNumModel;
import com.cysanex.tangshanquan.MessageListActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DensityUtil;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.utils.ShareUtil.Share;
import com.cysanex.view.ChatLinearLayout;
import com.cysanex.view.ChatLinearLayout.OnSendClickListener;
import com.cysanex.view.SharePopWindow;
import com.cysanex.view.ToastView;
import com.cysanex.view.XListView;
import com.cysanex.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 最新界面fragment
 */
@SuppressLint("ValidFragment")
public class NewestFragment extends BaseFragment implements HttpReqCallBack, IXListViewListener, INewContentClickListener, OnCommentItemClickListener, OnSendClickListener {

	private NewestAdapter adapter;
	private XListView lv_data;
	private ChatLinearLayout cll_comment;
	/**
	 * Banner for new messages at the top of the list. It is hidden with GONE plus a negative top
	 * padding equal to its height.
	 */
	private View headerView;
	private ImageView iv_avatar;
	private TextView tv_content;

	private S_DynamicNewestList s_DynamicNewestList = new S_DynamicNewestList();
	private S_Like s_Like = new S_Like();
	private S_Comment s_Comment = new S_Comment();

	// 分享
	private SharePopWindow sharePopWindow;

	// 接收广播
	private OnReceiveBroad onReceiveBroad;

	// 点击空白界面隐藏回复框
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the list hides the reply box.
			cll_comment.setVisibility(View.GONE);
			// Returning false lets the list still scroll and handle item clicks.
			return false;
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_xlist, container, false);
		initView(view);
		initData();
		initBroadcast();
		return view;
	}
	
	@Override
	public void onResume() {
		// The new-message count is requested again every time the page resumes.
		reqNewMessagesNum();
		super.onResume();
	}

	private void initView(View view) {
		cll_comment = (ChatLinearLayout) view.findViewById(R.id.cll_comment);
		lv_data = (XListView) view.findViewById(R.id.lv_data);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.newset_header, null);
		headerView.setVisibility(View.GONE);
		// The header is not measured yet, so getHeight is 0 and this padding is 0. GONE is what
		// hides it at this point.
		headerView.setPadding(0, -headerView.getHeight(), 0, 0);
		iv_avatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
		tv_content = (TextView) headerView.findViewById(R.id.tv_content);
	}

	private void initData() {
		adapter = new NewestAdapter(getActivity(), new ArrayList<Dynamic>(), 0);
		adapter.setNewContentClickListener(this);
		adapter.setOnCommentItemListener(this);
		sharePopWindow = new SharePopWindow(getActivity());
		cll_comment.setOnSendClickListener(this);
		lv_data.setPullLoadEnable(true);
		lv_data.setPullRefreshEnable(true);
		lv_data.setXListViewListener(this);
		lv_data.setOnTouchListener(onTouchListener);
		// On older Android versions, headers must be added before setAdapter.
		lv_data.addHeaderView(headerView);
		lv_data.setAdapter(adapter);
		// Starts the first pull-to-refresh load.
		lv_data.onFresh();
		headerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MessageListActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initBroadcast() {
		// 广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalTools.ACTION_HINT_MESSAGE);
		filter.addAction(GlobalTools.ACTION_SHOW_MESSAGE);
		filter.addAction(GlobalTools.PUSH_NEW_MESSAGE);
		filter.setPriority(9);
		onReceiveBroad = new OnReceiveBroad();
		getActivity().registerReceiver(onReceiveBroad, filter);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(onReceiveBroad);
		super.onDestroyView();
	}

	/**
	 * 获取最新消息数据
	 */
	private void reqNewestData() {
		s_DynamicNewestList.uid = UserInfo.getUser_id(getActivity());
		DynamicNewestListModel model = new DynamicNewestListModel(getActivity(), s_DynamicNewestList);
		model.requestServerInfo(this);
	}
	
	/**
	 * 消息更新检测
	 */
	private void reqNewMessagesNum() {
		NewMessagesNumModel model = new NewMessagesNumModel(getActivity(), UserInfo.getUser_id(getActivity()));
		model.requestServerInfo(this);
	}
	
	/**
	 * Reply target, set by the comment click handlers and read by onSendClick. A null replyComment
	 * means the comment goes on the dynamic itself.
	 */
	private Comment replyComment = null;
	private Dynamic replyDynamic = null;

	/**
	 * 评论
	 */
	private void reqComment(String content, Comment comment, Dynamic dynamic) {
		// For a top-level comment, at_uid is "0" and parent_id is empty.
		s_Comment.at_uid = comment == null ? "0" : comment.uid;
		s_Comment.content = content;
		s_Comment.o_id = dynamic.id;
		s_Comment.parent_id = comment == null ? "" : comment.id;
		s_Comment.type = "1";
		s_Comment.uid = UserInfo.getUser_id(getActivity());
		// The dynamic travels with the request so the R_Comment result can name which list item to
		// update.
		s_Comment.replyDynamic = dynamic;
		CommentModel model = new CommentModel(getActivity(), s_Comment);
		model.requestServerInfo(this);
	}

	@Override
	public void onCommentClick(Dynamic dynamic) {
		if (UserInfo.isLogin(getActivity())) {
			this.replyDynamic = dynamic;
			this.replyComment = null;
			cll_comment.showWithEmoji("评论：" + dynamic.nickname);
		} else {
			DialogUtil.login(getActivity());
		}
	}

	@Override
	public void onShareClick(Dynamic dynamic) {
		if (UserInfo.isLogin(getActivity())) {
			Share share = new Share();
			share.content = dynamic.content;
			share.title = dynamic.tname;
			if (null != dynamic.img_list && !dynamic.img_list.isEmpty()) {
				share.img = dynamic.img_list.get(0).img;
			} else {
				share.img_location = R.mipmap.ic_launcher;
			}
			share.url = dynamic.share_url;
			sharePopWindow.show(share);
		} else {
			DialogUtil.login(getActivity());
		}
	}

	@Override
	public void onLikeClick(Dynamic dynamic) {
		// 点赞
		// UserInfo.isLogin判断是否已登录，没有则弹出登录框提示登录
		if (UserInfo.isLogin(getActivity())) {
			s_Like.o_id = dynamic.id;
			s_Like.type = "1";
			s_Like.uid = UserInfo.getUser_id(getActivity());
			// The like is applied locally before the request: status 2 cancels and status 1 adds.
			// paramIllegal and onFailure undo it based on that status.
			if (dynamic.is_click > 0) {
				s_Like.status = 2;
				cancelLike(dynamic);
			} else {
				s_Like.status = 1;
				addLike(dynamic);
			}
			// Attached so the failure handlers can find the item to revert.
			s_Like.dynamic = dynamic;
			LikeModel model = new LikeModel(getActivity(), s_Like);
			model.requestServerInfo(this);
			adapter.notifyDataSetChanged();
		} else {
			DialogUtil.login(getActivity());
		}
	}

	/**
	 * 取消点赞
	 */
	private void cancelLike(Dynamic dynamic) {
		// The counter changes even if the user is not found in click_List.
		dynamic.click_num--;
		dynamic.is_click = 0;
		UserInfo userInfo = UserInfo.getUserInfo(getActivity());
		List<Person> baseImages = dynamic.click_List;
		// Only the first matching entry is removed. The break is needed because j is fixed, and
		// continuing after a removal would read past the shortened list.
		for (int i = 0, j = baseImages == null ? 0 : baseImages.size(); i < j; i++) {
			Person baseImage = baseImages.get(i);
			if (baseImage.uid.equals(userInfo.id)) {
				baseImages.remove(baseImage);
				break;
			}
		}
	}

	/**
	 * 添加点赞
	 */
	private void addLike(Dynamic dynamic) {
		dynamic.click_num++;
		dynamic.is_click = 1;
		UserInfo userInfo = UserInfo.getUserInfo(getActivity());
		Person image = new Person();
		image.uid = userInfo.id;
		image.avatar = userInfo.avatar;
		List<Person> baseImages = dynamic.click_List;
		// The list is created when absent and written back so the dynamic keeps it. The newest
		// liker goes first.
		if (null == baseImages) {
			baseImages = new ArrayList<Person>();
		}
		baseImages.add(0, image);
		dynamic.click_List = baseImages;
	}

	@Override
	public void onCommentItemClick(Comment comment, Dynamic dynamic) {
		if (UserInfo.isLogin(getActivity())) {
			this.replyComment = comment;
			this.replyDynamic = dynamic;
			cll_comment.showWithEmoji("回复：" + comment.nickname);
		} else {
			DialogUtil.login(getActivity());
		}
	}

	@Override
	public void onSendClick(String content, List<String> paths) {
		reqComment(content, replyComment, replyDynamic);
	}
	
	@Override
	public void onStop() {
		// Only a non-empty list is cached, so an empty adapter never overwrites an earlier cache.
		if (null != adapter.getDynamics() && !adapter.getDynamics().isEmpty()) {
			R_DynamicNewestList.putCache(getActivity(), adapter.getDynamics());
		}
		super.onStop();
	}

	@Override
	public void onRefresh() {
		if (0 >= adapter.getCount()) {
			s_DynamicNewestList.direct = GlobalTools.FIREST;
		} else {
			s_DynamicNewestList.direct = GlobalTools.FIREST;
		}
		// The first item's since_id anchors the refresh request.
		s_DynamicNewestList.since_id = adapter.getItem(0).since_id;
		reqNewestData();
	}

	@Override
	public void onLoadMore() {
		s_DynamicNewestList.direct = GlobalTools.MORE;
		// The last item's since_id anchors the next page.
		s_DynamicNewestList.since_id = adapter.getItem(adapter.getCount() - 1).since_id;
		reqNewestData();
	}

	@Override
	public void paramIllegal(String msg, BaseBean result) {
		// Both indicators are stopped whatever request ended, since only one of them is active.
		lv_data.stopRefresh();
		lv_data.stopLoadMore();
		if (result instanceof R_Like) {
			R_Like r_Like = (R_Like) result;
			// Reverses the optimistic like: a failed add (status 1) is cancelled, and a failed
			// cancel is re-added.
			if (r_Like.status == 1) {
				cancelLike(r_Like.dynamic);
			} else {
				addLike(r_Like.dynamic);
			}
			adapter.notifyDataSetChanged();
		} else if (result instanceof R_DynamicNewestList) {
			// The cached list is only a fallback when nothing is shown, so loaded data is never
			// replaced by the cache.
			if (adapter.getCount() == 0) {
				adapter.setData(R_DynamicNewestList.getCache(getActivity()), GlobalTools.FIREST);
			}
		}
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		lv_data.stopRefresh();
		lv_data.stopLoadMore();
		if (result instanceof R_Like) {
			R_Like r_Like = (R_Like) result;
			if (r_Like.status == 1) {
				cancelLike(r_Like.dynamic);
			} else {
				addLike(r_Like.dynamic);
			}
			adapter.notifyDataSetChanged();
		} else if (result instanceof R_DynamicNewestList) {
			if (adapter.getCount() == 0) {
				adapter.setData(R_DynamicNewestList.getCache(getActivity()), GlobalTools.FIREST);
			}
		}else if (result instanceof R_NewMessagesNum) {
			headerView.setVisibility(View.GONE);
			// The header is collapsed only once it has a measured height. When the height is 0,
			// GONE alone hides it.
			int height = Math.abs(headerView.getHeight());
			if (height > 0) {
				headerView.setPadding(0, -height, 0, 0);
			}
		}
	}

	@Override
	public void onSuccess(BaseBean result) {
		lv_data.stopRefresh();
		lv_data.stopLoadMore();
		if (result instanceof R_DynamicNewestList) {
			R_DynamicNewestList r_DynamicNewestList = (R_DynamicNewestList) result;
			// An empty result is still passed to setData for a refresh. Only an empty load-more
			// result shows the no-more footer.
			if ((null != r_DynamicNewestList.data && !r_DynamicNewestList.data.isEmpty()) || (r_DynamicNewestList.direct != GlobalTools.MORE)) {
				adapter.setData(r_DynamicNewestList.data, r_DynamicNewestList.direct);
			} else {
				lv_data.setFootText(getString(R.string.xlistview_footer_hint_nodata));
			}
		} else if (result instanceof R_Comment) {
			R_Comment r_Comment = (R_Comment) result;
			adapter.replace(r_Comment.dynamic, r_Comment.data);
			ToastView toastView = new ToastView(getActivity(), R.string.send_dynamic_success);
			toastView.show();
			// The input is cleared only after success, so a failed send keeps the typed text.
			cll_comment.clearData();
		} else if (result instanceof R_NewMessagesNum) {
			R_NewMessagesNum r_NewMessagesNum = (R_NewMessagesNum) result;
			// A null result, null data or a count of 0 hides the banner.
			if (null != r_NewMessagesNum && null != r_NewMessagesNum.data && r_NewMessagesNum.data.num > 0) {
				headerView.setVisibility(View.VISIBLE);
				// An 8 dp top padding replaces the negative collapse padding.
				headerView.setPadding(0, DensityUtil.dip2px(getActivity(), 8), 0, 0);
				BitmapUtil.display(iv_avatar, r_NewMessagesNum.data.avatar, getActivity());
				tv_content.setText(r_NewMessagesNum.data.num + "条新消息");
			}else {
				headerView.setVisibility(View.GONE);
				int height = Math.abs(headerView.getHeight());
				if (height > 0) {
					headerView.setPadding(0, -height, 0, 0);
				}
			}
		}
		
	}

	// 监听广播
	public class OnReceiveBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the banner directly from the broadcast, without a server call.
			if (GlobalTools.ACTION_SHOW_MESSAGE.equals(intent.getAction())) {
				String avatar = intent.getStringExtra("avatar");
				// Defaults to 1 when the sender supplies no count.
				int count = intent.getIntExtra("message_count", 1);
				headerView.setVisibility(View.VISIBLE);
				headerView.setPadding(0, DensityUtil.dip2px(getActivity(), 8), 0, 0);
				BitmapUtil.display(iv_avatar, avatar, getActivity());
				tv_content.setText(count + "条新消息");
			} else if (GlobalTools.ACTION_HINT_MESSAGE.equals(intent.getAction())) {
				headerView.setVisibility(View.GONE);
				int height = Math.abs(headerView.getHeight());
				if (height > 0) {
					headerView.setPadding(0, -height, 0, 0);
				}
			} else if (GlobalTools.PUSH_NEW_MESSAGE.equals(intent.getAction())) {
				reqNewMessagesNum();
			}
		}
	}
}
