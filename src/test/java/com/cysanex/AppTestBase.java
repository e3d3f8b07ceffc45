package com.cysanex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.cysanex.apiserver.ApiServer;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.S_Login;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.LoginModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against an API stand-in server (port 0) of its own for each test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("api.server", "http://127.0.0.1:" + server.getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Robolectric's native graphics look up their JNI class references on the first decode from a file
	 * descriptor; done first on an image loader's thread, that lookup can abort the JVM. Decode once here.
	 */
	@Before
	public void firstDecodeOnTheMainThread() throws Exception {
		File png = File.createTempFile("first-decode", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileInputStream in = new FileInputStream(png)) {
			BitmapFactory.decodeFileDescriptor(in.getFD());
		}
		png.delete();
	}

	/** Runs the main looper until the condition holds; answers arrive from the HTTP threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met within 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Lets the app's timers (splash, countdowns) run for the given time. */
	protected static void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the next screen that the activity (or the application) starts and opens it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		final Intent[] seen = new Intent[1];
		waitFor(() -> {
			seen[0] = from != null ? shadowOf(from).getNextStartedActivity() : null;
			if (seen[0] == null) {
				seen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return seen[0] != null;
		});
		assertNotNull(seen[0].getComponent());
		if (!expected.getName().equals(seen[0].getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + " but started " + seen[0].getComponent());
		}
		return open(expected, seen[0]);
	}

	/** Registers the mobile on the server when new, then logs in through the app's LoginModel. */
	protected static UserInfo login(String mobile) throws Exception {
		if (server.accounts().findByMobile(mobile) == null) {
			server.accounts().create(mobile, "abc123", "用户" + mobile.substring(7), 1);
		}
		S_Login s_Login = new S_Login();
		s_Login.mobile = mobile;
		s_Login.pwd = "abc123";
		Answer answer = new Answer();
		new LoginModel(RuntimeEnvironment.getApplication(), s_Login).requestServerInfo(answer);
		waitFor(answer::arrived);
		return UserInfo.getUserInfo(RuntimeEnvironment.getApplication());
	}

	/** Keeps what a model hands back to its caller. */
	protected static class Answer implements HttpReqCallBack {
		public BaseBean success;
		public BaseBean failure;
		public int failureCode;
		public String message;

		public boolean arrived() {
			return success != null || message != null;
		}

		@Override
		public void onSuccess(BaseBean result) {
			success = result;
		}

		@Override
		public void onFailure(int errorCode, String errorMsg, BaseBean result) {
			failureCode = errorCode;
			message = "" + errorMsg;
			failure = result;
		}

		@Override
		public void paramIllegal(String msg, BaseBean result) {
			message = msg;
		}
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}
}
