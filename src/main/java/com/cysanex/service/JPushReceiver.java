package com.cysanex.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.cysanex.bean.JPush;
import com.cysanex.bean.UserInfo;
import com.cysanex.tangshanquan.ActionDetailsActivity;
import com.cysanex.tangshanquan.ActionVoteDetailsActivity;
import com.cysanex.tangshanquan.ActionVotePalyerDetailsActivity;
import com.cysanex.tangshanquan.DynamicDetailsActivity;
import com.cysanex.tangshanquan.HotPointDetailsActivity;
import com.cysanex.tangshanquan.MainActivity;
import com.cysanex.tangshanquan.MessageListActivity;
import com.cysanex.tangshanquan.SystemMessageActivity;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives JPush broadcasts and turns them into in-app broadcasts or screen navigation.
 * startActivities needs API 11, which is why NewApi lint is suppressed.
 */
@SuppressLint("NewApi")
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Dispatch is by intent action. Actions not matched here are ignored.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			handleMessageReceived(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("我是极光推送的日志");
			handleNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			proceccStartActivity(context, bundle);
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			boolean flag = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		} else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			// The registration id is cached under "regId" every time JPush delivers one, so the
			// stored value is always the latest one.
			ConstantTools.putAcaCheConfig_String(context, "regId", regId);
		}
	}

	private void handleMessageReceived(Context context, Bundle bundle) {
	}

	private void handleNotification(Context context, Bundle bundle) {

		// 获取extra里面的内容
		String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// Any parse failure falls back to a fresh JPush, so the switch below still runs and a bad
		// payload never throws here.
		JPush data = null;
		try {
			data = JSONObject.parseObject(string, JPush.class);
		} catch (Exception e) {
			data = new JPush();
		}
		if (data == null) data = new JPush();
		Intent intent = new Intent();
		int old_sys_count = 0;
		switch (data.type) {
		// Case 2 has no break, so a type-2 push sends ACTION_SHOW_SIGN_MESSAGE (on an Intent of its
		// own, as case 6 resets this one's action) and then also runs the case 6 steps.
		case 2:
			intent.setAction(GlobalTools.ACTION_SHOW_SIGN_MESSAGE);
			context.sendBroadcast(new Intent(intent));
		case 6:
			// This is a read-increment-write on the stored system-message count. A stored 3
			// becomes 4, and an absent value (default 0) becomes 1.
			old_sys_count = ConstantTools.getAcaCheConfig_Int(context, GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0);
			ConstantTools.putAcaCheConfig_Int(context, GlobalTools.ACTION_SYS_MESSAGE_COUNT, ++old_sys_count);
			intent.setAction(GlobalTools.ACTION_SHOW_SYS_MESSAGE);
			context.sendBroadcast(intent);
			break;
		case 5:// 动态消息
			intent.setAction(GlobalTools.PUSH_NEW_MESSAGE);
			context.sendBroadcast(intent);
			break;
		case 7:
			intent.setAction(GlobalTools.PUSH_HOT_POINT);
			context.sendBroadcast(intent);
			break;
		case 8:// 前往加载消息
			intent.setAction(GlobalTools.ACTION_SHOW_MESSAGE);
			// The unread count goes both to the broadcast and into config, so screens created
			// later can still read it.
			intent.putExtra("message_count", data.detail.messages_num);
			intent.putExtra("avatar", data.detail.avatar);
			ConstantTools.putAcaCheConfig_Int(context, "message_count", data.detail.messages_num);
			context.sendBroadcast(intent);
			break;
		}

	}

	// 跳转页面
	public void proceccStartActivity(Context context, Bundle bundle) {
		// 获取extra里面的内容
		String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
		JPush data = null;
		try {
			data = JSONObject.parseObject(string, JPush.class);
		} catch (Exception e) {
			data = new JPush();
		}
		if (data == null) data = new JPush();
		// The type codes here differ from those in handleNotification. Types 1, 4 and 6 all open
		// system messages, and unlisted types open nothing.
		switch (data.type) {
		case 1:
		case 4:// 打开系统消息
		case 6:
			loadToSysMessage(context);// 打开系统消息
			break;
		case 2://打开通知
			signup(context, data.detail);
			break;
		case 3:
			publish(context, data.detail);
			break;
		case 5://打开动态详情
			loadToDetails(context, data.detail);
			break;
		case 7:
			loadToHotPoint(context);
			break;
		case 8:// 前往加载消息
			loadToNewMessageList(context, data.detail);
			break;
		}

	}

	public static void setJPushAliasAndTag(Context context, String alias, List<String> tag) {
		// Handler() binds to the calling thread's Looper, so callers must be on a Looper thread.
		// The call runs about 100 ms later on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new JpushAliasTags(context, alias, tag), 100);
	}

	public static void setJPushAlias(Context context, String alias) {
		Handler handler = new Handler();
		handler.postDelayed(new JpushSetAlias(context, alias), 100);
	}

	public static void setTags(Context context, List<String> tag) {
		Handler handler = new Handler();
		handler.postDelayed(new JpushSetTags(context, tag), 100);
	}

	public static class JpushAliasTags implements Runnable {

		List<String> tags;
		Context context;
		String alias;

		public JpushAliasTags(Context context, String alias, List<String> tags) {
			this.context = context;
			this.alias = alias;
			this.tags = tags;
		}

		@Override
		public void run() {
			// Copying into a LinkedHashSet drops duplicate tags but keeps first-seen order. A null
			// list becomes an empty set.
			Set<String> sets = new LinkedHashSet<String>();
			if (tags != null) {
				for (String s : tags) {
					sets.add(s);
				}
			}
			JPushInterface.setAliasAndTags(context, alias, sets, new MyTagAliasCallback(context));
		}

	}

	public static class JpushSetAlias implements Runnable {
		Context context;
		String alias;

		public JpushSetAlias(Context context, String alias) {
			this.context = context;
			this.alias = alias;
		}

		@Override
		public void run() {
			JPushInterface.setAlias(context, alias, new MyTagAliasCallback(context));
		}
	}

	public static class JpushSetTags implements Runnable {
		Context context;
		List<String> tags;

		public JpushSetTags(Context context, List<String> tags) {
			this.context = context;
			this.tags = tags;
		}

		@Override
		public void run() {
			Set<String> sets = new LinkedHashSet<String>();
			if (tags != null) {
				for (String s : tags) {
					sets.add(s);
				}
			}
			JPushInterface.setTags(context, sets, new MyTagAliasCallback(context));
		}

	}

	public static void stopPush(Context context) {
		JPushInterface.stopPush(context.getApplicationContext());
	}

	public static void resumePush(Context context) {
		JPushInterface.resumePush(context.getApplicationContext());
	}

	/**
	 * Only result code 0 is logged. Every other code is ignored, so failed alias or tag calls
	 * leave no trace.
	 */
	public static class MyTagAliasCallback implements TagAliasCallback {
		Context context;

		public MyTagAliasCallback(Context context) {
			this.context = context;
		}

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				System.out.println("app_key:success");
				break;
			default:
				break;
			}
		}

	}

	public static void publish(Context context, JPush.PushDetails details) {
		// details.type is its own code, separate from the top-level push type. A status of 1 opens
		// the item and any other status opens system messages. Types other than 1 and 2 do
		// nothing.
		switch (details.type) {
		case 1:
			if (details.status == 1) {
				loadToDynamicDetails(context, details);
			} else {
				loadToSysMessage(context);// 打开系统消息
			}
			break;
		case 2:
			if (details.status == 1) {
				loadToNormalActionDetails(context, details);
			} else {
				loadToSysMessage(context);// 打开系统消息
			}
			break;
		}
	}

	// 前往通知
	public static void signup(Context context, JPush.PushDetails details) {
		switch (details.type) {
		case 1:// 投票页面
			if (details.status == 1) {
				loadToVoteActionPlayDetails(context, details);
			} else {
				loadToSysMessage(context);// 打开系统消息
			}
			break;
		case 2:
			if (details.status == 1) {
				loadToNormalActionDetails(context, details);
			} else {
				loadToSysMessage(context);// 打开系统消息
			}
			break;
		}
	}

	// 跳转详情
	public static void loadToDetails(Context context, JPush.PushDetails details) {
		switch (details.type) {
		case 1:// 1:执行跳转到话题页面详情;
			loadToHotPointDetails(context, details);
			break;
		case 2:// 2:执行跳转到动态页面详情;
			loadToDynamicDetails(context, details);
			break;
		case 3:// 3:执行跳转到投票页面详情;
			loadToVoteActionDetails(context, details);
			break;
		case 4:// 4:执行跳转到活动页面详情;
			loadToNormalActionDetails(context, details);
			break;
		case 5:// 5:执行浏览器跳转;
			loadToBrowser(context, details);
			break;
		case 6:// 6:执行跳转选手的活动推送;
			loadToPlayerDetails(context, details);
			break;
		}
	}

	// 跳转到话题详情
	@SuppressLint("NewApi")
	public static void loadToHotPointDetails(Context context, JPush.PushDetails details) {
		// MainActivity is placed under the detail screen so Back from the detail lands in the main
		// tabs.
		Intent[] intents = new Intent[2];
		Intent intent = new Intent();
		intent.putExtra("currentItem", 0);
		// NEW_TASK is required because a receiver context is not an Activity. CLEAR_TOP removes
		// any screens stacked above an existing MainActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);

		Intent intent1 = new Intent();
		intent1.putExtra("point_id", details.id);
		intent1.setClass(context, HotPointDetailsActivity.class);
		intents[0] = intent;
		intents[1] = intent1;
		context.startActivities(intents);
		// The topic unread count is reset only after navigation.
		ConstantTools.putAcaCheConfig_Int(context, "point_message_count", 0);
	}

	// 跳转到动态详情
	@SuppressLint("NewApi")
	public static void loadToDynamicDetails(Context context, JPush.PushDetails details) {
		Intent[] intents = new Intent[2];
		Intent intent = new Intent();
		intent.putExtra("currentItem", 2);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);

		Intent intent1 = new Intent();
		intent1.putExtra("id", details.id);
		intent1.setClass(context, DynamicDetailsActivity.class);
		intents[0] = intent;
		intents[1] = intent1;
		context.startActivities(intents);
	}

	// 跳转到消息列表
	@SuppressLint("NewApi")
	public static void loadToNewMessageList(Context context, JPush.PushDetails details) {
		Intent[] intents = new Intent[2];
		Intent intent = new Intent();
		intent.putExtra("currentItem", 2);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);

		Intent intent1 = new Intent();
		intent1.putExtra("id", details.id);
		intent1.setClass(context, MessageListActivity.class);
		intents[0] = intent;
		intents[1] = intent1;
		context.startActivities(intents);
	}

	@SuppressLint("NewApi")
	public static void loadToVoteActionDetails(Context context, JPush.PushDetails details) {
		// If the user is not logged in, nothing opens and the tap has no visible effect. The same
		// rule holds in the two methods below.
		if (UserInfo.isLogin(context)) {
			Intent[] intents = new Intent[2];
			Intent intent = new Intent();
			intent.putExtra("currentItem", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, MainActivity.class);

			Intent intent1 = new Intent();
			intent1.putExtra("id", details.id);
			// An empty title is passed here, whereas loadToPlayerDetails passes details.title.
			intent1.putExtra("title", "");
			intent1.setClass(context, ActionVoteDetailsActivity.class);
			intents[0] = intent;
			intents[1] = intent1;
			context.startActivities(intents);
		}
	}

	@SuppressLint("NewApi")
	public static void loadToVoteActionPlayDetails(Context context, JPush.PushDetails details) {
		if (UserInfo.isLogin(context)) {
			Intent[] intents = new Intent[2];
			Intent intent = new Intent();
			intent.putExtra("currentItem", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, MainActivity.class);

			Intent intent1 = new Intent();
			intent1.putExtra("id", details.id);
			intent1.putExtra("aid", details.aid);
			intent1.putExtra("title", "");
			intent1.setClass(context, ActionVotePalyerDetailsActivity.class);
			intents[0] = intent;
			intents[1] = intent1;
			context.startActivities(intents);
		}
	}

	@SuppressLint("NewApi")
	public static void loadToNormalActionDetails(Context context, JPush.PushDetails details) {
		if (UserInfo.isLogin(context)) {
			Intent[] intents = new Intent[2];
			Intent intent = new Intent();
			intent.putExtra("currentItem", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, MainActivity.class);

			Intent intent1 = new Intent();
			intent1.putExtra("id", details.id);
			intent1.setClass(context, ActionDetailsActivity.class);
			intents[0] = intent;
			intents[1] = intent1;
			context.startActivities(intents);
		}
	}

	// 跳转到浏览器
	@SuppressLint("NewApi")
	public static void loadToBrowser(Context context, JPush.PushDetails details) {
		// out_url goes straight to ACTION_VIEW, so whatever app handles that URI scheme opens it.
		Uri uri = Uri.parse(details.out_url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	// 跳转到系统消息
	private static void loadToSysMessage(Context context) {
		Intent[] intents = new Intent[2];
		Intent intent1 = new Intent();
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent1.putExtra("currentItem", 2);
		intent1.setClass(context, MainActivity.class);

		Intent intent2 = new Intent();
		intent2.setClass(context, SystemMessageActivity.class);
		intents[0] = intent1;
		intents[1] = intent2;
		context.startActivities(intents);
	}

	private static void loadToPlayerDetails(Context context, JPush.PushDetails details) {
		Intent[] intents = new Intent[2];
		Intent intent1 = new Intent();
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent1.putExtra("currentItem", 2);
		intent1.setClass(context, MainActivity.class);

		Intent intent2 = new Intent();
		intent2.putExtra("id", details.id);
		intent2.putExtra("aid", details.aid);
		intent2.putExtra("title", details.title);
		intent2.setClass(context, ActionVotePalyerDetailsActivity.class);
		intents[0] = intent1;
		intents[1] = intent2;
		context.startActivities(intents);
	}

	// 跳转到热点
	private void loadToHotPoint(Context context) {
		// This starts a single screen with no detail above it, selecting currentItem 0 just as the
		// topic-detail path does.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);
		intent.putExtra("currentItem", 0);
		context.startActivity(intent);
		ConstantTools.putAcaCheConfig_Int(context, "point_message_count", 0);
	}
}
