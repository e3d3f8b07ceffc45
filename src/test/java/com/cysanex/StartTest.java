/*
 * Walks the app's start-up path under Robolectric: LaunchActivity hands over to AdverActivity when
 * an ad is served, or moves on after the splash when none arrives, then to GuidePageActivity on a
 * first run and to MainActivity on later runs. The first-run state is the cached "frist_launch"
 * config, which the guide's start button clears and one test sets false beforehand. MainActivity's
 * five tabs are checked against the pager's fragments, and its badges against the cached message
 * counts. passTime moves the clock so timed hand-overs run without real waiting.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cysanex.bean.Adver;
import com.cysanex.fragment.ActionFragment;
import com.cysanex.fragment.ConvenienceFragment;
import com.cysanex.fragment.FriendFragment;
import com.cysanex.fragment.HotPointFragment;
import com.cysanex.fragment.MyFragment;
import com.cysanex.tangshanquan.AdverActivity;
import com.cysanex.tangshanquan.GuidePageActivity;
import com.cysanex.tangshanquan.HotPointDetailsActivity;
import com.cysanex.tangshanquan.LaunchActivity;
import com.cysanex.tangshanquan.MainActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.GlobalTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J01 start, J02 the ad, J03 the guide, J08 the five tabs. */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsTheCurrentAdAndSkipLeadsToTheGuide() throws Exception {
		// Nothing here sets the first-run flag, so skipping the ad must lead to the guide.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		AdverActivity adver = next(launch, AdverActivity.class);
		adver.findViewById(R.id.tv_skip).performClick();
		next(adver, GuidePageActivity.class);
	}

	@Test
	public void tappingTheAdOpensItsHotPointOverMain() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		AdverActivity adver = next(launch, AdverActivity.class);
		// Tapping the ad starts two activities in order: the hot point's details first,
		// MainActivity second; the served ad carries point_id "1".
		adver.findViewById(R.id.iv_adver).performClick();
		Intent detail = shadowOf(adver).getNextStartedActivity();
		assertEquals(HotPointDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), shadowOf(adver).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("point_id"));
		assertTrue(adver.isFinishing());
	}

	@Test
	public void tappingALinkAdOpensTheBrowserOverMainAndLeaves() throws Exception {
		// The ad is built in the test and passed through the "adver" extra, so no server ad is
		// needed; ad_type 5 with an out_url is the kind the tap must open in a browser.
		Adver ad = new Adver();
		ad.ad_type = 5;
		ad.ad_img = "";
		ad.out_url = "http://example.com/";
		AdverActivity adver = open(AdverActivity.class, new Intent().putExtra("adver", ad));
		adver.findViewById(R.id.iv_adver).performClick();
		// The first started intent carries the URL as its data; the second opens MainActivity.
		assertEquals("http://example.com/", shadowOf(adver).getNextStartedActivity().getDataString());
		assertEquals(MainActivity.class.getName(), shadowOf(adver).getNextStartedActivity().getComponent().getClassName());
		assertTrue(adver.isFinishing());
	}

	@Test
	public void laterTheAdLeavesByItselfForMain() throws Exception {
		// With the first-run flag false, the ad leaves for MainActivity instead of the guide; 3000
		// ms of passed time is enough for it to leave by itself.
		ConstantTools.putAcaCheConfig(RuntimeEnvironment.getApplication(), "frist_launch", false);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		AdverActivity adver = next(launch, AdverActivity.class);
		passTime(3000);
		next(adver, MainActivity.class);
	}

	@Test
	public void withoutAnAdTheSplashLeadsToTheGuideThenLaterToMain() throws Exception {
		// The configured server URL is kept so the finally block can restore it for later tests.
		String serverUrl = System.getProperty("api.server");
		System.setProperty("api.server", "http://127.0.0.1:1"); // nothing listens: no ad
		try {
			LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			// The splash hands over on a timer, so each poll advances 3000 ms until some activity
			// has been started.
			waitFor(() -> {
				passTime(3000);
				return shadowOf(launch).peekNextStartedActivity() != null;
			});
			next(launch, GuidePageActivity.class);

			// A second launch, still without an ad, must now open MainActivity.
			LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			waitFor(() -> {
				passTime(3000);
				return shadowOf(again).peekNextStartedActivity() != null;
			});
			MainActivity main = next(again, MainActivity.class);
			// Main opens on page 2, which in the tab order below is FriendFragment.
			assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
		} finally {
			System.setProperty("api.server", serverUrl);
		}
	}

	@Test
	public void theGuidesLastPageOpensMain() throws Exception {
		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		ViewPager pages = guide.findViewById(R.id.viewpager);
		// Four guide pages; the start button is pressed on the last one, index 3, after 500 ms for
		// the page change to settle.
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(3);
		passTime(500);
		guide.findViewById(R.id.btn_start_main).performClick();
		next(guide, MainActivity.class);
		// The default passed is true, so false proves the guide wrote the flag.
		assertFalse(ConstantTools.getAcaCheConfig(guide, "frist_launch", true));
	}

	@Test
	public void tabsShowTheirScreensAndBadgesFollowTheCounts() throws Exception {
		// Seeds the unread counts: the my-tab badge shows message_count plus the system count, 2 +
		// 1 = 3, and the hot-point badge shows point_message_count, 4.
		ConstantTools.putAcaCheConfig_Int(RuntimeEnvironment.getApplication(), "message_count", 2);
		ConstantTools.putAcaCheConfig_Int(RuntimeEnvironment.getApplication(), GlobalTools.ACTION_SYS_MESSAGE_COUNT, 1);
		ConstantTools.putAcaCheConfig_Int(RuntimeEnvironment.getApplication(), "point_message_count", 4);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView messages = main.findViewById(R.id.rl_my).findViewById(R.id.tv_message_count);
		TextView points = main.findViewById(R.id.rl_hot_point).findViewById(R.id.tv_point_message_count);
		assertEquals(View.VISIBLE, messages.getVisibility());
		assertEquals("3", messages.getText().toString());
		assertEquals("4", points.getText().toString());

		int[] tabs = {R.id.rl_hot_point, R.id.rl_action, R.id.rl_friend, R.id.rl_convenience, R.id.rl_my};
		Class<?>[] screens = {HotPointFragment.class, ActionFragment.class, FriendFragment.class,
				ConvenienceFragment.class, MyFragment.class};
		ViewPager pager = main.findViewById(R.id.vp_main);
		// Clicks each tab in order; the tab's index must equal the pager's current page and pick
		// the fragment class at the same index in screens.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// 100 ms lets the page switch finish before the fragment's view is checked.
			passTime(100);
			assertEquals(i, pager.getCurrentItem());
			Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
			assertEquals(screens[i], shown.getClass());
			assertTrue(shown.getView().isShown());
		}
		// Visiting the hot-point tab hid its badge and stored 0; the default -1 would show the
		// count was removed rather than reset.
		assertEquals(View.GONE, points.getVisibility());
		assertEquals(0, ConstantTools.getAcaCheConfig_Int(main, "point_message_count", -1));

		main.sendBroadcast(new Intent(GlobalTools.ACTION_HINT_MESSAGE)); // messages 2, system 1 still unread
		passTime(100);
		// The broadcast recomputes the my-tab badge from the cache, still 2 + 1 = 3, because only
		// the hot-point count was cleared.
		assertEquals("3", messages.getText().toString());
	}
}
