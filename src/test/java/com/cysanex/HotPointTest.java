/*
 * Robolectric tests drive the hot-point screens end to end against the shared server. Each test
 * seeds data through ContentStore or the server's accounts, opens an activity with open(), then
 * clicks views and uses waitFor until the UI or the store reaches the expected state. New screens
 * are followed with next(). Popup contents are found through the shadow window manager, and device
 * pictures come from a fake MediaStore provider that album() registers. Tests that force a network
 * failure point the api.server property at a port with no listener and restore it in finally, so
 * the steps and tests after them reach the server again.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.adapter.HotPointAdapter;
import com.cysanex.adapter.ImageAdapter;
import com.cysanex.apiserver.ContentStore;
import com.cysanex.bean.Person;
import com.cysanex.bean.R_HotPointList;
import com.cysanex.bean.UserInfo;
import com.cysanex.fragment.HotPointFragment;
import com.cysanex.service.JPushReceiver;
import com.cysanex.tangshanquan.CameraPictureActivity;
import com.cysanex.tangshanquan.DynamicDetailsActivity;
import com.cysanex.tangshanquan.DynamicPulishActivity;
import com.cysanex.tangshanquan.HotPointDetailsActivity;
import com.cysanex.tangshanquan.ImagePagerActivity;
import com.cysanex.tangshanquan.LikeListActivity;
import com.cysanex.tangshanquan.MainActivity;
import com.cysanex.tangshanquan.PictureActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.tangshanquan.ReportFinishActivity;
import com.cysanex.tangshanquan.ReportNoticeActivity;
import com.cysanex.tangshanquan.ReportReasonActivity;
import com.cysanex.utils.ConstantTools;
import com.cysanex.utils.ShareUtil;
import com.cysanex.view.ChatLinearLayout;
import com.cysanex.view.MyDialog;
import com.cysanex.view.XListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** 热点：J09 列表，J10 推送角标，J11 详情，J12 点赞，J13 评论和回复（J69 选图），J14 分享，J15 点赞人，J16 举报，J17 举报须知，J30 看大图。 */
public class HotPointTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The store is bound to the shared server. Tests seed articles, likes, comments and posts
	 * through it, then read stored likes, comments and reports back to check what the app sent.
	 */
	private final ContentStore store = ContentStore.of(server);

	// ---- J09 / J10 ----

	@Test
	public void hotPointTabShowsTheNewestAndARowOpensItsArticle() throws Exception {
		// The article is published before the activity opens, so the first list load already
		// contains it.
		String id = store.publishHotPoint("环城绿道全线贯通", "环城绿道今日全线贯通。");
		// currentItem 0 selects the hot-point page of the main pager, which is the same index
		// hotPointFragment() reads.
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 0));
		XListView list = hotPointFragment(main).getView().findViewById(R.id.lv_data);
		// row() keeps advancing time until a visible row holds the title, so the test needs no
		// separate wait for loading.
		View row = row(list, "环城绿道全线贯通");
		assertEquals("环城绿道今日全线贯通。", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

		row.performClick();
		// The click must start the details activity with the published id in its point_id extra.
		HotPointDetailsActivity detail = next(main, HotPointDetailsActivity.class);
		assertEquals(id, detail.getIntent().getStringExtra("point_id"));
	}

	@Test
	public void pullingDownLoadsTheOlderHotPointsAboveTheList() throws Exception {
		// The ten new items fill the first page. The list holds exactly ten, with the last one
		// published at index 9, so rows run from oldest at the top to newest at the bottom.
		for (int i = 1; i <= 10; i++) {
			store.publishHotPoint("第" + i + "期城事速递", "城事速递。");
		}
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 0));
		XListView list = hotPointFragment(main).getView().findViewById(R.id.lv_data);
		waitFor(() -> hotPoints(list).size() == 10);
		assertEquals("第10期城事速递", hotPoints(list).get(9).title);

		// The pull gesture is made from the first row, and 50 ms pass first so the selection is
		// laid out before the touch events arrive.
		list.setSelection(0); // 先滑到顶部
		passTime(50);
		pull(list);
		// Older items must be merged above the page. The earliest seeded article ends at index 0,
		// the newest stays last, and the loop checks that publish_time never decreases down the
		// list.
		waitFor(() -> hotPoints(list).size() > 10);
		List<R_HotPointList.HotPoint> shown = hotPoints(list);
		assertEquals("南湖公园春季花展开幕", shown.get(0).title); // 最早的一条在最上面
		assertEquals("第10期城事速递", shown.get(shown.size() - 1).title);
		for (int i = 1; i < shown.size(); i++) {
			assertTrue(shown.get(i - 1).publish_time <= shown.get(i).publish_time);
		}
	}

	@Test
	public void pushRaisesTheHotPointBadgeByTheNewCount() throws Exception {
		// The cached badge count starts at 1. Two items are published after the first load and
		// before the push arrives, so the badge should read 1 + 2 = 3.
		ConstantTools.putAcaCheConfig_Int(app, "point_message_count", 1);
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
		XListView list = hotPointFragment(main).getView().findViewById(R.id.lv_data);
		waitFor(() -> !hotPoints(list).isEmpty());
		store.publishHotPoint("地铁一号线开工", "地铁一号线今日开工。");
		store.publishHotPoint("新图书馆开馆", "新图书馆今日开馆。");

		// The push carries type 7 in its extras JSON. The receiver's onReceive is called directly
		// instead of sending a broadcast.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":7}");
		new JPushReceiver().onReceive(app, push);

		TextView badge = main.findViewById(R.id.rl_hot_point).findViewById(R.id.tv_point_message_count);
		waitFor(() -> "3".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The push must also make the list fetch again, so the item published last becomes the
		// last row.
		waitFor(() -> "新图书馆开馆".equals(last(hotPoints(list)).title));
	}

	@Test
	public void theHotPointsListenForPushOnceWhenTheirViewIsMadeAgain() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 0));
		HotPointFragment hot = hotPointFragment(main);
		// Detaching and then attaching destroys the fragment's view and creates it again.
		// commitNow runs each transaction at once, so the receiver count below sees the result.
		main.getSupportFragmentManager().beginTransaction().detach(hot).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(hot).commitNow();
		int listening = 0;
		// Every registered receiver of the fragment's push-receiver class is counted. Exactly one
		// means that creating the view again did not register a second listener.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			listening += w.getBroadcastReceiver() instanceof HotPointFragment.OnJPushReceiveBroad ? 1 : 0;
		}
		assertEquals(1, listening);
	}

	// ---- J11 / J12 ----

	@Test
	public void articleShowsItsBodyLikersAndComments() throws Exception {
		String liker = server.accounts().create("13900050111", "abc123", "花友甲", 1).id;
		String writer = server.accounts().create("13900050112", "abc123", "花友乙", 2).id;
		// One user likes article 4 and the other writes a top-level comment (parent 0). The liker
		// then replies with parent c.id, which must show as a reply line inside that comment's
		// row.
		store.setLike(ContentStore.HOT_POINT, "4", liker, true);
		ContentStore.Comment c = store.addComment(ContentStore.HOT_POINT, "4", writer, 0, null, "周末终于能去看书了", Arrays.asList());
		store.addComment(ContentStore.HOT_POINT, "4", liker, c.id, null, "同去", Arrays.asList());

		HotPointDetailsActivity detail = details("4");
		// The article header is taken at child index 1, the same index details() waits on.
		View header = ((ListView) detail.findViewById(R.id.lv_data)).getChildAt(1);
		assertEquals("图书馆延长周末开放时间", text(header, R.id.tv_title));
		// The body is loaded with loadDataWithBaseURL, so the shadow's last loaded data holds the
		// article text.
		assertTrue(shadowOf((WebView) header.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data
				.contains("市图书馆周末开放时间延长至晚九点"));
		GridView likers = header.findViewById(R.id.ntgv_header);
		// The liker grid fills asynchronously. One like gives one cell.
		waitFor(() -> likers.getAdapter().getCount() == 1);
		// The like count in the header and the count in the bottom bar must agree.
		assertEquals(text(header, R.id.tv_like_count), text(detail.findViewById(R.id.ll_like_comment), R.id.tv_like_hot));

		View row = row(detail.findViewById(R.id.lv_data), "周末终于能去看书了");
		assertEquals("花友乙", text(row, R.id.tv_user_name));
		assertNotNull(find(row, "花友甲回复花友乙:同去"));
	}

	@Test
	public void likeAndUnlikeChangeTheCountAndIconAndLoggedOutAsksToLogIn() throws Exception {
		// When no one is logged in, tapping like shows a MyDialog instead of liking.
		HotPointDetailsActivity guest = details("2");
		guest.findViewById(R.id.ll_like_hot).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyDialog && dialog.isShowing());
		dialog.dismiss();

		UserInfo me = login("13900050121");
		HotPointDetailsActivity detail = details("2");
		TextView count = detail.findViewById(R.id.tv_like_hot);
		// The count rises as soon as the tap lands, before the server confirms it, and the
		// text_blue colour marks the liked state. The store check afterwards waits for the request
		// itself.
		int before = Integer.parseInt(count.getText().toString());
		detail.findViewById(R.id.ll_like_hot).performClick();
		assertEquals("" + (before + 1), count.getText().toString());
		assertEquals(detail.getResources().getColor(R.color.text_blue), count.getCurrentTextColor());
		waitFor(() -> store.liked(ContentStore.HOT_POINT, "2", me.id));

		// Opening the page again must read the liked state from the server. The same tap then
		// unlikes, returning the count to before and the colour to text_meta.
		HotPointDetailsActivity again = details("2"); // 再打开时是自己赞过的样子，这次点是取消
		TextView againCount = again.findViewById(R.id.tv_like_hot);
		assertEquals("" + (before + 1), againCount.getText().toString());
		assertEquals(again.getResources().getColor(R.color.text_blue), againCount.getCurrentTextColor());
		again.findViewById(R.id.ll_like_hot).performClick();
		assertEquals("" + before, againCount.getText().toString());
		assertEquals(again.getResources().getColor(R.color.text_meta), againCount.getCurrentTextColor());
		waitFor(() -> !store.liked(ContentStore.HOT_POINT, "2", me.id));
	}

	@Test
	public void aLikeThatFailsIsRolledBackAndTheNextTapLikesAgain() throws Exception {
		UserInfo me = login("13900050122");
		HotPointDetailsActivity detail = details("2");
		TextView count = detail.findViewById(R.id.tv_like_hot);
		String before = count.getText().toString();
		// The like is sent while the server cannot be reached. The count must fall back to its old
		// text and the colour to text_meta. After the property is restored, the next tap must like
		// again, which shows the failed attempt did not leave the page in the liked state.
		String serverUrl = System.getProperty("api.server");
		System.setProperty("api.server", "http://127.0.0.1:1"); // 连不上
		try {
			detail.findViewById(R.id.ll_like_hot).performClick();
			waitFor(() -> before.equals(count.getText().toString()));
			assertEquals(detail.getResources().getColor(R.color.text_meta), count.getCurrentTextColor());
		} finally {
			System.setProperty("api.server", serverUrl);
		}
		detail.findViewById(R.id.ll_like_hot).performClick();
		waitFor(() -> store.liked(ContentStore.HOT_POINT, "2", me.id));
	}

	// ---- J13 / J69 / J30 ----

	@Test
	public void commentWithPicturesAndAReplyAppearUnderTheArticle() throws Exception {
		UserInfo me = login("13900050131");
		// The album holds two device pictures. The picker adds a camera cell in front of them,
		// which is why its grid counts 3.
		album(server.filesDir().resolve("hot2.png").toString(), server.filesDir().resolve("hot3.png").toString());
		HotPointDetailsActivity detail = details("5");
		detail.findViewById(R.id.ll_comment_hot).performClick();
		View bar = detail.findViewById(R.id.cll_comment);
		bar.findViewById(R.id.iv_picture).performClick();
		GridView pictures = bar.findViewById(R.id.gv_picture);
		// Time passes so the picture grid lays out its children before getChildAt(0), the add
		// cell, is clicked.
		passTime(50);
		pictures.getChildAt(0).findViewById(R.id.iv_img).performClick();

		CameraPictureActivity picker = next(detail, CameraPictureActivity.class);
		GridView albumGrid = picker.findViewById(R.id.gv_album);
		assertEquals(3, albumGrid.getAdapter().getCount()); // 相机 + 两张图
		// Cells 1 and 2 are the two pictures, because cell 0 is the camera.
		albumGrid.getChildAt(1).findViewById(R.id.iv_frist_image).performClick();
		albumGrid.getChildAt(2).findViewById(R.id.iv_frist_image).performClick();
		picker.findViewById(R.id.txt_operate).performClick();
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver activity results by itself, so the picker's result is
		// handed to the details screen here.
		shadowOf(detail).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Two chosen pictures plus the add cell make 3.
		assertEquals(3, pictures.getAdapter().getCount());

		((EditText) bar.findViewById(R.id.et_message)).setText("花展真美");
		bar.findViewById(R.id.tv_send).performClick();
		View row = row(detail.findViewById(R.id.lv_data), "花展真美");
		// The sent comment's row must show both pictures, and the store must record them under
		// this user.
		waitFor(() -> ((GridView) row.findViewById(R.id.gv_content_img)).getAdapter().getCount() == 2);
		ContentStore.Comment stored = last(store.comments(ContentStore.HOT_POINT, "5"));
		assertEquals(me.id, stored.uid);
		assertEquals(2, stored.images.size());

		// The row's menu opens a popup whose comment entry switches the bar to reply mode, where
		// the picture button is hidden.
		row.findViewById(R.id.iv_comment_or_report).performClick();
		popup(R.id.ll_comment).performClick();
		assertEquals(View.GONE, bar.findViewById(R.id.iv_picture).getVisibility()); // 回复只能带表情
		((EditText) bar.findViewById(R.id.et_message)).setText("下周还去");
		bar.findViewById(R.id.tv_send).performClick();
		String nick = me.nickname;
		// Replying to one's own comment shows the nickname on both sides of the reply marker. The
		// stored reply's root must be the comment's id.
		row(detail.findViewById(R.id.lv_data), nick + "回复" + nick + ":下周还去");
		assertEquals(stored.id, last(store.comments(ContentStore.HOT_POINT, "5")).root);
	}

	@Test
	public void pictureSheetsAlbumReturnsThePicturesChosenThere() throws Exception {
		login("13900050691");
		String[] paths = { server.filesDir().resolve("hot1.png").toString(), server.filesDir().resolve("hot2.png").toString(),
				server.filesDir().resolve("hot3.png").toString() };
		album(paths);
		DynamicPulishActivity publish = open(DynamicPulishActivity.class, new Intent(app, DynamicPulishActivity.class)
				.putExtra("cid", "1").putExtra("cate_name", "随手拍").putExtra("type", 0));
		GridView grid = publish.findViewById(R.id.gv_img);
		passTime(50);
		// The add cell of the publish grid opens the picture sheet popup, and its album entry
		// starts PictureActivity.
		grid.getChildAt(0).findViewById(R.id.iv_img).performClick();
		popup(R.id.tv_album).performClick();

		PictureActivity picker = next(publish, PictureActivity.class);
		GridView albumGrid = picker.findViewById(R.id.gv_album);
		passTime(50);
		// This picker has no camera cell, so its three children are exactly the three album
		// pictures.
		assertEquals(3, albumGrid.getChildCount());
		albumGrid.getChildAt(0).findViewById(R.id.iv_frist_image).performClick();
		albumGrid.getChildAt(2).findViewById(R.id.iv_frist_image).performClick();
		picker.findViewById(R.id.tv_finish).performClick();
		shadowOf(publish).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		ImageAdapter images = (ImageAdapter) grid.getAdapter();
		// Only the first and third paths are kept, in the order they were picked.
		assertEquals(Arrays.asList(paths[0], paths[2]), images.getImages());
		passTime(50);
		// Two images plus the add button make three grid children.
		assertEquals(3, grid.getChildCount()); // 两张图和添加按钮
	}

	@Test
	public void scrolledCommentRowsNameTheCommentTheyReplyTo() throws Exception {
		String id = store.publishHotPoint("河头老街灯会", "河头老街灯会今晚开始。");
		String replier = server.accounts().create("13900050133", "abc123", "回复者", 1).id;
		// Each of the eight top-level comments gets one reply from the same user, so every row
		// carries a reply line that names a different comment writer.
		for (int i = 1; i <= 8; i++) {
			String writer = server.accounts().create("1390005014" + i, "abc123", "楼主" + i, 1).id;
			ContentStore.Comment c = store.addComment(ContentStore.HOT_POINT, id, writer, 0, null, "第" + i + "楼评论", Arrays.asList());
			store.addComment(ContentStore.HOT_POINT, id, replier, c.id, null, "赞同" + i, Arrays.asList());
		}
		HotPointDetailsActivity detail = details(id);
		ListView list = detail.findViewById(R.id.lv_data);
		row(list, "第1楼评论");
		// Twenty scrolls of 150 px move the list far enough that rows leave the screen and their
		// views are reused for lower comments.
		for (int i = 0; i < 20; i++) { // 往下滑，滑出去的行被拿来显示下面的评论
			list.scrollListBy(150);
			passTime(20);
		}
		View last = row(list, "第8楼评论");
		// The reused last row must name its own comment's writer, not the writer from the row the
		// view showed before.
		assertNotNull(find(last, "回复者回复楼主8:赞同8"));
	}

	@Test
	public void recycledPictureCellsShowWhatTheirPositionHolds() throws Exception {
		login("13900050134");
		HotPointDetailsActivity detail = details("5");
		detail.findViewById(R.id.ll_comment_hot).performClick();
		ChatLinearLayout bar = detail.findViewById(R.id.cll_comment);
		GridView pictures = bar.findViewById(R.id.gv_picture);
		String img = server.filesDir().resolve("hot1.png").toString();
		// Five pictures fill the bar's grid. Position 5 is then the add cell, and its image view
		// is hidden.
		bar.addImages(Arrays.asList(img, img, img, img, img)); // 满 5 张，添加按钮藏起来
		ImageAdapter adapter = (ImageAdapter) pictures.getAdapter();
		View fullAdd = adapter.getView(5, null, pictures);
		assertEquals(View.GONE, fullAdd.findViewById(R.id.iv_img).getVisibility());
		adapter.deleteImage(0);
		// After one picture is deleted, the old add-cell view is reused for position 0. It must
		// show its image again, so getView has to reset visibility on a reused view.
		View image = adapter.getView(0, fullAdd, pictures); // 回收的格子显示一张图
		assertEquals(View.VISIBLE, image.findViewById(R.id.iv_img).getVisibility());

		// 相册里相机格和图片格是两种布局，不能互相回收
		album(img, img);
		// The count extra is 5. With two album pictures, position 0 is the camera cell and
		// position 1 is a picture, and their view types must differ.
		CameraPictureActivity picker = open(CameraPictureActivity.class, new Intent(app, CameraPictureActivity.class).putExtra("count", 5));
		ListAdapter cells = ((GridView) picker.findViewById(R.id.gv_album)).getAdapter();
		assertTrue(cells.getViewTypeCount() >= 2);
		assertTrue(cells.getItemViewType(0) != cells.getItemViewType(1));
	}

	@Test
	public void aCommentThatCannotBeSentSaysSo() throws Exception {
		UserInfo me = login("13900050135");
		// A post is made in category "1" with no pictures, and its details screen is waited on
		// until the content shows.
		ContentStore.Post post = store.addPost(me.id, "1", null, "南湖边的晚霞", Arrays.asList(), 0, 0, "", null, null);
		DynamicDetailsActivity detail = open(DynamicDetailsActivity.class, new Intent(app, DynamicDetailsActivity.class).putExtra("id", post.id));
		waitFor(() -> find(detail.getWindow().getDecorView(), "南湖边的晚霞") != null);
		detail.findViewById(R.id.ll_comment_hot).performClick();
		ChatLinearLayout bar = detail.findViewById(R.id.cll_comment);
		((EditText) bar.findViewById(R.id.et_message)).setText("真好看");
		String serverUrl = System.getProperty("api.server");
		System.setProperty("api.server", "http://127.0.0.1:1"); // 连不上
		try {
			bar.findViewById(R.id.tv_send).performClick();
			// The failed send must end with the expected toast text. The property is restored
			// whether or not that toast appears in time.
			waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("api.server", serverUrl);
		}
	}

	@Test
	public void aCommentsPicturesOpenFullScreen() throws Exception {
		String writer = server.accounts().create("13900050301", "abc123", "摄影爱好者", 1).id;
		// Both image paths are relative to the server, and the pager's URL list must end with the
		// second one.
		store.addComment(ContentStore.HOT_POINT, "3", writer, 0, null, "拍了两张",
				Arrays.asList("/files/hot1.png", "/files/hot2.png"));
		HotPointDetailsActivity detail = details("3");
		View row = row(detail.findViewById(R.id.lv_data), "拍了两张");
		GridView images = row.findViewById(R.id.gv_content_img);
		waitFor(() -> images.getChildCount() == 2);
		// Tapping the second thumbnail opens the pager on that image, so the indicator reads 2/2.
		images.getChildAt(1).performClick();

		ImagePagerActivity pager = next(detail, ImagePagerActivity.class);
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.vp_image)).getAdapter().getCount());
		assertEquals("2/2", text(pager.getWindow().getDecorView(), R.id.tv_indicator));
		assertTrue(pager.getIntent().getStringArrayListExtra("image_urls").get(1).endsWith("/files/hot2.png"));
	}

	// ---- J14 / J15 ----

	@Test
	public void shareHandsTheArticleToUmengAndCopyLinkFillsTheClipboard() throws Exception {
		HotPointDetailsActivity detail = details("1");
		// The share entity is taken before the tap so that exactly one new share can be counted.
		SocializeEntity umeng = UMServiceFactory.getUMSocialService(ShareUtil.DESCRIPTOR).getEntity();
		int shares = umeng.shareCount;
		detail.findViewById(R.id.img_operate).performClick();
		((GridView) popup(R.id.gv_share)).getChildAt(0).performClick();
		waitFor(() -> umeng.shareCount == shares + 1);
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, umeng.lastPlatform);
		assertEquals("南湖公园春季花展开幕", umeng.lastContent.getTitle());
		assertTrue(umeng.lastContent.getShareContent().startsWith("南湖公园春季花展今日开幕"));
		assertTrue(umeng.lastContent.getShareImage().toUrl().endsWith("/files/hot1.png"));
		String url = umeng.lastContent.getTargetUrl();
		assertTrue(url.endsWith("/pages/hotpoint/1.html"));

		detail.findViewById(R.id.img_operate).performClick();
		((GridView) popup(R.id.gv_share)).getChildAt(5).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getText().toString());
		assertEquals("分享链接已经复制到粘贴板！", ShadowToast.getTextOfLatestToast());
		assertTrue(get(url).contains("南湖公园春季花展开幕"));
	}

	@Test
	public void likersListShowsEveryoneWhoLikedNewestFirst() throws Exception {
		String newest = null;
		// Eight users like article 1, one after another. The last one created is the newest liker.
		for (int i = 1; i <= 8; i++) {
			newest = server.accounts().create("1390005015" + i, "abc123", "赞友" + i, 1).id;
			store.setLike(ContentStore.HOT_POINT, "1", newest, true);
		}
		HotPointDetailsActivity detail = details("1");
		View more = detail.findViewById(R.id.iv_more);
		// The more icon becomes visible once the likers exceed the seven shown in the header.
		waitFor(() -> more.getVisibility() == View.VISIBLE); // 超过 7 人才有“更多”
		detail.findViewById(R.id.ll_header).performClick();

		LikeListActivity likes = next(detail, LikeListActivity.class);
		ListView list = likes.findViewById(R.id.lv_data);
		// The list's adapter count includes two extra rows, so eight likers give 10. Item 1 is the
		// first data row and must be the newest liker.
		waitFor(() -> list.getAdapter().getCount() - 2 == 8);
		row(list, "赞友8");
		assertEquals("赞友8", ((Person) list.getAdapter().getItem(1)).nickname);
	}

	// ---- J16 / J17 ----

	@Test
	public void reportingACommentSendsItsIdAndEndsOnTheThanksScreen() throws Exception {
		String writer = server.accounts().create("13900050161", "abc123", "路人丙", 1).id;
		// The comment is written by another user and reported by the logged-in one.
		ContentStore.Comment c = store.addComment(ContentStore.HOT_POINT, "3", writer, 0, null, "加微信领红包", Arrays.asList());
		UserInfo me = login("13900050162");
		HotPointDetailsActivity detail = details("3");
		row(detail.findViewById(R.id.lv_data), "加微信领红包").findViewById(R.id.iv_comment_or_report).performClick();
		popup(R.id.ll_report).performClick();

		ReportReasonActivity report = next(detail, ReportReasonActivity.class);
		// The report screen receives the comment's id as its oid extra.
		assertEquals(String.valueOf(c.id), report.getIntent().getStringExtra("oid"));
		ListView reasons = report.findViewById(R.id.lv_data);
		View ad = row(reasons, "广告骚扰");
		// The reason is picked with performItemClick on the row's own position, which runs the
		// list's item click listener.
		reasons.performItemClick(ad, reasons.getPositionForView(ad), 0);
		report.findViewById(R.id.tv_submit).performClick();

		next(report, ReportFinishActivity.class);
		// The store must hold the value this reason maps to for this user, type "1" and this
		// comment. The reason screen finishes after the thanks screen starts.
		assertEquals("2", store.reportOf(me.id, "1", String.valueOf(c.id)));
		assertTrue(report.isFinishing());
	}

	@Test
	public void reportNoticeOpensTheRulesArticle() throws Exception {
		login("13900050171");
		// The reason screen is opened directly with fixed oid and type extras. Only the notice
		// link is exercised.
		ReportReasonActivity report = open(ReportReasonActivity.class,
				new Intent(app, ReportReasonActivity.class).putExtra("oid", "1").putExtra("type", "1"));
		report.findViewById(R.id.tv_report_notice).performClick();
		ReportNoticeActivity notice = next(report, ReportNoticeActivity.class);
		WebView page = notice.findViewById(R.id.wv_report_notice);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		String url = shadowOf(page).getLastLoadedUrl();
		// The rules page must be loaded from the configured server, and its HTML must contain the
		// rules title.
		assertTrue(url, url.startsWith(System.getProperty("api.server")));
		assertTrue(get(url).contains("举报须知"));
	}

	// ---- 帮助方法 ----

	private static HotPointFragment hotPointFragment(MainActivity main) {
		ViewPager pager = main.findViewById(R.id.vp_main);
		// Index 0 of the main pager's adapter is the hot-point fragment.
		return (HotPointFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
	}

	private static List<R_HotPointList.HotPoint> hotPoints(ListView list) {
		// XListView wraps its adapter in a HeaderViewListAdapter for its header and footer, so the
		// wrapped HotPointAdapter is unwrapped to read the list data.
		return ((HotPointAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getHotPoints();
	}

	/**
	 * The details screen is opened by point_id and is returned only once the header at child 1
	 * shows a non-empty title. passTime inside the condition lets the load finish between checks.
	 */
	private HotPointDetailsActivity details(String id) throws Exception {
		HotPointDetailsActivity detail = open(HotPointDetailsActivity.class,
				new Intent(app, HotPointDetailsActivity.class).putExtra("point_id", id));
		ListView list = detail.findViewById(R.id.lv_data);
		waitFor(() -> {
			passTime(20);
			View header = list.getChildAt(1);
			return header != null && header.findViewById(R.id.tv_title) != null && header.isShown()
					&& !text(header, R.id.tv_title).isEmpty();
		});
		return detail;
	}

	/** 等列表里出现含有 text 的一行并返回它 */
	private static View row(ListView list, String text) throws Exception {
		// A one-element array holds the match because the lambda can only capture an effectively
		// final local. The scan stops at the first child that contains the text.
		View[] found = new View[1];
		waitFor(() -> {
			passTime(20);
			for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
				if (find(list.getChildAt(i), text) != null) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Depth-first search for the first visible TextView whose text contains the given text. Hidden
	 * views are skipped, so text in a view that is not shown does not count. Returns null when
	 * nothing matches.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView t = find(((ViewGroup) view).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** 弹出窗口（PopupWindow）里的视图 */
	private View popup(int id) {
		// Popup windows are added to the window manager, not to the activity's views. The views
		// are searched from the last added, so the newest popup wins, and the shown check skips
		// dismissed ones. Throws with the resource's entry name when no popup has the view.
		passTime(20);
		WindowManagerImpl wm = (WindowManagerImpl) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = windows.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no popup shows " + app.getResources().getResourceEntryName(id));
	}

	/** 手指在列表顶部往下拉后松开 */
	private static void pull(ListView list) {
		// The finger goes down at y 50, moves to y 300 after 50 ms and lifts after 100 ms: a 250
		// px downward drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** 本机相册（MediaStore）里的图片 */
	private static void album(String... paths) {
		// A provider is registered under the MediaStore authority. Each query ignores its URI,
		// projection, selection and order and returns one DATA row per path. The other methods do
		// nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				for (String p : paths) {
					cursor.addRow(new Object[] { p });
				}
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	private static String get(String url) throws Exception {
		// Reads the whole response body as UTF-8. The stream is closed by try-with-resources.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static <T> T last(List<T> list) {
		// Throws IndexOutOfBoundsException on an empty list.
		return list.get(list.size() - 1);
	}
}
