package com.cysanex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cysanex.apiserver.ApiServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against one API stand-in server (port 0) for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = ApiServer.start(0);
		}
		System.setProperty("api.server", "http://127.0.0.1:" + server.getPort());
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

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}
}
