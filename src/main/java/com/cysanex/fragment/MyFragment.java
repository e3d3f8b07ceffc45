package com.cysanex.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.base.BaseFragment;
import com.cysanex.bean.UserInfo;
import com.cysanex.tangshanquan.EditUserInfoActivity;
import com.cysanex.tangshanquan.LoginActivity;
import com.cysanex.tangshanquan.MyActionActivity;
import com.cysanex.tangshanquan.MyPublishTopicActivity;
import com.cysanex.tangshanquan.MyReplyActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.tangshanquan.SettingActivity;
import com.cysanex.tangshanquan.SystemMessageActivity;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.BadgeView;
import com.cysanex.view.SquareLayout;

import org.jetbrains.annotations.Nullable;

/**
 * 我的界面fragment
 */
@SuppressLint("ValidFragment")
public class MyFragment extends BaseFragment implements OnClickListener {

	private LinearLayout ll_bg;
	private ImageView iv_edit;
	private SquareLayout sl_system_message, sl_my_pulish, sl_my_reply, sl_my_action, sl_setting;
	private TextView tv_user_name;
	private ImageView iv_header;
	private BadgeView tv_message_count;// 消息数量
	private BadgeView tv_sys_message_count;// 系统消息

	// 用户信息
	private UserInfo userInfo;

	private OnReceiveBroad onReceiveBroad;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating without a parent means the layout_ attributes on the XML root are not applied.
		View view = inflater.inflate(R.layout.my, null);
		// initView must run first because initData and the receiver both use the views it looks
		// up.
		initView(view);
		initData();
		initBroadcast();
		return view;
	}

	/**
	 * Runs on every return to this page, so changes made while away show up here: login, profile
	 * edits, and the cached message counts.
	 */
	@Override
	public void onResume() {
		// 获取用户信息
		userInfo = UserInfo.getUserInfo(getActivity());
		BitmapUtil.displayHead(iv_header, userInfo.avatar, getActivity());
		tv_user_name.setText(userInfo.nickname);
		// A missing or zero cached count hides the badge.
		int message_count = ConstantTools.getAcaCheConfig_Int(getActivity(), "message_count", 0);
		if (message_count > 0) {
			tv_message_count.setVisibility(View.VISIBLE);
			// The badge takes itself as the second argument to setText.
			tv_message_count.setText("" + message_count, tv_message_count);
		} else {
			tv_message_count.setVisibility(View.GONE);
		}

		// 未读系统消息
		int sys_message_count = ConstantTools.getAcaCheConfig_Int(getActivity(), GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0);
		// Same rule as above: only a positive stored count shows the badge.
		if (sys_message_count > 0) {
			tv_sys_message_count.setVisibility(View.VISIBLE);
			tv_sys_message_count.setText("" + sys_message_count, tv_sys_message_count);
		}else {
			tv_sys_message_count.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Pairs with registration in initBroadcast. The receiver is registered on the host
		// activity, so it must be removed before this fragment's view is destroyed.
		getActivity().unregisterReceiver(onReceiveBroad);
		super.onDestroyView();
	}

	private void initView(View view) {
		ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
		iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
		iv_header = (ImageView) view.findViewById(R.id.iv_header);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		sl_system_message = (SquareLayout) view.findViewById(R.id.sl_system_message);
		sl_my_pulish = (SquareLayout) view.findViewById(R.id.sl_my_pulish);
		sl_my_reply = (SquareLayout) view.findViewById(R.id.sl_my_reply);
		sl_my_action = (SquareLayout) view.findViewById(R.id.sl_my_action);
		sl_setting = (SquareLayout) view.findViewById(R.id.sl_setting);
		tv_message_count = (BadgeView) view.findViewById(R.id.tv_message_count);
		// Badges start hidden until onResume or a broadcast decides to show them.
		tv_message_count.setVisibility(View.GONE);
		tv_sys_message_count = (BadgeView) view.findViewById(R.id.tv_sys_message_count);
		tv_sys_message_count.setVisibility(View.GONE);
	}

	private void initData() {
		iv_edit.setOnClickListener(this);
		sl_system_message.setOnClickListener(this);
		sl_my_pulish.setOnClickListener(this);
		sl_my_reply.setOnClickListener(this);
		sl_my_action.setOnClickListener(this);
		sl_setting.setOnClickListener(this);
		iv_header.setOnClickListener(this);
	}

	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalTools.ACTION_HINT_MESSAGE);
		filter.addAction(GlobalTools.ACTION_SHOW_MESSAGE);
		filter.addAction(GlobalTools.ACTION_SHOW_SYS_MESSAGE);
		filter.addAction(GlobalTools.ACTION_HINT_SYS_MESSAGE);
		// Priority only changes the delivery order of ordered broadcasts among receivers.
		filter.setPriority(9);
		onReceiveBroad = new OnReceiveBroad();
		// Registered on the activity, so getActivity must be non-null here, which holds during
		// onCreateView.
		getActivity().registerReceiver(onReceiveBroad, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header:
			// 点击头像
			clickHeader();
			break;
		case R.id.iv_edit:
			// 编辑信息
			loadEditUserInfo();
			break;
		case R.id.sl_system_message:
			// 消息中心
			loadToSystemMessage();
			break;
		case R.id.sl_my_pulish:
			// 我发布的
			loadToPublish();
			break;
		case R.id.sl_my_reply:
			// 我回复的
			loadToReply();
			break;
		case R.id.sl_my_action:
			// 我参加的
			loadToAction();
			break;
		case R.id.sl_setting:
			// 设置
			loadToSetting();
			break;

		default:
			break;
		}
	}

	// 跳转到个人信息编辑界面
	private void loadEditUserInfo() {
		// Every entry on this page requires login. Without it, the user is sent to LoginActivity
		// instead.
		if (UserInfo.isLogin(getActivity())) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), EditUserInfoActivity.class);
			startActivity(intent);
		} else {
			loadToLogin();
		}
	}

	// 点击头像，未登录时跳转到登录界面
	private void clickHeader() {
		// A logged-in tap on the avatar does nothing.
		if (!UserInfo.isLogin(getActivity())) {
			loadToLogin();
		}
	}

	private void loadToSystemMessage() {
		if (UserInfo.isLogin(getActivity())) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SystemMessageActivity.class);
			startActivity(intent);
		} else {
			loadToLogin();
		}
	}

	// 跳转到个人发布的话题
	private void loadToPublish() {
		if (UserInfo.isLogin(getActivity())) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyPublishTopicActivity.class);
			startActivity(intent);
		} else {
			loadToLogin();
		}
	}

	// 跳转到个人回复的话题
	private void loadToReply() {
		if (UserInfo.isLogin(getActivity())) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyReplyActivity.class);
			startActivity(intent);
		} else {
			loadToLogin();
		}
	}

	// 跳转到个人参与的话题
	private void loadToAction() {
		if (UserInfo.isLogin(getActivity())) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyActionActivity.class);
			startActivity(intent);
		} else {
			loadToLogin();
		}
	}

	// 跳转到设置界面
	private void loadToSetting() {
		if (UserInfo.isLogin(getActivity())) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
		} else {
			loadToLogin();
		}
	}

	// 跳转到登录界面
	private void loadToLogin() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	// 监听广播
	public class OnReceiveBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (GlobalTools.ACTION_SHOW_MESSAGE.equals(intent.getAction())) {
				// Defaults to 1, so a show broadcast with no count still displays "1".
				int count = intent.getIntExtra("message_count", 1);
				tv_message_count.setVisibility(View.VISIBLE);
				tv_message_count.setText("" + count, tv_message_count);
			} else if (GlobalTools.ACTION_HINT_MESSAGE.equals(intent.getAction())) {
				// Only hides the badge and leaves the cached "message_count" unchanged, so the
				// next onResume shows it again if that value is still positive.
				tv_message_count.setVisibility(View.GONE);
			} else if (GlobalTools.ACTION_SHOW_SYS_MESSAGE.equals(intent.getAction())) {
				// This action carries no count; the badge shows the cached value. The sender must
				// store the count before broadcasting, and a stored 0 still displays as "0".
				int old_count = ConstantTools.getAcaCheConfig_Int(getActivity(), GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0);
				tv_sys_message_count.setText("" + old_count, tv_sys_message_count);
				tv_sys_message_count.setVisibility(View.VISIBLE);
			} else if (GlobalTools.ACTION_HINT_SYS_MESSAGE.equals(intent.getAction())) {
				// Resets the stored count to 0 so later onResume calls keep the badge hidden.
				ConstantTools.putAcaCheConfig_Int(getActivity(), GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0);
				tv_sys_message_count.setVisibility(View.GONE);
			}
		}
	}
}
