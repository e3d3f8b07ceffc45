/*
 * Robolectric tests cover the My tab and the screens reached from it, against the shared server.
 * Each test logs in with login(), opens MainActivity on pager index 4 or the target activity
 * directly, clicks through, and checks the UI, the cached UserInfo and the server's accounts,
 * content store or advise records. Robolectric records started activities without running them for
 * a result, so picture flows answer the picker with a generated PNG and pass every result back
 * with receiveResult. Network failures are made by pointing api.server at a port with no listener
 * inside try/finally.
 */
package com.cysanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysanex.adapter.MyPulishAdapter;
import com.cysanex.apiserver.Accounts;
import com.cysanex.apiserver.ContentStore;
import com.cysanex.apiserver.ProfileHandlers;
import com.cysanex.bean.UserInfo;
import com.cysanex.bean.Version;
import com.cysanex.tangshanquan.AboutUsActivity;
import com.cysanex.tangshanquan.ClipPictureActivity;
import com.cysanex.tangshanquan.DynamicDetailsActivity;
import com.cysanex.tangshanquan.EditUserInfoActivity;
import com.cysanex.tangshanquan.FeedBackActivity;
import com.cysanex.tangshanquan.HotPointDetailsActivity;
import com.cysanex.tangshanquan.LoginActivity;
import com.cysanex.tangshanquan.MainActivity;
import com.cysanex.tangshanquan.MyPublishTopicActivity;
import com.cysanex.tangshanquan.MyReplyActivity;
import com.cysanex.tangshanquan.PictureActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.tangshanquan.SettingActivity;
import com.cysanex.tangshanquan.SignatureActivity;
import com.cysanex.tangshanquan.VersionActivity;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** J57–J68: the My page, profile edits, my posts and replies, and the settings screen. */
public class MyPageTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void myPageShowsTheUserAndSendsALoggedOutUserToLogin() throws Exception {
		UserInfo user = login("13900105701");
		// A system message count of 2 is cached before the tab opens, so the badge must show it.
		ConstantTools.putAcaCheConfig_Int(app, GlobalTools.ACTION_SYS_MESSAGE_COUNT, 2);
		MainActivity main = openMain();
		View my = myPage(main);
		assertEquals(user.nickname, text(my, R.id.tv_user_name));
		assertEquals(View.VISIBLE, my.findViewById(R.id.tv_sys_message_count).getVisibility());
		assertEquals("2", text(my, R.id.tv_sys_message_count));

		// When logged in, the avatar tap starts nothing. After the cache is cleared, the same tap
		// must open the login screen.
		my.findViewById(R.id.iv_header).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		UserInfo.clearAcache(app);
		my.findViewById(R.id.iv_header).performClick();
		next(main, LoginActivity.class);
	}

	@Test
	public void aCroppedPictureBecomesTheNewAvatar() throws Exception {
		UserInfo user = login("13900105801");
		EditUserInfoActivity edit = openEditUserInfo();
		edit.findViewById(R.id.ll_avatar).performClick();
		Intent pick = chooseAlbum(edit);
		// The picker's answer is an 80×60 PNG path, which the edit screen must hand to
		// ClipPictureActivity.
		shadowOf(edit).receiveResult(pick, PictureActivity.resultCode, new Intent().putExtra("path", picture(80, 60)));

		ClipPictureActivity clip = next(edit, ClipPictureActivity.class);
		// The .jpg files are counted before the tap, so the check tolerates files left by earlier
		// tests. Finishing the crop must write exactly one more.
		int copies = jpegs(Environment.getExternalStorageDirectory());
		clip.findViewById(R.id.iv_finish).performClick();
		assertEquals(copies + 1, jpegs(Environment.getExternalStorageDirectory()));
		shadowOf(edit).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

		waitFor(() -> !Accounts.DEFAULT_AVATAR.equals(server.accounts().find(user.id).avatar)
				&& UserInfo.getUserInfo(app).avatar.endsWith(server.accounts().find(user.id).avatar));
		// The uploaded avatar is 60×60, so the crop of the 80×60 picture keeps a square as large
		// as its shorter side.
		Bitmap stored = stored(server.accounts().find(user.id).avatar);
		assertEquals(60, stored.getWidth());
		assertEquals(60, stored.getHeight());
	}

	@Test
	public void signatureIsSavedAndShownOnTheProfile() throws Exception {
		UserInfo user = login("13900105901");
		EditUserInfoActivity edit = openEditUserInfo();
		edit.findViewById(R.id.ll_signature).performClick();
		SignatureActivity sign = next(edit, SignatureActivity.class);
		((EditText) sign.findViewById(R.id.et_signature)).setText("爱唐山，爱生活");
		sign.findViewById(R.id.tv_submit).performClick();
		// The screen finishes only after the save. The signature must then be on the server and in
		// the cached profile.
		waitFor(sign::isFinishing);

		assertEquals("爱唐山，爱生活", server.accounts().find(user.id).person_sign);
		assertEquals("爱唐山，爱生活", UserInfo.getUserInfo(app).person_sign);
		shadowOf(edit).receiveResult(sign.getIntent(), shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		assertEquals("爱唐山，爱生活", text(edit, R.id.tv_signature));

		// an avatar change on the same visit keeps the new signature in the saved profile
		edit.findViewById(R.id.ll_avatar).performClick();
		shadowOf(edit).receiveResult(chooseAlbum(edit), PictureActivity.resultCode, new Intent().putExtra("path", picture(80, 60)));
		ClipPictureActivity clip = next(edit, ClipPictureActivity.class);
		clip.findViewById(R.id.iv_finish).performClick();
		shadowOf(edit).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		waitFor(() -> !Accounts.DEFAULT_AVATAR.equals(server.accounts().find(user.id).avatar)
				&& UserInfo.getUserInfo(app).avatar.endsWith(server.accounts().find(user.id).avatar));
		assertEquals("爱唐山，爱生活", UserInfo.getUserInfo(app).person_sign);
	}

	@Test
	public void anEmptySignatureIsRefusedWithASignatureMessage() throws Exception {
		UserInfo user = login("13900105902");
		String before = server.accounts().find(user.id).person_sign;
		SignatureActivity sign = open(SignatureActivity.class, new Intent(app, SignatureActivity.class));
		// With no text, submitting shows the expected toast, the screen stays open, and the
		// server's signature is unchanged.
		sign.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入个性签名", ShadowToast.getTextOfLatestToast());
		assertFalse(sign.isFinishing());
		assertEquals(before, server.accounts().find(user.id).person_sign);
	}

	@Test
	public void myPostsAreListedNewestFirstPageByPage() throws Exception {
		UserInfo user = login("13900106001");
		Accounts.User other = server.accounts().create("13900106002", "abc123", "邻居", 1);
		ContentStore store = ContentStore.of(server);
		String first = null;
		// Eleven posts of this user plus one of another user. first keeps the id of post 1, the
		// oldest, because it is set only while still null.
		for (int i = 1; i <= 11; i++) {
			ContentStore.Post p = post(store, user.id, "我的动态" + i);
			first = first == null ? p.id : first;
		}
		post(store, other.id, "别人的动态");
		MyPublishTopicActivity mine = openMyPosts();
		ListView list = mine.findViewById(R.id.lv_data);
		MyPulishAdapter rows = (MyPulishAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 0 is the publish row, so the first page of 10 posts gives 11 rows, with the newest
		// post at position 1.
		waitFor(() -> rows.getCount() == 11); // the "publish" row and the first page of 10
		assertEquals(user.nickname, text(headerWith(list, R.id.tv_nickname), R.id.tv_nickname));
		assertEquals("我的动态11", text(rows.getView(1, null, list), R.id.tv_content));

		TextView more = footer(list);
		// The first load-more brings the one remaining post, which makes 12 rows with post 1 last.
		// The second finds nothing, so the footer shows the no-data hint and the count stays 12.
		more.performClick();
		waitFor(() -> rows.getCount() == 12);
		View last = rows.getView(11, null, list);
		assertEquals("我的动态1", text(last, R.id.tv_content));
		more.performClick();
		waitFor(() -> mine.getString(R.string.xlistview_footer_hint_nodata).equals(more.getText().toString()));
		assertEquals(12, rows.getCount());

		// Tapping the oldest post's row must open its details with its id.
		last.performClick();
		Intent details = shadowOf(mine).getNextStartedActivity();
		assertEquals(DynamicDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(first, details.getStringExtra("id"));
	}

	@Test
	public void aPictureFromTheAlbumBecomesTheCover() throws Exception {
		UserInfo user = login("13900106101");
		MyPublishTopicActivity mine = openMyPosts();
		View header = headerWith((ListView) mine.findViewById(R.id.lv_data), R.id.iv_change_bg);
		header.findViewById(R.id.iv_change_bg).performClick();
		Intent pick = chooseAlbum(mine);
		// A 120×40 picture. The stored cover must equal this file byte for byte, so the cover is
		// uploaded without cropping.
		String picture = picture(120, 40);
		shadowOf(mine).receiveResult(pick, PictureActivity.resultCode, new Intent().putExtra("path", picture));

		waitFor(() -> !Accounts.DEFAULT_COVER.equals(server.accounts().find(user.id).cover_img)
				&& UserInfo.getUserInfo(app).cover_img != null
				&& UserInfo.getUserInfo(app).cover_img.endsWith(server.accounts().find(user.id).cover_img));
		assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), storedBytes(server.accounts().find(user.id).cover_img));
	}

	@Test
	public void repliesToMeAreListedAndOpenTheirPost() throws Exception {
		UserInfo me = login("13900106201");
		Accounts.User other = server.accounts().create("13900106202", "abc123", "热心市民", 1);
		ContentStore store = ContentStore.of(server);
		ContentStore.Post post = post(store, me.id, "南湖的花开了");
		store.addComment(ContentStore.DYNAMIC, post.id, other.id, 0, null, "拍得真好", new ArrayList<String>());
		ContentStore.Comment mine = store.addComment(ContentStore.HOT_POINT, "1", me.id, 0, null, "去看过了", new ArrayList<String>());
		store.addComment(ContentStore.HOT_POINT, "1", other.id, mine.id, null, "我也去了", new ArrayList<String>());

		MainActivity main = openMain();
		myPage(main).findViewById(R.id.sl_my_reply).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MyReplyActivity.class.getName(), started.getComponent().getClassName());
		// The activity is only created at first, so the observer is on the adapter before loading
		// starts and the data-change notice cannot be missed.
		ActivityController<MyReplyActivity> opening = Robolectric.buildActivity(MyReplyActivity.class, started).create();
		ListView list = opening.get().findViewById(R.id.lv_data);
		boolean[] told = new boolean[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		MyReplyActivity replies = opening.start().postCreate(null).resume().visible().get();
		waitFor(() -> told[0]); // the list is told of the answer
		// Header and footer around two replies give 4.
		assertEquals(4, list.getCount()); // its header and footer around two replies

		// Position 1 is the reply written last, on the hot point. Its time shows the just-now
		// label, and tapping it opens the hot point with point_id "1".
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("热心市民", text(newest, R.id.tv_nickname));
		assertEquals("我也去了", text(newest, R.id.tv_content));
		assertEquals("刚刚", text(newest, R.id.tv_time));
		newest.performClick();
		Intent hot = shadowOf(replies).getNextStartedActivity();
		assertEquals(HotPointDetailsActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals("1", hot.getStringExtra("point_id"));

		// Position 2 is the comment on my post, and tapping it opens the post's details with the
		// post's id.
		View onMyPost = list.getAdapter().getView(2, null, list);
		assertEquals("拍得真好", text(onMyPost, R.id.tv_content));
		onMyPost.performClick();
		Intent dynamic = shadowOf(replies).getNextStartedActivity();
		assertEquals(DynamicDetailsActivity.class.getName(), dynamic.getComponent().getClassName());
		assertEquals(post.id, dynamic.getStringExtra("id"));
	}

	@Test
	public void aReplyPageThatFailedToLoadComesWithTheNextLoadMore() throws Exception {
		UserInfo me = login("13900106211");
		Accounts.User other = server.accounts().create("13900106212", "abc123", "热心市民", 1);
		ContentStore store = ContentStore.of(server);
		ContentStore.Post post = post(store, me.id, "南湖的花开了");
		// Eleven replies make one full page of 10 and one reply left over.
		for (int i = 0; i < 11; i++) {
			store.addComment(ContentStore.DYNAMIC, post.id, other.id, 0, null, "回复" + i, new ArrayList<String>());
		}
		ListView list = open(MyReplyActivity.class, new Intent(app, MyReplyActivity.class)).findViewById(R.id.lv_data);
		waitFor(() -> list.getCount() == 12); // header and footer around the first page of 10
		TextView more = footer(list);
		String serverUrl = System.getProperty("api.server");
		System.setProperty("api.server", "http://127.0.0.1:1"); // nothing listens: this load-more fails
		try {
			more.performClick();
			// After the failed request the footer goes back to its load-more text.
			waitFor(() -> "加载更多".equals(more.getText().toString()));
		} finally {
			System.setProperty("api.server", serverUrl);
		}
		more.performClick();
		// The next load-more must bring the page that failed, so the count reaches 13.
		waitFor(() -> list.getCount() == 13);
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		SettingActivity setting = openSetting("13900106301");
		// The settings screen marks that the server offers a newer version than the installed one.
		waitFor(() -> setting.findViewById(R.id.iv_version).getVisibility() == View.VISIBLE);
		setting.findViewById(R.id.ll_version).performClick();
		VersionActivity version = next(setting, VersionActivity.class);
		assertEquals("1.0", text(version, R.id.tv_current_version));
		assertEquals("1.1", text(version, R.id.tv_newest_version));

		version.findViewById(R.id.ll_newest_version).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog starts the download. The test waits for the installer intent,
		// which is captured in the array because the lambda needs an effectively final local.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(version).getNextStartedActivity()) != null);

		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file handed to the installer must match the server's APK byte for byte.
		assertArrayEquals(storedBytes("/files/tangshanquan.apk"),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void noUpdateIsOfferedForTheInstalledVersionAndAMissingOneIsAskedFor() throws Exception {
		login("13900106302");
		// A Version equal to the installed one is passed in, so tapping the newest-version row
		// must show no dialog.
		Version installed = new Version();
		installed.code = 1;
		installed.version_code = "1.0";
		installed.down_url = "/files/tangshanquan.apk";
		VersionActivity same = open(VersionActivity.class,
				new Intent(app, VersionActivity.class).putExtra("version", installed));
		same.findViewById(R.id.ll_newest_version).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Without a version extra, the screen must fetch the newest version from the server.
		VersionActivity asks = open(VersionActivity.class, new Intent(app, VersionActivity.class));
		waitFor(() -> "1.1".equals(text(asks, R.id.tv_newest_version)));
	}

	@Test
	public void aboutUsShowsTheServersArticle() throws Exception {
		SettingActivity setting = openSetting("13900106401");
		setting.findViewById(R.id.ll_about_we).performClick();
		AboutUsActivity about = next(setting, AboutUsActivity.class);
		WebView page = about.findViewById(R.id.wv_about_us);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The page must be the server's article 1 under the configured base URL.
		assertEquals(System.getProperty("api.server") + "/pages/article/1.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void customerServiceHandsTheServersNumberToTheDialer() throws Exception {
		SettingActivity setting = openSetting("13900106501");
		// The phone number comes from the server. Confirming the MyDialog must start ACTION_CALL
		// with a tel: URI of that number.
		waitFor(() -> "0315-0000000".equals(text(setting, R.id.tv_phone)));
		setting.findViewById(R.id.ll_contract_we).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		Intent call = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0315-0000000", call.getDataString());
	}

	@Test
	public void feedbackIsSentAndStored() throws Exception {
		SettingActivity setting = openSetting("13900106601");
		setting.findViewById(R.id.ll_feedback).performClick();
		FeedBackActivity feedback = next(setting, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望多一些活动");
		feedback.findViewById(R.id.tv_submit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The stored advise is looked up by the cached user id.
		assertEquals("希望多一些活动", lastAdviseOf(UserInfo.getUser_id(app)));
	}

	@Test
	public void emptyFeedbackIsRefusedByTheAppAndABlankOneByTheServer() throws Exception {
		UserInfo user = login("13900106602");
		FeedBackActivity feedback = open(FeedBackActivity.class, new Intent(app, FeedBackActivity.class));
		feedback.findViewById(R.id.tv_submit).performClick();
		// An empty box is refused on the device: one toast, and no request is needed before it
		// appears.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.et_feedback)).setText("   ");
		feedback.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertNull(lastAdviseOf(user.id));
	}

	@Test
	public void clearingTheCacheEmptiesItAndShowsTheNewSize() throws Exception {
		File junk = new File(app.getCacheDir(), "old/junk.bin");
		junk.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(junk, "rw")) {
			// 3 × 1024 × 1024 = 3145728 bytes, which the screen must show as 3.00M.
			f.setLength(3 * 1024 * 1024);
		}
		SettingActivity setting = openSetting("13900106701");
		TextView size = setting.findViewById(R.id.tv_size);
		assertEquals("3.00M", size.getText().toString());

		setting.findViewById(R.id.ll_cache_clear).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		// Confirming deletes the cache files but keeps the login.
		assertFalse(junk.exists());
		assertTrue(UserInfo.isLogin(app));
		// The size label is checked only after 3000 ms of simulated time have passed.
		passTime(3000);
		assertEquals("0M", size.getText().toString());
	}

	@Test
	public void thePushSwitchStopsAndResumesPushAndShowsItOnReopening() throws Exception {
		SettingActivity setting = openSetting("13900106801");
		ToggleButton push = setting.findViewById(R.id.tb_push);
		// The switch starts on. Each tap must stop or resume push straight away.
		assertTrue(push.isChecked());
		push.performClick();
		assertTrue(JPushInterface.isPushStopped(app));
		push.performClick();
		assertFalse(JPushInterface.isPushStopped(app));

		// stopped, left and opened again: the switch shows off, and one tap resumes push
		push.performClick();
		setting.finish();
		MainActivity main = openMain();
		myPage(main).findViewById(R.id.sl_setting).performClick();
		ToggleButton again = next(main, SettingActivity.class).findViewById(R.id.tb_push);
		assertFalse(again.isChecked());
		assertTrue(JPushInterface.isPushStopped(app));
		again.performClick();
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void relativeTimesGoFromMinutesToMonthsThenTheDate() {
		long now = System.currentTimeMillis();
		long minute = 60_000L;
		long day = 1440 * minute;
		// 5 minutes and 1 second ago shows as 5 minutes. The 3-hour case passes the time in
		// seconds, so getDisplayTime must accept both units. 61 days gives 2 months, and 400 days
		// falls back to the plain date.
		assertEquals("5分钟前", DateUtils.getDisplayTime(now - 5 * minute - 1000, app));
		assertEquals("3小时前", DateUtils.getDisplayTime((now - 180 * minute - 1000) / 1000, app)); // seconds
		assertEquals("2个月前", DateUtils.getDisplayTime(now - 61 * day, app));
		assertEquals(DateUtils.format(now - 400 * day, "yyyy-MM-dd"), DateUtils.getDisplayTime(now - 400 * day, app));

		// a server time is read on the 24-hour clock: 12:30 is half past noon, not half past midnight
		TimeZone zone = TimeZone.getDefault();
		// The default time zone is shifted for this check only and restored in finally, so later
		// tests see the usual zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-01:00"));
		try {
			assertEquals("2020-03-05", DateUtils.getDisplayTime("2020-03-05 12:30:00", app));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	// ---- helpers ----

	private MainActivity openMain() {
		// Index 4 of the main pager is the My tab, the same index myPage() reads.
		return open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 4));
	}

	/** The My tab's view (MyFragment). */
	private static View myPage(MainActivity main) {
		ViewPager pager = main.findViewById(R.id.vp_main);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView();
	}

	private EditUserInfoActivity openEditUserInfo() throws Exception {
		MainActivity main = openMain();
		myPage(main).findViewById(R.id.iv_edit).performClick();
		return next(main, EditUserInfoActivity.class);
	}

	private MyPublishTopicActivity openMyPosts() throws Exception {
		MainActivity main = openMain();
		myPage(main).findViewById(R.id.sl_my_pulish).performClick();
		return next(main, MyPublishTopicActivity.class);
	}

	/** Logs in and opens the settings from the My tab. */
	private SettingActivity openSetting(String mobile) throws Exception {
		login(mobile);
		MainActivity main = openMain();
		myPage(main).findViewById(R.id.sl_setting).performClick();
		return next(main, SettingActivity.class);
	}

	/** Picks "album" in the picture sheet; answers the picker started for the result. */
	private Intent chooseAlbum(Activity activity) {
		// The picture sheet is a PopupWindow, so its album entry is found in the latest popup. The
		// started intent must target PictureActivity and is returned as the request for
		// receiveResult.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_album).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), pick.getComponent().getClassName());
		return pick;
	}

	/** A picture file of the given size, as the album would hand it on. */
	private String picture(int width, int height) throws Exception {
		// A solid fill makes a valid, decodable PNG. The nanoTime in the name keeps files from
		// separate calls apart.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3F8FE8);
		File file = new File(app.getFilesDir(), "album_" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	private static int jpegs(File dir) {
		// File.list returns null when the directory is missing or cannot be read, which counts as
		// 0.
		String[] names = dir.list((d, name) -> name.endsWith(".jpg"));
		return names == null ? 0 : names.length;
	}

	private static byte[] storedBytes(String url) throws Exception {
		// Only the last path segment of the URL is used, resolved inside the server's files
		// directory.
		String name = url.substring(url.lastIndexOf('/') + 1);
		return Files.readAllBytes(server.filesDir().resolve(name));
	}

	private static Bitmap stored(String url) throws Exception {
		byte[] data = storedBytes(url);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static ContentStore.Post post(ContentStore store, String uid, String content) {
		// A post in category "1" with no pictures.
		return store.addPost(uid, "1", null, content, new ArrayList<String>(), 0, 0, "", null, null);
	}

	private static String lastAdviseOf(String userId) {
		// Keeps the message of the last matching advise in the list's order. Returns null when the
		// user has none.
		String message = null;
		for (Map<String, Object> advise : ProfileHandlers.of(server).advises()) {
			if (userId.equals(advise.get("user_id"))) {
				message = (String) advise.get("message");
			}
		}
		return message;
	}

	private static TextView footer(ListView list) {
		// The footer is the adapter's last position, and its first child is taken as the footer
		// text.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return (TextView) footer.getChildAt(0);
	}

	private static View headerWith(ListView list, int id) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// Only header positions are checked. Throws when no header has the view.
		for (int i = 0; i < adapter.getHeadersCount(); i++) {
			View header = adapter.getView(i, null, list);
			if (header.findViewById(id) != null) {
				return header;
			}
		}
		throw new AssertionError("no header with the view");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
