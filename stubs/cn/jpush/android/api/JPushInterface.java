// 极光推送 SDK 的替身（stand-in for JPush cn.jpush.android.api.JPushInterface），不是真正的 SDK，按应用的调用方写成。
// 这里没有推送服务：init 只把一个由本机生成的注册 ID 以广播发给本应用自己的接收器，
// 别名/标签按传入的值回答成功，停止/恢复推送的状态存在 SharedPreferences 里。
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String PREFS = "jpush_stand_in";
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** 注册：在主线程上把注册 ID 广播给本应用的接收器（ACTION_REGISTRATION_ID）。 */
	public static void init(Context context) {
		final Context app = context.getApplicationContext();
		// The registration ID is computed on the device from ANDROID_ID and the package name. In
		// JPush the server assigns it at registration, so IDs from this stub never match real
		// ones.
		final String regId = registrationId(app);
		log("init, registration id " + regId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ACTION_REGISTRATION_ID);
				intent.putExtra(EXTRA_REGISTRATION_ID, regId);
				intent.setPackage(app.getPackageName());
				app.sendBroadcast(intent);
			}
		});
	}

	/**
	 * onResume and onPause do nothing here. In JPush they feed its usage statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * This only stores the flag that isPushStopped reads. JPush also stops its push connection,
	 * and this stub has no connection to stop.
	 */
	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
		log("stopPush");
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
		log("resumePush");
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		answer(callback, alias, null);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		answer(callback, null, tags);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		answer(callback, alias, tags);
	}

	/**
	 * The callback always gets code 0, and the alias and tags are never checked. JPush can report
	 * nonzero failure codes here.
	 */
	private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
		log("alias " + alias + ", tags " + tags);
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/** 注册 ID 由本机 ANDROID_ID（没有时用一个存下来的随机 UUID）和包名算出，同一台设备上不变。 */
	private static String registrationId(Context context) {
		SharedPreferences sp = prefs(context);
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device == null || device.length() == 0) {
			device = sp.getString("device", null);
			if (device == null) {
				device = UUID.randomUUID().toString();
				sp.edit().putString("device", device).apply();
			}
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1")
					.digest((context.getPackageName() + "|" + device).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.substring(0, 19);
		} catch (Exception e) {
			return device.replace("-", "");
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void log(String msg) {
		if (debugMode) {
			System.out.println("JPush(stand-in): " + msg);
		}
	}
}
