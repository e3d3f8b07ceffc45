/*
 * Robolectric tests drive MainActivity's friend-circle tab and the screens it opens: the hot grid,
 * the newest feed, the topic list, post details, categories, publishing and place search. Each
 * test first writes users, posts, likes and comments straight into the server's ContentStore and
 * Accounts. It then clicks through the UI and waits until both the store and the shown rows
 * reflect the change. The helpers do most of the plumbing: friend() builds MainActivity on tab 2
 * and records it in main, page() fetches a ViewPager page by index, and row() finds a list row by
 * the adapter item behind it. offline() makes requests fail by pointing the api.server property
 * elsewhere while a step runs. Tests that call next(main, ...) depend on friend() or feed() having
 * set main first.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cysanex.apiserver.Accounts;
import com.cysanex.apiserver.ContentStore;
import com.cysanex.adapter.ActionHotAdapter;
import com.cysanex.bean.Comment;
import com.cysanex.bean.R_ActionHotList.ActionHot;
import com.cysanex.bean.R_ActionTopicList.ActionTopic;
import com.cysanex.bean.R_DynamicCategory.DynamicCategory;
import com.cysanex.bean.R_DynamicNewestList;
import com.cysanex.bean.R_DynamicNewestList.Dynamic;
import com.cysanex.bean.S_DynamicNewestList;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.fragment.FriendFragment;
import com.cysanex.fragment.HotFragment;
import com.cysanex.fragment.NewestFragment;
import com.cysanex.fragment.TopicFragment;
import com.cysanex.model.BaseModel;
import com.cysanex.model.DynamicNewestListModel;
import com.cysanex.tangshanquan.CameraPictureActivity;
import com.cysanex.tangshanquan.DynamicCategoryActivity;
import com.cysanex.tangshanquan.DynamicDetailsActivity;
import com.cysanex.tangshanquan.DynamicPulishActivity;
import com.cysanex.tangshanquan.DynamicTypeActivity;
import com.cysanex.tangshanquan.DynamicTypeListActivity;
import com.cysanex.tangshanquan.LocationSearchActivity;
import com.cysanex.tangshanquan.MainActivity;
import com.cysanex.tangshanquan.MessageListActivity;
import com.cysanex.tangshanquan.PictureActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.MyDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication.Wrapper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18–J29: the friend circle (MainActivity tab 2, FriendFragment) against the API stand-in server. */
public class FriendCircleTest extends AppTestBase {

	/**
	 * Content-type key passed to every like and comment call on ContentStore when the target is a
	 * post rather than a comment.
	 */
	private static final int DYNAMIC = ContentStore.DYNAMIC;
	/**
	 * Reassigned on every friend() call, so it always refers to the MainActivity most recently
	 * built.
	 */
	private MainActivity main;

	// ---- one test per job ----

	@Test
	public void hotGridShowsTheMostLikedFirstLikesAndOpensTheDetails() throws Exception {
		// The logged-in id is kept so the store can later be checked for this user's like.
		String me = login("13900061802").id;
		String uid = user("13900061801").id;
		String second = post(uid, "1", null, "J18 第二", "/files/hot2.png");
		String first = post(uid, "1", null, "J18 第一", "/files/hot1.png");
		// With 300 likes against 299, the grid is expected to place "first" at adapter position 0
		// and "second" at position 1.
		likes(first, 300);
		likes(second, 299);
		RecyclerView grid = (RecyclerView) ((HotFragment) page(friend(), 0)).getView();
		waitFor(() -> grid.getAdapter().getItemCount() > 0);
		// RecyclerView only returns view holders for laid-out positions, so time is advanced
		// before findViewHolderForAdapterPosition is called.
		passTime(100);
		View top = grid.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("J18 第一", text(top, R.id.tv_info));
		assertEquals("300", text(top, R.id.tv_like));
		assertEquals("J18 第二", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.tv_info));
		// Liking as the logged-in user should move the count from 300 to 301. The test waits for
		// the store flag and then for the redrawn holder.
		top.findViewById(R.id.ll_like).performClick();
		waitFor(() -> store().liked(DYNAMIC, first, me));
		waitFor(() -> "301".equals(text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.tv_like)));

		top.performClick();
		// next(main, ...) works here because page(friend(), 0) above set main.
		DynamicDetailsActivity details = next(main, DynamicDetailsActivity.class);
		waitFor(() -> "J18 第一".equals(text(details, R.id.tv_content)));
	}

	@Test
	public void newestFeedShowsPostsNewestFirstAndLoadsOlderOnes() throws Exception {
		String uid = user("13900061901").id;
		// Posted in order 1 to 12, so post 12 is the newest.
		for (int i = 1; i <= 12; i++) {
			post(uid, "1", null, "J19 第" + i + "条");
		}
		ListView lv = feed();
		waitFor(() -> row(lv, content("J19 第12条")) != null);
		// The first Dynamic row in the adapter must be post 12. The following null check shows
		// post 2 is not on the first page yet.
		assertEquals("J19 第12条", text(row(lv, item -> item instanceof Dynamic), R.id.tv_content));
		assertNull(row(lv, content("J19 第2条")));

		// The footer tap loads the older page, which is where post 1 appears.
		footer(lv).performClick();
		waitFor(() -> row(lv, content("J19 第1条")) != null);
		// The author name comes from user(), which appends the last four digits of the mobile:
		// 13900061901 gives "1901".
		assertEquals("用户1901", text(row(lv, content("J19 第1条")), R.id.tv_user_name));
	}

	@Test
	public void bannerCountsOthersLikesAndCommentsOnMyPostsAndOpensTheMessages() throws Exception {
		String me = login("13900062001").id;
		String did = post(me, "1", null, "J20 我的动态");
		String other = user("13900062002").id;
		// Another user's like plus one comment on my post are two events, so the banner should
		// read "2条新消息".
		store().setLike(DYNAMIC, did, other, true);
		store().addComment(DYNAMIC, did, other, 0, null, "J20 评论", new ArrayList<String>());
		ListView lv = feed();
		// HeaderViewListAdapter lists header views before data rows, so position 1 is the second
		// header, taken here as the message banner.
		View banner = ((HeaderViewListAdapter) lv.getAdapter()).getView(1, null, lv);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("2条新消息", text(banner, R.id.tv_content));

		banner.performClick();
		next(main, MessageListActivity.class);
	}

	@Test
	public void likeAndUnlikeFromTheFeed() throws Exception {
		String me = login("13900062101").id;
		String did = post(user("13900062102").id, "1", null, "J21 点赞");
		ListView lv = feed();
		waitFor(() -> row(lv, content("J21 点赞")) != null);
		row(lv, content("J21 点赞")).findViewById(R.id.iv_like).performClick();
		waitFor(() -> store().liked(DYNAMIC, did, me) && "1".equals(text(row(lv, content("J21 点赞")), R.id.tv_like_count)));

		row(lv, content("J21 点赞")).findViewById(R.id.iv_like).performClick();
		waitFor(() -> !store().liked(DYNAMIC, did, me) && "0".equals(text(row(lv, content("J21 点赞")), R.id.tv_like_count)));
	}

	@Test
	public void commentAndReplyFromTheFeed() throws Exception {
		String me = login("13900062201").id;
		String other = user("13900062202").id;
		String did = post(other, "1", null, "J22 评论我");
		// The other user's seeded comment becomes inline comment 0, which is the reply target
		// later on.
		store().addComment(DYNAMIC, did, other, 0, null, "J22 先评", new ArrayList<String>());
		NewestFragment newest = page(friend(), 1);
		ListView lv = newest.getView().findViewById(R.id.lv_data);
		waitFor(() -> row(lv, content("J22 评论我")) != null);
		row(lv, content("J22 评论我")).findViewById(R.id.iv_comment).performClick();
		// send() asserts that the comment box is visible, so the iv_comment tap must have opened
		// it.
		send(newest.getView(), "J22 好看");
		waitFor(() -> store().comments(DYNAMIC, did).size() == 2);
		// The new comment is inline index 1 because the seeded one holds index 0. It is shown as
		// "name:content".
		waitFor(() -> "用户2201:J22 好看".equals(inlineComment(row(lv, content("J22 评论我")), 1)));

		((ViewGroup) row(lv, content("J22 评论我")).findViewById(R.id.lv_comment)).getChildAt(0).performClick();
		send(newest.getView(), "J22 同意");
		waitFor(() -> store().comments(DYNAMIC, did).size() == 3);
		// A reply is stored with atUid set to the replied-to author and root set to the id of the
		// top comment it hangs under.
		ContentStore.Comment reply = store().comments(DYNAMIC, did).get(2);
		assertEquals(other, reply.atUid);
		assertEquals(store().comments(DYNAMIC, did).get(0).id, reply.root);
		// A reply is shown as "replier回复target:content", here 用户2201 replying to 用户2202.
		waitFor(() -> "用户2201回复用户2202:J22 同意".equals(inlineComment(row(lv, content("J22 评论我")), 2)));
	}

	@Test
	public void deleteMyOwnPost() throws Exception {
		String me = login("13900062301").id;
		String did = post(me, "1", null, "J23 我的");
		ListView lv = feed();
		waitFor(() -> row(lv, content("J23 我的")) != null);
		row(lv, content("J23 我的")).findViewById(R.id.tv_delete).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		waitFor(() -> row(lv, content("J23 我的")) == null);
		// Removing the row alone is not enough; the store must no longer return the post.
		assertNull(store().post(did));
	}

	@Test
	public void topicTabListsTopicsAndOpensATopicsPosts() throws Exception {
		String uid = user("13900062401").id;
		// Only the first post carries topic id "3", so the topic's post list must show it and must
		// leave out the post with a null topic.
		post(uid, "2", "3", "J24 小吃", "/files/hot3.png");
		post(uid, "2", null, "J24 没有话题");
		FriendFragment friend = friend();
		// Tapping tv_topic switches the friend pager to its topic page, which page index 2
		// returns.
		friend.getView().findViewById(R.id.tv_topic).performClick();
		ListView lv = ((TopicFragment) page(friend, 2)).getView().findViewById(R.id.lv_data);
		Predicate<Object> snack = item -> item instanceof ActionTopic && "3".equals(((ActionTopic) item).id);
		waitFor(() -> row(lv, snack) != null);
		// The topic title is shown wrapped in # marks.
		assertEquals("#唐山小吃#", text(row(lv, snack), R.id.tv_title));

		row(lv, snack).performClick();
		// The topic tap launches DynamicTypeListActivity from main.
		DynamicTypeListActivity list = next(main, DynamicTypeListActivity.class);
		ListView posts = list.findViewById(R.id.lv_data);
		waitFor(() -> row(posts, content("J24 小吃")) != null);
		assertNull(row(posts, content("J24 没有话题")));
	}

	@Test
	public void aTopicPageThatFailedToLoadComesOnTheNextTry() throws Exception {
		// The seed topic list is changed in place, so the finally block removes exactly the added
		// entries for the tests that follow.
		List<Object> topics = server.seed().getJSONArray("topics");
		List<Object> added = new ArrayList<Object>();
		// Pads the list up to index 10. With, for example, 4 seed topics, i runs from 4 to 10 and
		// adds t4 to t10, giving 11 topics, so t10 can fall past the first page.
		for (int i = topics.size(); i <= 10; i++) {
			added.add(JSON.parseObject("{\"id\":\"t" + i + "\",\"cid\":\"9\",\"name\":\"J24 话题" + i + "\"}"));
		}
		topics.addAll(added);
		try {
			FriendFragment friend = friend();
			friend.getView().findViewById(R.id.tv_topic).performClick();
			ListView lv = ((TopicFragment) page(friend, 2)).getView().findViewById(R.id.lv_data);
			waitFor(() -> lv.getAdapter().getCount() > 10);
			TextView more = (TextView) footer(lv);
			// With requests failing, the load-more tap must end with the footer showing "加载更多"
			// again rather than staying in a loading state.
			offline(() -> {
				more.performClick();
				waitFor(() -> "加载更多".equals(more.getText().toString()));
			});
			// Back online, the same footer tap must fetch the page that failed, which brings in
			// t10.
			more.performClick();
			waitFor(() -> row(lv, item -> item instanceof ActionTopic && "t10".equals(((ActionTopic) item).id)) != null);
		} finally {
			topics.removeAll(added);
		}
	}

	@Test
	public void categoryButtonListsCategoriesAndOpensOneCategorysPosts() throws Exception {
		String uid = user("13900062501").id;
		post(uid, "2", null, "J25 美食");
		post(uid, "3", null, "J25 问答");
		// iv_topic_type opens the category list. That list is matched by DynamicCategory name, not
		// by id.
		friend().getView().findViewById(R.id.iv_topic_type).performClick();
		DynamicTypeActivity types = next(main, DynamicTypeActivity.class);
		ListView lv = types.findViewById(R.id.lv_data);
		Predicate<Object> food = item -> item instanceof DynamicCategory && "美食".equals(((DynamicCategory) item).name);
		waitFor(() -> row(lv, food) != null);

		row(lv, food).performClick();
		// The post list is started from the category screen, so the lookup uses types rather than
		// main.
		DynamicTypeListActivity list = next(types, DynamicTypeListActivity.class);
		assertEquals("美食", ((TextView) list.findViewById(R.id.txt_tab_title)).getText().toString());
		ListView posts = list.findViewById(R.id.lv_data);
		waitFor(() -> row(posts, content("J25 美食")) != null);
		// Only the post with the matching category id may appear; the other category's post must
		// not.
		assertNull(row(posts, content("J25 问答")));
	}

	@Test
	public void publishATopicPostWithPicturesAndPlaceThenTheFeedShowsIt() throws Exception {
		String me = login("13900062601").id;
		FriendFragment friend = friend();
		friend.getView().findViewById(R.id.tv_topic).performClick();
		// The publish button is tapped after switching to the topic tab, and it launches the
		// category picker from main.
		friend.getView().findViewById(R.id.iv_pulish_topic).performClick();
		DynamicCategoryActivity categories = next(main, DynamicCategoryActivity.class);
		// main's for-result launch is kept here so that RESULT_CANCELED can later be handed back
		// to main by hand.
		IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		AdapterView<?> grid = categories.findViewById(R.id.gv_data);
		// Waits for the three category cells, then advances time so the grid has laid-out children
		// for getChildAt.
		waitFor(() -> grid.getCount() == 3);
		passTime(100);
		// The first cell is expected to set cid "1", which the stored post is checked against
		// below.
		grid.getChildAt(0).performClick(); // 随手拍
		DynamicPulishActivity publish = next(categories, DynamicPulishActivity.class);
		TextView place = publish.findViewById(R.id.tv_location);
		ViewGroup tags = publish.findViewById(R.id.tcv_label);
		// Tags and the place are filled asynchronously. The place is expected at latitude 39.6309
		// and longitude 118.1802.
		waitFor(() -> tags.getChildCount() == 2 && place.getText().length() > 0);
		assertEquals("河北省唐山市路北区新华东道", place.getText().toString());
		// The second tag is expected to give tid "2" on the stored post.
		tags.getChildAt(1).performClick(); // 城市夜景

		pickPictures(publish, picture(Color.RED), picture(Color.BLUE));
		((EditText) publish.findViewById(R.id.et_pulish_action)).setText("J26 夜景两张");
		publish.findViewById(R.id.txt_operate).performClick();
		// A successful publish finishes the screen and shows a success toast.
		waitFor(publish::isFinishing);
		assertEquals("动态发布成功！", ShadowToast.getTextOfLatestToast());

		categories.onBackPressed();
		// Backs out of the category screen and returns its for-result call as cancelled, so the
		// friend fragment is reached again.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		ListView lv = ((NewestFragment) page(friend, 1)).getView().findViewById(R.id.lv_data);
		waitFor(() -> row(lv, content("J26 夜景两张")) != null);
		// row() scrolled the matching item to the top, so the first visible position holds the new
		// post, and its id leads to the stored record.
		Dynamic shown = (Dynamic) lv.getItemAtPosition(lv.getFirstVisiblePosition());
		ContentStore.Post stored = store().post(shown.id);
		assertEquals(me, stored.uid);
		assertEquals("1", stored.cid);
		assertEquals("2", stored.tid);
		assertEquals(2, stored.images.size());
		assertEquals("河北省唐山市路北区新华东道", stored.address);
		assertEquals(39.6309, stored.lat, 1e-6);
		assertEquals(118.1802, stored.log, 1e-6);
		assertEquals(2, ((AdapterView<?>) row(lv, content("J26 夜景两张")).findViewById(R.id.gv_content_img)).getCount());
	}

	@Test
	public void pickAPlaceBySearchingForThePost() throws Exception {
		login("13900062701");
		// type 0 is used here, unlike the type 1 picture-rule test below, and this post is
		// published without any picture.
		DynamicPulishActivity publish = open(DynamicPulishActivity.class,
				new Intent().putExtra("cid", "3").putExtra("cate_name", "问答").putExtra("type", 0));
		publish.findViewById(R.id.tv_location).performClick();
		LocationSearchActivity search = next(publish, LocationSearchActivity.class);
		// The for-result request is kept so the search screen's result can be delivered to the
		// publish screen explicitly.
		IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
		ListView lv = search.findViewById(R.id.lv_data);
		((EditText) search.findViewById(R.id.et_search)).setText("公园");
		// These rows are matched by their shown views because their adapter items are not used as
		// row data.
		Predicate<View> park = v -> "南湖公园".equals(text(v, R.id.tv_name));
		waitFor(() -> shownRow(lv, park) != null);
		assertEquals("唐山市路南区", text(shownRow(lv, park), R.id.tv_address));

		shownRow(lv, park).performClick();
		assertTrue(search.isFinishing());
		// Copies the finished search screen's result code and intent back into the publish screen.
		shadowOf(publish).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// The place text is the address followed by the name: "唐山市路南区" plus "南湖公园".
		assertEquals("唐山市路南区南湖公园", text(publish, R.id.tv_location));
		((EditText) publish.findViewById(R.id.et_pulish_action)).setText("J27 南湖见");
		publish.findViewById(R.id.txt_operate).performClick();
		waitFor(publish::isFinishing);
		// The post is read from the server's newest list rather than the UI, to check the stored
		// address and latitude.
		Dynamic posted = newest("J27 南湖见");
		assertEquals("唐山市路南区南湖公园", posted.address);
		assertEquals(39.6037, store().post(posted.id).lat, 1e-6);
	}

	@Test
	public void detailsShowThePostItsPicturesLikersAndComments() throws Exception {
		String author = user("13900062801").id;
		String did = post(author, "1", null, "J28 详情", "/files/hot1.png", "/files/hot2.png");
		store().setLike(DYNAMIC, did, user("13900062802").id, true);
		store().setLike(DYNAMIC, did, user("13900062803").id, true);
		// The first comment's id becomes the root of the author's reply, so that floor shows one
		// nested reply.
		long first = store().addComment(DYNAMIC, did, user("13900062802").id, 0, null, "J28 一楼", new ArrayList<String>()).id;
		store().addComment(DYNAMIC, did, author, first, null, "J28 谢谢", new ArrayList<String>());
		ListView feed = feed();
		waitFor(() -> row(feed, content("J28 详情")) != null);
		row(feed, content("J28 详情")).performClick();
		DynamicDetailsActivity details = next(main, DynamicDetailsActivity.class);

		waitFor(() -> "J28 详情".equals(text(details, R.id.tv_content)));
		assertEquals("用户2801", text(details, R.id.tv_user_name));
		assertEquals(2, ((AdapterView<?>) details.findViewById(R.id.gv_content_img)).getCount());
		// Two likers give two header cells and a like count of "2".
		assertEquals(2, ((AdapterView<?>) details.findViewById(R.id.gv_like_headers)).getCount());
		assertEquals("2", text(details, R.id.tv_like_hot));
		ListView comments = details.findViewById(R.id.lv_data);
		Predicate<Object> floor1 = item -> item instanceof Comment && "J28 一楼".equals(((Comment) item).content);
		waitFor(() -> row(comments, floor1) != null);
		assertEquals("用户2802", text(row(comments, floor1), R.id.tv_user_name));
		assertEquals(1, ((AdapterView<?>) row(comments, floor1).findViewById(R.id.lv_comment)).getCount());
	}

	@Test
	public void commentWithAPictureAndReplyFromTheDetails() throws Exception {
		String me = login("13900062901").id;
		String other = user("13900062902").id;
		String did = post(other, "1", null, "J29 详情评论");
		store().addComment(DYNAMIC, did, other, 0, null, "J29 一楼", new ArrayList<String>());
		DynamicDetailsActivity details = open(DynamicDetailsActivity.class, new Intent().putExtra("id", did));
		waitFor(() -> "J29 详情评论".equals(text(details, R.id.tv_content)));
		// Tapping ll_comment_hot opens the comment box that later holds the picture grid.
		details.findViewById(R.id.ll_comment_hot).performClick();
		View chat = details.findViewById(R.id.cll_comment);
		chat.findViewById(R.id.iv_picture).performClick();
		passTime(100);
		AdapterView<?> pictures = chat.findViewById(R.id.gv_picture);
		// The last cell of the picture grid is the add cell, and it starts CameraPictureActivity
		// for a result.
		pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.iv_img).performClick();
		IntentForResult camera = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(CameraPictureActivity.class.getName(), camera.intent.getComponent().getClassName());
		// Returns one generated green picture path, as the camera screen would.
		shadowOf(details).receiveResult(camera.intent, CameraPictureActivity.resultCode,
				new Intent().putStringArrayListExtra("path", new ArrayList<String>(Arrays.asList(picture(Color.GREEN)))));
		send(chat, "J29 带图评论");
		waitFor(() -> store().comments(DYNAMIC, did).size() == 2);
		// The second stored comment carries one image, and its row must show one picture cell.
		assertEquals(1, store().comments(DYNAMIC, did).get(1).images.size());
		ListView comments = details.findViewById(R.id.lv_data);
		Predicate<Object> mine = item -> item instanceof Comment && "J29 带图评论".equals(((Comment) item).content);
		waitFor(() -> row(comments, mine) != null);
		assertEquals(1, ((AdapterView<?>) row(comments, mine).findViewById(R.id.gv_content_img)).getCount());

		Predicate<Object> first = item -> item instanceof Comment && "J29 一楼".equals(((Comment) item).content);
		// The row's iv_comment_or_report button opens a popup, and its ll_comment entry makes the
		// first comment the reply target.
		row(comments, first).findViewById(R.id.iv_comment_or_report).performClick();
		latestPopup().getContentView().findViewById(R.id.ll_comment).performClick();
		send(chat, "J29 回复一楼");
		waitFor(() -> store().comments(DYNAMIC, did).size() == 3);
		assertEquals(other, store().comments(DYNAMIC, did).get(2).atUid);
		// The reply appears nested under the first comment, not as a new top-level row.
		waitFor(() -> ((AdapterView<?>) row(comments, first).findViewById(R.id.lv_comment)).getCount() == 1);
	}

	// ---- rules and error paths ----

	@Test
	public void onlyTheAuthorMayDeleteAPost() throws Exception {
		String me = login("13900063001").id;
		String other = user("13900063002").id;
		String did = post(other, "1", null, "J23 别人的");
		ListView lv = feed();
		waitFor(() -> row(lv, content("J23 别人的")) != null);
		// The delete control is hidden on a post written by someone else.
		assertEquals(View.GONE, row(lv, content("J23 别人的")).findViewById(R.id.tv_delete).getVisibility());

		// The delete request is sent directly, signed like the app's own calls. It is refused with
		// 403 whether the body uid is the logged-in non-author or the author, so the body uid
		// alone does not allow the delete.
		assertEquals(403, ret("/v1/Dynamic/DelDynamic.json", "did", did, "uid", me));
		assertEquals(403, ret("/v1/Dynamic/DelDynamic.json", "did", did, "uid", other));
		assertNotNull(store().post(did));
	}

	@Test
	public void aFailedLikeOnTheDetailsIsUndoneSoTheNextTapLikesAgain() throws Exception {
		String me = login("13900063101").id;
		String did = post(user("13900063102").id, "1", null, "J21 详情点赞");
		DynamicDetailsActivity details = open(DynamicDetailsActivity.class, new Intent().putExtra("id", did));
		waitFor(() -> "J21 详情点赞".equals(text(details, R.id.tv_content)));
		assertEquals("0", text(details, R.id.tv_like_hot));
		AdapterView<?> likers = details.findViewById(R.id.gv_like_headers);
		// The like is shown at once (one liker header) before any answer arrives. When the request
		// fails, the count goes back to "0".
		offline(() -> {
			details.findViewById(R.id.ll_like_hot).performClick();
			assertEquals(1, likers.getCount());
			waitFor(() -> "0".equals(text(details, R.id.tv_like_hot)));
		});
		// The liker header added for the failed like is removed as well.
		assertEquals(0, likers.getCount());

		// Because the failed like was undone, the next tap likes again rather than unliking.
		details.findViewById(R.id.ll_like_hot).performClick();
		waitFor(() -> store().liked(DYNAMIC, did, me) && "1".equals(text(details, R.id.tv_like_hot)));
	}

	@Test
	public void theMoreLikersButtonFollowsTheLikersNotThePictures() throws Exception {
		String uid = user("13900063201").id;
		String pictures = post(uid, "1", null, "八张图", "/files/hot1.png", "/files/hot2.png", "/files/hot3.png",
				"/files/hot1.png", "/files/hot2.png", "/files/hot3.png", "/files/hot1.png", "/files/hot2.png");
		// The first post has eight pictures but two likes. The second has one picture and eight
		// likes. The more button must follow the like count only.
		likes(pictures, 2);
		String liked = post(uid, "1", null, "八个赞", "/files/hot1.png");
		likes(liked, 8);
		DynamicDetailsActivity few = open(DynamicDetailsActivity.class, new Intent().putExtra("id", pictures));
		waitFor(() -> "2".equals(text(few, R.id.tv_like_hot)));
		assertEquals(View.GONE, few.findViewById(R.id.iv_more).getVisibility());

		DynamicDetailsActivity many = open(DynamicDetailsActivity.class, new Intent().putExtra("id", liked));
		waitFor(() -> "8".equals(text(many, R.id.tv_like_hot)));
		assertEquals(View.VISIBLE, many.findViewById(R.id.iv_more).getVisibility());
		many.findViewById(R.id.iv_more).performClick();
		// The more button passes the post's id to the activity it starts.
		assertEquals(liked, shadowOf(many).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void aFailedLikeInACategoryListShowsTheCountAgain() throws Exception {
		login("13900063301");
		post(user("13900063302").id, "3", null, "J25 赞失败");
		DynamicTypeListActivity list = open(DynamicTypeListActivity.class,
				new Intent().putExtra("cate_id", "3").putExtra("cate_name", "问答").putExtra("type", 0));
		ListView lv = list.findViewById(R.id.lv_data);
		waitFor(() -> row(lv, content("J25 赞失败")) != null);
		// The child index is kept so the same on-screen row is re-read after the forced layout.
		int index = lv.indexOfChild(row(lv, content("J25 赞失败")));
		offline(() -> {
			lv.getChildAt(index).findViewById(R.id.iv_like).performClick();
			// Forces a measure and layout while offline, so the optimistic count "1" is drawn
			// before the failure arrives.
			lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
			lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom()); // drawn before any answer
			assertEquals("1", text(lv.getChildAt(index), R.id.tv_like_count));
			// Advances 20 ms on each check until the failed like restores the count to "0".
			waitFor(() -> {
				passTime(20);
				return "0".equals(text(lv.getChildAt(index), R.id.tv_like_count));
			});
		});
	}

	@Test
	public void theFeedStopsListeningWhenItsScreenIsGone() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("currentItem", 2)).setup();
		passTime(100);
		assertTrue(listens(NewestFragment.OnReceiveBroad.class));
		// Taking the activity through pause, stop and destroy must unregister that receiver.
		controller.pause().stop().destroy();
		assertFalse(listens(NewestFragment.OnReceiveBroad.class));
	}

	@Test
	public void hotGridLoadsTheNextRankedPostsAfterTheTopOnes() throws Exception {
		String uid = user("13900063401").id;
		List<String> ranked = new ArrayList<String>();
		// Thirteen posts with 100 down to 88 likes rank in posting order. Post 12 has the fewest
		// likes and falls to the second page of 12.
		for (int i = 0; i < 13; i++) {
			String did = post(uid, "1", null, "J18 排名" + i, "/files/hot1.png");
			likes(did, 100 - i);
			ranked.add(did);
		}
		RecyclerView grid = (RecyclerView) ((HotFragment) page(friend(), 0)).getView();
		waitFor(() -> grid.getAdapter().getItemCount() == 12);
		passTime(100);
		// Scrolling far past the end triggers the next page.
		grid.scrollBy(0, 100000);
		waitFor(() -> grid.getAdapter().getItemCount() > 12);
		List<String> shown = new ArrayList<String>();
		List<String> mine = new ArrayList<String>();
		for (ActionHot h : ((ActionHotAdapter) grid.getAdapter()).getActionHots()) {
			shown.add(h.did);
			if (ranked.contains(h.did)) {
				mine.add(h.did);
			}
		}
		// Other posts may appear in the grid, so only this test's posts are checked for order. The
		// set comparison then checks that no post appears twice.
		assertEquals(ranked, mine);
		assertEquals(shown.size(), new HashSet<String>(shown).size());
	}

	@Test
	public void publishingNeedsTextAndATopicPostNeedsAPicture() throws Exception {
		login("13900063501");
		DynamicPulishActivity publish = open(DynamicPulishActivity.class,
				new Intent().putExtra("cid", "2").putExtra("cate_name", "美食").putExtra("type", 1));
		ViewGroup tags = publish.findViewById(R.id.tcv_label);
		waitFor(() -> tags.getChildCount() == 1);
		publish.findViewById(R.id.txt_operate).performClick();
		// With no text, the first check rejects the post with a toast.
		assertEquals("说点什么吧！", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_pulish_action)).setText("J26 没图");
		publish.findViewById(R.id.txt_operate).performClick();
		assertEquals("发布话题动态请插入图片！", ShadowToast.getTextOfLatestToast());
		// After both rejections, time is advanced to show the screen stays open.
		passTime(500);
		assertFalse(publish.isFinishing());
	}

	// ---- helpers ----

	private FriendFragment friend() {
		// Builds a fresh MainActivity on tab 2 each time and stores it in main. The fragment from
		// getItem(2) is used through its view, so that call must hand back the attached instance.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("currentItem", 2)).setup().get();
		ViewPager pager = main.findViewById(R.id.vp_main);
		FriendFragment friend = (FriendFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
		passTime(100);
		return friend;
	}

	/** The newest feed's list, from the app's start. */
	private ListView feed() {
		// Each call starts a new MainActivity through friend().
		return ((NewestFragment) page(friend(), 1)).getView().findViewById(R.id.lv_data);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(FriendFragment friend, int i) {
		ViewPager pager = friend.getView().findViewById(R.id.vp_friend);
		return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	private static ContentStore store() {
		return ContentStore.of(server);
	}

	private static Accounts.User user(String mobile) {
		// Returns an existing account for the mobile or creates one. The name is "用户" plus the
		// digits from index 7: 13900062801 gives "用户2801".
		Accounts.User u = server.accounts().findByMobile(mobile);
		return u != null ? u : server.accounts().create(mobile, "abc123", "用户" + mobile.substring(7), 1);
	}

	/**
	 * Posts with images get a 320 by 180 size, and posts without images get 0 by 0. The last three
	 * arguments are an empty string and two nulls. Returns the new post's id.
	 */
	private static String post(String uid, String cid, String tid, String content, String... images) {
		return store().addPost(uid, cid, tid, content, Arrays.asList(images),
				images.length == 0 ? 0 : 320, images.length == 0 ? 0 : 180, "", null, null).id;
	}

	/**
	 * Each like uses a distinct made-up uid, "fan" + did + "_" + i, so n likes count as n separate
	 * users.
	 */
	private static void likes(String did, int n) {
		for (int i = 0; i < n; i++) {
			store().setLike(DYNAMIC, did, "fan" + did + "_" + i, true);
		}
	}

	/**
	 * Matches only Dynamic items, so header positions and other item types never match.
	 */
	private static Predicate<Object> content(String text) {
		return item -> item instanceof Dynamic && text.equals(((Dynamic) item).content);
	}

	/** The row on screen showing the first item that matches, scrolled into view; null if none. */
	private static View row(ListView lv, Predicate<Object> match) {
		// Walks adapter positions, headers included. setSelection scrolls the match into view, and
		// after time passes the row sits at the child index equal to position minus the first
		// visible position.
		for (int i = 0; i < lv.getCount(); i++) {
			if (match.test(lv.getItemAtPosition(i))) {
				lv.setSelection(i);
				passTime(50);
				return lv.getChildAt(i - lv.getFirstVisiblePosition());
			}
		}
		return null;
	}

	/** A row on screen whose views match (for lists whose items are not their rows' data). */
	private static View shownRow(ListView lv, Predicate<View> match) {
		// Only rows already on screen are searched. Children without tv_name, such as headers and
		// footers, are skipped before the predicate runs.
		passTime(50);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i).findViewById(R.id.tv_name) != null && match.test(lv.getChildAt(i))) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** The text of a feed row's n-th inline comment. */
	private static String inlineComment(View row, int n) {
		ViewGroup comments = row.findViewById(R.id.lv_comment);
		// Returns null when the row has fewer than n+1 inline comments, which lets waitFor keep
		// polling.
		return n < comments.getChildCount() ? text(comments.getChildAt(n), R.id.tv_content) : null;
	}

	/** XListView's "load more" footer. */
	private static View footer(ListView lv) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		// The last adapter position is the footer, and its first child is the clickable load-more
		// view.
		return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, lv)).getChildAt(0);
	}

	/** Types into the comment box (ChatLinearLayout) under parent and sends. */
	private static void send(View parent, String text) {
		View chat = parent.findViewById(R.id.cll_comment);
		// Fails at once if the comment box was not opened by the preceding tap.
		assertEquals(View.VISIBLE, chat.getVisibility());
		((EditText) chat.findViewById(R.id.et_message)).setText(text);
		chat.findViewById(R.id.tv_send).performClick();
	}

	/** The newest post on the server's feed that has the text. */
	private static Dynamic newest(String text) throws Exception {
		Answer answer = new Answer();
		S_DynamicNewestList s = new S_DynamicNewestList();
		// FIREST asks for the first page of the newest list, which is then searched by content.
		s.direct = GlobalTools.FIREST;
		new DynamicNewestListModel(RuntimeEnvironment.getApplication(), s).requestServerInfo(answer);
		waitFor(answer::arrived);
		for (Dynamic d : ((R_DynamicNewestList) answer.success).data) {
			if (text.equals(d.content)) {
				return d;
			}
		}
		// Throws when no post with that text is on the first page.
		throw new AssertionError("no post " + text);
	}

	/**
	 * Lets offline() run lambdas that throw checked exceptions.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/** Runs the step with no server to answer (requests fail as on a lost network). */
	private static void offline(Step step) throws Exception {
		// The old property value is restored in finally, so an assertion failing inside the step
		// does not leave later tests offline.
		String serverUrl = System.getProperty("api.server");
		System.setProperty("api.server", "http://127.0.0.1:1");
		try {
			step.run();
		} finally {
			System.setProperty("api.server", serverUrl);
		}
	}

	private static boolean listens(Class<?> receiver) {
		// Returns true when any registered receiver on the application is an instance of the given
		// class.
		for (Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (receiver.isInstance(w.getBroadcastReceiver())) {
				return true;
			}
		}
		return false;
	}

	/** Adds pictures through the post's picture grid: the add cell, the album, and the album's answer (J69). */
	private static void pickPictures(DynamicPulishActivity publish, String... paths) {
		// Advances time so the grid is laid out, then taps the last cell, which is the add cell.
		// The album entry of the popup starts PictureActivity with a count of 9.
		passTime(100);
		AdapterView<?> grid = publish.findViewById(R.id.gv_img);
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_img).performClick();
		latestPopup().getContentView().findViewById(R.id.tv_album).performClick();
		IntentForResult album = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(PictureActivity.class.getName(), album.intent.getComponent().getClassName());
		assertEquals(9, album.intent.getIntExtra("count", 0));
		// Hands the paths back with PictureActivity's result code, as if chosen in the album.
		shadowOf(publish).receiveResult(album.intent, PictureActivity.resultCode,
				new Intent().putStringArrayListExtra("path", new ArrayList<String>(Arrays.asList(paths))));
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A small picture file, as the album would hand back. */
	private static String picture(int color) throws Exception {
		// Writes a 40 by 30 single-colour PNG into a new temp file in the app's cache directory
		// and returns its path.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Sends a request signed as the app's models sign it, and answers the server's ret. */
	private static int ret(String path, String... params) throws Exception {
		// The anonymous BaseModel has empty callbacks. It is used only for its request parameters,
		// signing and HTTP client.
		BaseModel model = new BaseModel() {
			@Override
			public void requestServerInfo(HttpReqCallBack callBack) {
			}

			@Override
			public void handlerSuccessResponse(ResponseInfo<String> result) {
			}

			@Override
			public void handlerFailResponse(HttpException error, String msg) {
			}
		};
		RequestParams p = model.getRequestParams(RuntimeEnvironment.getApplication(), HttpMethod.POST);
		// Parameters come in name/value pairs, so an odd count would read past the end of the
		// array.
		for (int i = 0; i < params.length; i += 2) {
			p.addBodyParameter(params[i], params[i + 1]);
		}
		// Signing runs after all body parameters are added, so the signature covers them.
		model.setSign(p, HttpMethod.POST, RuntimeEnvironment.getApplication());
		String[] body = new String[1];
		model.getHttpUtils().send(HttpMethod.POST, "http://api.example" + path, p, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				body[0] = info.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure is turned into ret -1, so it can never pass for a 403.
				body[0] = "{\"ret\":-1}";
			}
		});
		waitFor(() -> body[0] != null);
		return JSON.parseObject(body[0]).getIntValue("ret");
	}

	private static String text(Activity activity, int id) {
		// Searches the whole window through the decor view.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		// Returns null for a null parent or a missing view. A view that is not a TextView would
		// fail the cast.
		View v = parent == null ? null : parent.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}
}
