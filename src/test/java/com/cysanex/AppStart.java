/*
 * Drives the app from the launcher's screen to the main screen, printing each screen reached with
 * the non-empty texts of its shown views. Each round advances the main looper in 100 ms steps
 * until the current screen or the application starts another activity, then opens that activity
 * from the intent's class name. A screen that starts nothing is treated as a guide pager: its
 * later pages are shown and printed, then its start button is clicked. The run stops at the main
 * screen, after ten rounds, or at a silent screen without a pager.
 */
package com.cysanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanex.tangshanquan.LaunchActivity;
import com.cysanex.tangshanquan.MainActivity;
import com.cysanex.tangshanquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not run by `mvn test`): the host's part only. Starts the app as the launcher
 * does, lets the splash run out, and prints each screen it reaches with its visible texts.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		print(screen);
		for (int i = 0; i < 10 && !(screen instanceof MainActivity); i++) {
			Intent intent = null;
			// Up to 100 steps of 100 ms give the splash about 10 s of looper time; the real 20 ms
			// sleep lets background threads progress between steps.
			for (int t = 0; t < 100 && intent == null; t++) {
				passTime(100);
				Thread.sleep(20);
				intent = shadowOf(screen).getNextStartedActivity();
				if (intent == null) {
					intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				}
			}
			if (intent == null) {
				ViewPager guide = screen.findViewById(R.id.viewpager);
				if (guide == null) {
					break;
				}
				// Page 0 is already shown and was printed when the screen opened, so the walk
				// starts at page 1.
				for (int page = 1; page < guide.getAdapter().getCount(); page++) {
					guide.setCurrentItem(page); // a swipe to the next page
					passTime(500);
					print(screen);
				}
				screen.findViewById(R.id.btn_start_main).performClick();
				continue;
			}
			screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			print(screen);
		}
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// isShown is false when this view or any ancestor is hidden, so a whole hidden subtree
		// adds no text.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
