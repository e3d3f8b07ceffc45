/*
 * Checks the convenience screens, the messages screens, push broadcasts and share links against
 * the test server that the base class starts. Tests open activities directly or follow the intents
 * that clicks and broadcasts start, waiting on the main looper for data that arrives from HTTP
 * threads. push() delivers a JPush-shaped broadcast to the application, and started() drains the
 * activities the application has started, so each check sees only the screens started since the
 * last drain. Several tests change shared state (system properties, server routes, cached
 * counters, the static dialog listener) and restore it in finally blocks or in the @After method.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.apiserver.Accounts;
import com.cysanex.apiserver.ContentStore;
import com.cysanex.apiserver.Reply;
import com.cysanex.apiserver.SysNotifiHandlers;
import com.cysanex.bean.Convenience;
import com.cysanex.bean.R_MessageList;
import com.cysanex.bean.S_MessageList;
import com.cysanex.bean.SysMessage;
import com.cysanex.bean.UserInfo;
import com.cysanex.model.MessageListModel;
import com.cysanex.tangshanquan.LaunchActivity;
import com.cysanex.tangshanquan.MainActivity;
import com.cysanex.tangshanquan.MerchantListActivity;
import com.cysanex.tangshanquan.MessageListActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.tangshanquan.SettingActivity;
import com.cysanex.tangshanquan.SysMessageDetailsActivity;
import com.cysanex.tangshanquan.SystemMessageActivity;
import com.cysanex.utils.Base64Utils;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J47–J51 convenience and messages, J05/J06 push, J04 the share link. */
public class ConvenienceMessagePushTest extends AppTestBase {

	/**
	 * Broadcasts are sent through this application, and screens started outside any activity are
	 * recorded on it, which started() and the launch test read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void convenienceTabListsTheCategoriesAndACellOpensItsMerchants() throws Exception {
		// The currentItem extra selects the tab MainActivity shows first; the category texts come
		// from the server, hence the wait before the other assertions.
		MainActivity main = open(MainActivity.class, new Intent().putExtra("currentItem", 3));
		View root = main.getWindow().getDecorView();
		waitFor(() -> text(root, "开锁换锁") != null);
		assertNotNull(text(root, "热门服务"));
		assertNotNull(text(root, "生活服务"));
		click(text(root, "开锁换锁"));
		MerchantListActivity list = next(main, MerchantListActivity.class);
		assertEquals("开锁换锁", ((TextView) list.findViewById(R.id.txt_tab_title)).getText().toString());
	}

	@Test
	public void merchantsAreListedNearestFirstFromTheLocatedPlace() throws Exception {
		MerchantListActivity list = merchants("11", "开锁换锁");
		assertEquals("[路北快捷开锁, 路南开锁换锁]", names(list));
		assertNotNull(text(list.getWindow().getDecorView(), "电话：0315-0000001 距离：456m"));

		// These properties move the app's located position; from this point the 路南 merchant is 0 m
		// away and so comes first, ahead of the two that were listed before.
		System.setProperty("location.lat", "39.6180");
		System.setProperty("location.lng", "118.1700");
		try {
			MerchantListActivity moved = merchants("10", "热门服务");
			assertEquals("[路南开锁换锁, 路北快捷开锁, 家电维修服务部]", names(moved));
			assertNotNull(text(moved.getWindow().getDecorView(), "电话：0315-0000002 距离：0m"));
		} finally {
			// Cleared in finally so later tests get the default position even when an assertion
			// above fails.
			System.clearProperty("location.lat");
			System.clearProperty("location.lng");
		}
	}

	@Test
	public void callingAMerchantDialsAndCountsTheCallOnTheServerAndTheRow() throws Exception {
		MerchantListActivity list = merchants("12", "家电维修");
		View row = row(list, "家电维修服务部");
		TextView times = row.findViewById(R.id.tv_tel_times);
		// Keeps only the digits of the counter text, e.g. "已拨打5次" gives 5.
		int before = Integer.parseInt(times.getText().toString().replaceAll("\\D", ""));

		row.findViewById(R.id.iv_tel).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0315-0000003", call.getDataString());
		// Lets the posted row update run before the counter is expected to have risen by exactly
		// one.
		passTime(100);
		assertEquals("已拨打" + (before + 1) + "次", times.getText().toString());

		// the call is counted by a request of its own: reopen the list until the server's count shows
		waitFor(() -> ("已拨打" + (before + 1) + "次").equals(((TextView) row(merchants("12", "家电维修"),
				"家电维修服务部").findViewById(R.id.tv_tel_times)).getText().toString()));
	}

	@Test
	public void aCallElsewhereNoLongerReachesAClosedMerchantList() throws Exception {
		Convenience c = new Convenience();
		c.id = "12";
		ActivityController<MerchantListActivity> list = Robolectric.buildActivity(MerchantListActivity.class,
				new Intent(app, MerchantListActivity.class).putExtra("convenience", c)).setup();
		// The dial dialog's listener is set through DialogUtil's static setter; after this list is
		// destroyed, the customer service call below must still start an ACTION_CALL from the
		// settings screen.
		list.pause().stop().destroy(); // back out of the merchants
		SettingActivity setting = open(SettingActivity.class, new Intent(app, SettingActivity.class));
		// The phone number arrives from the server; clicking before it is shown would dial
		// nothing.
		waitFor(() -> ((TextView) setting.findViewById(R.id.tv_phone)).getText().length() > 0);
		setting.findViewById(R.id.ll_contract_we).performClick(); // customer service
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(setting).getNextStartedActivity().getAction());
	}

	/** The merchant screens opened above are never closed; their dial callback must not outlive this class. */
	@After
	public void forgetTheDialCallback() {
		DialogUtil.setOnDialogClickListener(null);
	}

	@Test
	public void theNewMessagesBannerOpensTheMessagesAndClearEmptiesThem() throws Exception {
		Accounts.User friend = server.accounts().create("13900090502", "abc123", "小王", 1);
		UserInfo me = login("13900090501");
		ContentStore store = ContentStore.of(server);
		ContentStore.Post post = store.addPost(me.id, "1", null, "我的动态", new ArrayList<String>(), 0, 0, null, null, null);
		store.setLike(ContentStore.DYNAMIC, post.id, friend.id, true);
		store.addComment(ContentStore.DYNAMIC, post.id, friend.id, 0, null, "说得好", new ArrayList<String>());
		// The banner is driven by this cached counter; 2 matches the one like and one comment
		// added above, which is why two message rows are awaited below.
		ConstantTools.putAcaCheConfig_Int(app, GlobalTools.ACTION_MESSAGE_COUNT, 2);

		MainActivity main = open(MainActivity.class, new Intent());
		View root = main.getWindow().getDecorView();
		waitFor(() -> text(root, "2条新消息") != null);
		click(text(root, "2条新消息"));
		MessageListActivity messages = next(main, MessageListActivity.class);
		waitFor(() -> count(rows(messages)) == 2);
		assertNotNull(text(messages.getWindow().getDecorView(), "说得好"));
		// Opening the messages screen resets the cached counter; -1 as default tells an unset key
		// from a reset one.
		assertEquals(0, ConstantTools.getAcaCheConfig_Int(app, GlobalTools.ACTION_MESSAGE_COUNT, -1));

		messages.findViewById(R.id.txt_operate).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		waitFor(() -> count(rows(messages)) == 0);
		// Asks the server through the app's own model, so clearing is checked on the server and
		// not only in the emptied list.
		S_MessageList s = new S_MessageList();
		s.uid = me.id;
		s.status = "1";
		Answer answer = new Answer();
		new MessageListModel(app, s).requestServerInfo(answer);
		waitFor(answer::arrived);
		assertTrue(((R_MessageList) answer.success).data.isEmpty());
	}

	@Test
	public void systemNoticesAreListedAndAPictureNoticeOpensItsDetails() throws Exception {
		login("13900090511");
		ConstantTools.putAcaCheConfig_Int(app, GlobalTools.ACTION_SYS_MESSAGE_COUNT, 2);
		MainActivity main = open(MainActivity.class, new Intent().putExtra("currentItem", 4));
		main.findViewById(R.id.sl_system_message).performClick();
		SystemMessageActivity notices = next(main, SystemMessageActivity.class);
		waitFor(() -> count(rows(notices)) == 2);
		// Opening the notices resets the cached system counter set to 2 above.
		assertEquals(0, ConstantTools.getAcaCheConfig_Int(app, GlobalTools.ACTION_SYS_MESSAGE_COUNT, -1));
		assertNotNull(text(notices.getWindow().getDecorView(), "欢迎使用唐山圈，发现身边的新鲜事。"));

		// findViewById returns the first matching view in the tree, so this clicks the first row's
		// forward view, whose notice title is asserted on the details screen.
		notices.findViewById(R.id.tv_forward).performClick();
		SysMessageDetailsActivity details = next(notices, SysMessageDetailsActivity.class);
		assertEquals("最美笑脸评选开始报名", ((SysMessage) details.getIntent().getSerializableExtra("message")).title);
	}

	@Test
	public void aNoticePageThatFailedToLoadIsAskedForAgain() throws Exception {
		login("13900090521");
		SystemMessageActivity notices = open(SystemMessageActivity.class, new Intent(app, SystemMessageActivity.class));
		waitFor(() -> count(rows(notices)) == 2);
		List<String> pages = new ArrayList<String>();
		// Replaces the notice route: the first request after this gets a 500 failure, every later
		// one an empty page, and each request's page parameter is kept.
		server.route("/v1/SysNotifi/SelSysNotifi.json", req -> {
			pages.add(req.param("page"));
			return pages.size() == 1 ? Reply.fail(500, "服务器忙") : Reply.ok(new ArrayList<Object>());
		});
		try {
			ListView list = rows(notices);
			// For a footer position HeaderViewListAdapter hands back the footer view itself, so
			// its first child is the shown load-more text.
			TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
			more.performClick();
			waitFor(() -> "加载更多".equals(more.getText().toString()));
			more.performClick();
			waitFor(() -> pages.size() == 2);
			// Both requests asked for page 2, so the failed load did not advance the page number.
			assertEquals("[2, 2]", pages.toString());
		} finally {
			new SysNotifiHandlers(server); // the notices as served before
		}
	}

	@Test
	public void pushesStoreTheRegistrationIdAndUpdateTheBadges() throws Exception {
		// The registration id is stored asynchronously after start-up; the badges below are read
		// only once it exists.
		waitFor(() -> !ConstantTools.getAcacheRegId(app).isEmpty());

		MainActivity main = open(MainActivity.class, new Intent());
		View root = main.getWindow().getDecorView();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":8,\"detail\":{\"messages_num\":3,\"avatar\":\"\"}}");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":6}");
		// The my-tab badge shows 4: 3 from the type 8 push's messages_num plus 1 from the type 6
		// push, which also appears as the system count on tab 4.
		assertEquals("4", badge(main, R.id.rl_my, R.id.tv_message_count));
		assertNotNull(text(root, "3条新消息"));
		assertEquals("3", ((TextView) page(main, 4).findViewById(R.id.tv_message_count)).getText().toString());
		assertEquals("1", ((TextView) page(main, 4).findViewById(R.id.tv_sys_message_count)).getText().toString());
		assertEquals(3, ConstantTools.getAcaCheConfig_Int(app, GlobalTools.ACTION_MESSAGE_COUNT, 0));
	}

	@Test
	public void pushCountersFollowTheirTypes() throws Exception {
		String serverUrl = System.getProperty("api.server");
		System.setProperty("api.server", "http://127.0.0.1:1"); // nothing listens: the hot point list stays empty
		MainActivity main;
		try {
			main = open(MainActivity.class, new Intent());
			View hotPoints = page(main, 0);
			waitFor(() -> text(hotPoints, "正在刷新...") == null);
		} finally {
			System.setProperty("api.server", serverUrl);
		}
		// Seeded with 1 so the wait below can see the type 7 push raise the stored counter.
		ConstantTools.putAcaCheConfig_Int(app, "point_message_count", 1);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":7}");
		waitFor(() -> ConstantTools.getAcaCheConfig_Int(app, "point_message_count", 0) > 1);
		// Whatever value the counter reached, the hot-point tab badge must show it; e.g. 1 raised
		// to 2 shows "2".
		int hotPoints = ConstantTools.getAcaCheConfig_Int(app, "point_message_count", 0) - 1;
		assertEquals(String.valueOf(hotPoints + 1), badge(main, R.id.rl_hot_point, R.id.tv_point_message_count));

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":2}");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":6}");
		// Each of the type 2 and type 6 pushes adds one to the system counter, giving 2.
		assertEquals(2, ConstantTools.getAcaCheConfig_Int(app, GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0));
		assertEquals("2", badge(main, R.id.rl_my, R.id.tv_message_count));
		// a sign-up push also shows the sign-up mark on the actions tab
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new_sign_action).getVisibility());
		assertTrue(ConstantTools.getAcaCheConfig(app, GlobalTools.ACTION_HAS_SIGN_MESSAGE, false));

		// Null and empty extras, and an opened push without extra, must leave the counters as they
		// were and start no screen.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
		assertEquals(2, ConstantTools.getAcaCheConfig_Int(app, GlobalTools.ACTION_SYS_MESSAGE_COUNT, 0));
		assertEquals("[]", started().toString());
	}

	@Test
	public void aDynamicPushMakesTheNewestPageAskForTheUnreadCount() throws Exception {
		Accounts.User friend = server.accounts().create("13900090522", "abc123", "小李", 1);
		UserInfo me = login("13900090521");
		MainActivity main = open(MainActivity.class, new Intent());
		View root = main.getWindow().getDecorView();
		passTime(100);
		ContentStore store = ContentStore.of(server);
		// The like is added after the main screen's first load, so only a request made because of
		// the type 5 push can bring the count of 1.
		ContentStore.Post post = store.addPost(me.id, "1", null, "新动态", new ArrayList<String>(), 0, 0, null, null, null);
		store.setLike(ContentStore.DYNAMIC, post.id, friend.id, true);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":5}");
		waitFor(() -> text(root, "1条新消息") != null);
	}

	@Test
	public void tappingANotificationOpensTheScreenItsTypeNamesOverMain() throws Exception {
		// Each case pairs a push extra with the screens opening it must start, listed last started
		// first as started() returns them.
		String[][] cases = {
				{"{\"type\":8,\"detail\":{\"id\":\"5\"}}", "[MessageListActivity, MainActivity]"},
				{"{\"type\":1}", "[SystemMessageActivity, MainActivity]"},
				{"{\"type\":4}", "[SystemMessageActivity, MainActivity]"},
				{"{\"type\":3,\"detail\":{\"type\":1,\"status\":1,\"id\":\"7\"}}", "[DynamicDetailsActivity, MainActivity]"},
				{"{\"type\":3,\"detail\":{\"type\":2,\"status\":2,\"id\":\"7\"}}", "[SystemMessageActivity, MainActivity]"},
				{"{\"type\":2,\"detail\":{\"type\":2,\"status\":1,\"id\":\"7\"}}", "[]"}, // an action needs login
				{"{\"type\":5,\"detail\":{\"type\":1,\"id\":\"1\"}}", "[HotPointDetailsActivity, MainActivity]"},
				{"{\"type\":7}", "[MainActivity]"},
		};
		// started() drains the application's started activities each round, so one case's screens
		// cannot leak into the next assertion.
		for (String[] c : cases) {
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, c[0]);
			assertEquals(c[0], c[1], started().toString());
		}
		// With a point counter of 3, opening a type 7 push must start main on tab 0 with NEW_TASK
		// and CLEAR_TOP and reset the counter to 0.
		ConstantTools.putAcaCheConfig_Int(app, "point_message_count", 3);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":7}");
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(0, main.getIntExtra("currentItem", -1));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		assertEquals(0, ConstantTools.getAcaCheConfig_Int(app, "point_message_count", -1));
	}

	@Test
	public void aSharedLinkOpensTheScreenItNames() throws Exception {
		// Base64 with '+' and '/' swapped for '-' and '_' gives the URL-safe alphabet, so the
		// encoded details can sit in the link's path.
		String details = Base64Utils.encode("{\"type\":2,\"id\":\"9\"}".getBytes("UTF-8")).replace('+', '-').replace('/', '_');
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("tangshanquan://share/" + details))).setup().get();
		// The details screen is started from the application first and main after it; both are
		// read from the application's record.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals("com.cysanex.tangshanquan.DynamicDetailsActivity", detail.getComponent().getClassName());
		assertEquals("9", detail.getStringExtra("id"));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Five seconds of looper time let any splash timer fire; the launch screen itself must
		// start nothing more.
		passTime(5000);
		assertNull(shadowOf(launch).getNextStartedActivity()); // no ad, no guide
	}

	// ---- helpers ----

	/** Opens a category's merchants and waits for the rows the location fix brings. */
	private MerchantListActivity merchants(String id, String name) throws Exception {
		Convenience c = new Convenience();
		c.id = id;
		c.cate_name = name;
		MerchantListActivity list = open(MerchantListActivity.class, new Intent(app, MerchantListActivity.class).putExtra("convenience", c));
		// Rows appear only after the location fix and the server answer; the extra 100 ms lets
		// updates posted after loading run.
		waitFor(() -> count(rows(list)) > 0);
		passTime(100);
		return list;
	}

	private static String names(MerchantListActivity list) {
		List<String> names = new ArrayList<String>();
		ListView rows = rows(list);
		// Reads only the attached child rows, so rows not laid out are not counted; children
		// without a merchant name view are skipped.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = rows.getChildAt(i).findViewById(R.id.tv_merchant_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names.toString();
	}

	private static View row(MerchantListActivity list, String name) {
		View view = text(list.getWindow().getDecorView(), name);
		// Climbs from the matching text to the list's direct child, which is the row; the name
		// must be shown, since text() returns null otherwise.
		while (view.getParent() != rows(list)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static ListView rows(android.app.Activity activity) {
		return activity.findViewById(R.id.lv_data);
	}

	private static int count(ListView list) {
		// The list's adapter is wrapped for header and footer views, so the wrapped adapter's
		// count gives data rows only, without the load-more footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Delivers a broadcast as JPush does, with the push's extra. */
	private void push(String action, String extra) {
		Intent intent = new Intent(action);
		// Limiting the broadcast to the app's package delivers it only to the app's own receivers.
		intent.setPackage(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(intent);
		// Lets the receiver and the screen updates it posts run before callers assert.
		passTime(100);
	}

	/** The screens started from the application since the last call, last started first. */
	private List<String> started() {
		List<String> names = new ArrayList<String>();
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			names.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		return names;
	}

	private static View page(MainActivity main, int tab) {
		// Tab numbers follow the main pager's adapter, e.g. 0 for the hot points page and 4 for
		// the page with the message counts.
		return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter()).getItem(tab).getView();
	}

	private static String badge(MainActivity main, int tab, int badge) {
		TextView view = main.findViewById(tab).findViewById(badge);
		// A badge that is not visible reports "hidden", so a stale text behind it cannot make an
		// assertion pass.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "hidden";
	}

	private static TextView text(View view, String text) {
		// Depth-first search; the first view whose trimmed text equals the given text exactly is
		// returned.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = text(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the nearest view that listens for clicks, as a finger on the text would. */
	private static void click(View view) {
		// Climbs from the text to the first ancestor with a click listener, as a row or cell often
		// handles the click rather than its label.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
