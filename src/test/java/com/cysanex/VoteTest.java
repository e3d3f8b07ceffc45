/*
 * Exercises the vote contest screens end to end under Robolectric against the test server: opening
 * the contest from the actions tab, the newest and ranking grids, search, voting with its confirm
 * and share popups, a player's page, and entering through the form with an SMS code and photos.
 * Players are entered directly through ActionVoteJoinModel by enter(), while the screen path runs
 * openContest, then grid and cell, then openPlayer. The helpers find views by the text they show,
 * look for popups among the window manager's views newest first, and wait with waitFor wherever a
 * screen fills from a server answer. sharedPlayer is static, so one entry serves several tests and
 * keeps the votes they add.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cysanex.adapter.ActionVoteLookAdapter;
import com.cysanex.apiserver.ApiServer;
import com.cysanex.bean.R_ActionVotePalyerList;
import com.cysanex.bean.S_ActionVoteSignUp;
import com.cysanex.bean.UserInfo;
import com.cysanex.fragment.ActionFragment;
import com.cysanex.model.ActionVoteJoinModel;
import com.cysanex.tangshanquan.ActionVoteDetailsActivity;
import com.cysanex.tangshanquan.ActionVoteJoinActivity;
import com.cysanex.tangshanquan.ActionVotePalyerDetailsActivity;
import com.cysanex.tangshanquan.MainActivity;
import com.cysanex.tangshanquan.PictureActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.ShareUtil;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J41–J46: vote contests, from the actions tab's contest row. */
public class VoteTest extends AppTestBase {

	/**
	 * The contest title as the actions list shows it; rows and the share title are matched against
	 * it.
	 */
	private static final String CONTEST = "唐山最美笑脸评选";
	/**
	 * Text of the confirm popup every vote passes through.
	 */
	private static final String CONFIRM = "确定为TA投上一票吗？";
	/**
	 * Set on first use by sharedPlayer(); being static it keeps its value across the test methods
	 * of this class.
	 */
	private static String sharedPlayer;

	@Test
	public void openingTheContestShowsItsTotalsAndPlayersNewestAndByRanking() throws Exception {
		// Two entries in order, so the newest grid must list the second before the first.
		enter("13900080011", "赵一", "一号笑脸");
		enter("13900080012", "赵二", "二号笑脸");
		ActionVoteDetailsActivity details = openContest();
		View home = page(details, R.id.vp_vote, 0).getView();
		AdapterView<?> newest = grid(details, 0);
		// The grid and the home counts both fill from server answers, so the test waits until each
		// is non-empty.
		waitFor(() -> count(newest) > 0 && text(home, R.id.tv_join_count).length() > 0);

		List<R_ActionVotePalyerList.VotePalyers> shown = players(newest);
		assertEquals("二号笑脸", shown.get(0).nickname);
		assertEquals("一号笑脸", shown.get(1).nickname);
		// The home's vote total must equal the sum of vote_num over the listed players, and the
		// join count the number listed.
		int votes = 0;
		for (R_ActionVotePalyerList.VotePalyers p : shown) {
			votes += p.vote_num;
		}
		assertEquals(String.valueOf(shown.size()), text(home, R.id.tv_join_count));
		assertEquals(String.valueOf(votes), text(home, R.id.tv_vote_count));
		assertTrue(Integer.parseInt(text(home, R.id.tv_visit_count)) > 0);

		// Tapping the ranking tab loads the ranking grid with the same players as the newest one.
		home.findViewById(R.id.tv_ranking).performClick();
		AdapterView<?> ranking = grid(details, 1);
		waitFor(() -> count(ranking) == shown.size());
		List<R_ActionVotePalyerList.VotePalyers> ranked = players(ranking);
		// Each pair must be in ranking order: more votes first, and on equal votes the lower
		// number first, e.g. 5 votes before 3, and at 3 votes each number 7 before number 9.
		for (int i = 1; i < ranked.size(); i++) {
			R_ActionVotePalyerList.VotePalyers a = ranked.get(i - 1);
			R_ActionVotePalyerList.VotePalyers b = ranked.get(i);
			assertTrue(a.vote_num > b.vote_num
					|| a.vote_num == b.vote_num && Integer.parseInt(a.number) < Integer.parseInt(b.number));
		}
		// The ranking tab also moves the inner pager to page 1.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_rank_new)).getCurrentItem());
	}

	@Test
	public void searchingByNumberOrNameListsTheMatchingPlayers() throws Exception {
		enter("13900080021", "钱小丽八", "丽丽");
		ActionVoteDetailsActivity details = openContest();
		View home = page(details, R.id.vp_vote, 0).getView();
		AdapterView<?> newest = grid(details, 0);
		waitFor(() -> count(newest) > 0);
		// The player's number as shown in the grid becomes the first keyword.
		String number = players(newest).get(0).number;

		search(home, newest, number);
		waitFor(() -> count(newest) == 1);
		assertEquals("丽丽", players(newest).get(0).nickname);

		// "小丽八" is part of the name 钱小丽八, not the nickname, so this checks a partial match on the
		// name.
		search(home, newest, "小丽八");
		waitFor(() -> count(newest) == 1 && "丽丽".equals(players(newest).get(0).nickname));
		// A keyword matching nobody must empty the grid.
		search(home, newest, "没有这个人");
		waitFor(() -> count(newest) == 0);
	}

	@Test
	public void votingFromTheListRaisesTheCountsThenOffersTheShare() throws Exception {
		String player = sharedPlayer();
		login("13900080031");
		ActionVoteDetailsActivity details = openContest();
		View home = page(details, R.id.vp_vote, 0).getView();
		AdapterView<?> newest = grid(details, 0);
		// Both counts are read before voting so each can be checked as one higher afterwards.
		waitFor(() -> cell(newest, player) != null && text(home, R.id.tv_vote_count).length() > 0);
		int total = Integer.parseInt(text(home, R.id.tv_vote_count));
		int own = Integer.parseInt(text(cell(newest, player), R.id.tv_palyer_ticket_count));

		cell(newest, player).findViewById(R.id.tv_vote_ticket).performClick();
		// The vote is only sent once the confirm popup's 投票 button is pressed.
		click(popup(CONFIRM), "投票");
		waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(total + 1), text(home, R.id.tv_vote_count));
		assertEquals(String.valueOf(own + 1), text(cell(newest, player), R.id.tv_palyer_ticket_count));

		// After a vote a second popup offers the share; choosing 微信好友 in the share grid ends in a
		// 分享成功 toast.
		click(popup("投票成功！邀请好友一起来投票吧"), "分享拉票");
		AdapterView<?> targets = popup("分享到").findViewById(R.id.gv_share);
		row(targets, "微信好友").performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The share title is the nickname, then "正在参加", then the contest title.
		assertEquals(player + "正在参加" + CONTEST,
				UMServiceFactory.getUMSocialService(ShareUtil.DESCRIPTOR).getEntity().lastContent.getTitle());
	}

	@Test
	public void aVoteCountsForItsPlayerWhenAnotherIsTappedBeforeTheAnswer() throws Exception {
		String player = sharedPlayer();
		enter("13900080033", "孙二", "二二");
		login("13900080034");
		AdapterView<?> newest = grid(openContest(), 0);
		waitFor(() -> cell(newest, player) != null && cell(newest, "二二") != null);
		String own = text(cell(newest, player), R.id.tv_palyer_ticket_count);
		int other = Integer.parseInt(text(cell(newest, "二二"), R.id.tv_palyer_ticket_count));

		// Votes for 二二, then taps the shared player's vote button before the answer arrives; the
		// answer must count for 二二 alone and leave the shared player's count as read.
		cell(newest, "二二").findViewById(R.id.tv_vote_ticket).performClick();
		click(popup(CONFIRM), "投票");
		cell(newest, player).findViewById(R.id.tv_vote_ticket).performClick();
		waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(other + 1), text(cell(newest, "二二"), R.id.tv_palyer_ticket_count));
		assertEquals(own, text(cell(newest, player), R.id.tv_palyer_ticket_count));
	}

	@Test
	public void aPlayerTakesOneVoteAUserADayAndNoneAfterTheContestEnds() throws Exception {
		String player = sharedPlayer();
		login("13900080041");
		ActionVotePalyerDetailsActivity page = openPlayer(player);
		int before = Integer.parseInt(text(page, R.id.tv_vote_num));

		// The first vote succeeds; a second on the same day is refused with the once-a-day toast.
		vote(page, "投票成功");
		vote(page, "今天已经给TA投过票了，明天再来吧");

		// The seed's end_time is changed in place to one second before the server's now, so the
		// next vote is refused as ended; finally puts the old value back for the other tests.
		JSONObject contest = server.seed().getJSONArray("vote_contests").getJSONObject(0);
		long end = contest.getLongValue("end_time");
		contest.put("end_time", ApiServer.now() - 1);
		try {
			vote(page, "投票活动已结束");
		} finally {
			contest.put("end_time", end);
		}
		// Reopening the page shows a single added vote: both refused votes left the count
		// unchanged.
		assertEquals(String.valueOf(before + 1), text(openPlayer(player), R.id.tv_vote_num));
	}

	@Test
	public void tappingAPlayerOpensTheirPage() throws Exception {
		// The page must show the entry as enter() sent it: name, nickname, the declaration after
		// "宣言：", no votes, a positive rank and its two photos.
		enter("13900080051", "孙明", "明明");
		ActionVotePalyerDetailsActivity page = openPlayer("明明");
		assertEquals("孙明", text(page, R.id.tv_name));
		assertEquals("明明", text(page, R.id.tv_nickname));
		assertEquals("宣言：请为我投上一票", text(page, R.id.tv_decaration));
		assertEquals("0", text(page, R.id.tv_vote_num));
		assertTrue(Integer.parseInt(text(page, R.id.tv_rank)) > 0);
		assertEquals(2, ((AdapterView<?>) page.findViewById(R.id.lv_img)).getAdapter().getCount());
	}

	@Test
	public void enteringFromTheContestWithACameraPhotoAddsTheUserToTheNewest() throws Exception {
		String mobile = "13900080061";
		login(mobile);
		ActionVoteDetailsActivity details = openContest();
		// The join tab moves the contest pager to its entry page, index 1.
		details.findViewById(R.id.tv_vote_join).performClick();
		assertEquals(1, ((ViewPager) details.findViewById(R.id.vp_vote)).getCurrentItem());
		View form = page(details, R.id.vp_vote, 1).getView();
		fill(form, mobile, "李晓", "晓晓");
		takePhoto(details, form);

		((EditText) form.findViewById(R.id.et_verify_code)).setText("000000");
		form.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

		typeSmsCode(form, mobile);
		form.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "报名成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful entry sends the pager back to the contest home, page 0.
		assertEquals(0, ((ViewPager) details.findViewById(R.id.vp_vote)).getCurrentItem());

		// Tapping tv_newest reloads the newest grid, where the new entry must come first.
		page(details, R.id.vp_vote, 0).getView().findViewById(R.id.tv_newest).performClick();
		AdapterView<?> newest = grid(details, 0);
		waitFor(() -> count(newest) > 0 && "晓晓".equals(players(newest).get(0).nickname));
	}

	@Test
	public void enteringFromAPlayersPageChecksTheFieldsThenClosesTheForm() throws Exception {
		String mobile = "13900080071";
		String player = sharedPlayer();
		login(mobile);
		ActionVotePalyerDetailsActivity page = openPlayer(player);
		// From a player's page the entry form opens as its own activity rather than a pager page.
		page.findViewById(R.id.tv_join_vote).performClick();
		ActionVoteJoinActivity join = next(page, ActionVoteJoinActivity.class);
		View form = join.findViewById(R.id.ll_root);
		fill(form, mobile, "周七", "七七");
		// Age is emptied so the submit below hits the empty-age check while the photos and code
		// are already in place.
		field(form, "年龄").setText("");
		tapAddPhoto(form);
		// The album route: the picker is asked for at most 5 photos through "count" and answers
		// with two paths under "path" and PictureActivity.resultCode.
		click(popup("从相册选择"), "从相册选择");
		Intent album = shadowOf(join).getNextStartedActivityForResult().intent;
		assertEquals(5, album.getIntExtra("count", 0));
		shadowOf(join).receiveResult(album, PictureActivity.resultCode, new Intent()
				.putStringArrayListExtra("path", new ArrayList<>(Arrays.asList(photo(), photo()))));
		typeSmsCode(form, mobile);

		form.findViewById(R.id.tv_submit).performClick();
		// The empty-age check needs no server answer, so the toast is read at once without
		// waiting.
		assertEquals("年龄为空！", ShadowToast.getTextOfLatestToast());
		field(form, "年龄").setText("30");
		form.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "报名成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful entry finishes the join activity.
		assertTrue(join.isFinishing());
		openPlayer("七七"); // now among the newest players
	}

	@Test
	public void anEntryNeedsAPhotoAndIsOnePerUser() throws Exception {
		String mobile = "13900080081";
		enter(mobile, "吴八", "八八");
		ActionVoteDetailsActivity details = openContest();
		details.findViewById(R.id.tv_vote_join).performClick();
		View form = page(details, R.id.vp_vote, 1).getView();
		fill(form, mobile, "吴八", "八八");
		typeSmsCode(form, mobile);

		// Submitting without a photo is refused before any request; with a photo the server
		// refuses, because enter() already entered this mobile.
		form.findViewById(R.id.tv_submit).performClick();
		assertEquals("请至少上传一张图片！", ShadowToast.getTextOfLatestToast());
		takePhoto(details, form);
		form.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "您已经报名参加了该活动".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theRulesAndPrizesTabsShowTheContestsPages() throws Exception {
		ActionVoteDetailsActivity details = openContest();
		WebView rules = (WebView) page(details, R.id.vp_vote, 2).getView();
		WebView prizes = (WebView) page(details, R.id.vp_vote, 3).getView();
		// Waits until the rules WebView has loaded a URL; tabs at pages 2 and 3 show articles 3
		// and 4 under the api.server URL.
		waitFor(() -> shadowOf(rules).getLastLoadedUrl() != null);
		details.findViewById(R.id.tv_vote_rule).performClick();
		assertEquals(2, ((ViewPager) details.findViewById(R.id.vp_vote)).getCurrentItem());
		assertEquals(System.getProperty("api.server") + "/pages/article/3.html", shadowOf(rules).getLastLoadedUrl());
		details.findViewById(R.id.tv_vote_awards).performClick();
		assertEquals(3, ((ViewPager) details.findViewById(R.id.vp_vote)).getCurrentItem());
		assertEquals(System.getProperty("api.server") + "/pages/article/4.html", shadowOf(prizes).getLastLoadedUrl());
	}

	// ---- helpers ----

	/** A player entered once for the tests that vote or join from a player's page. */
	private static String sharedPlayer() throws Exception {
		// The first call enters 笑笑; later calls return the same nickname without a new entry.
		if (sharedPlayer == null) {
			enter("13900080001", "郑笑", "笑笑");
			sharedPlayer = "笑笑";
		}
		return sharedPlayer;
	}

	/** Logs the user in and enters them as a player through the app's model, with two photos. */
	private static void enter(String mobile, String name, String nickname) throws Exception {
		UserInfo user = login(mobile);
		S_ActionVoteSignUp s = new S_ActionVoteSignUp();
		s.aid = "100";
		s.uid = user.id;
		s.name = name;
		s.nickname = nickname;
		s.mobile = mobile;
		// The test server issues the code for this mobile, so no SMS has to be asked for.
		s.code = server.accounts().newCode(mobile, 3);
		s.declaration = "请为我投上一票";
		// The contest's own fields travel as a JSON object in extra.
		s.extra = "{\"number\":\"20\",\"district\":\"路北区\"}";
		// Two photos, both the same server file.
		s.paths = new ArrayList<>(Arrays.asList(photo(), photo()));
		Answer answer = new Answer();
		new ActionVoteJoinModel(RuntimeEnvironment.getApplication(), s).requestServerInfo(answer);
		waitFor(answer::arrived);
		assertNotNull(answer.message, answer.success);
	}

	private static String photo() {
		// Path of vote1.png in the test server's files directory; each call gives the same file.
		return server.filesDir().resolve("vote1.png").toString();
	}

	/** From the actions tab, taps the contest's row. */
	private static ActionVoteDetailsActivity openContest() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_action).performClick();
		// Passing time lets the pager switch to the actions tab before page 1's view is read.
		passTime(100);
		ActionFragment actions = (ActionFragment) page(main, R.id.vp_main, 1);
		// row() loads more pages of the list until the contest's row appears.
		row(actions.getView().findViewById(R.id.lv_data), CONTEST).performClick();
		return next(main, ActionVoteDetailsActivity.class);
	}

	/** From the contest's newest players, taps the player. */
	private static ActionVotePalyerDetailsActivity openPlayer(String nickname) throws Exception {
		ActionVoteDetailsActivity details = openContest();
		AdapterView<?> newest = grid(details, 0);
		waitFor(() -> cell(newest, nickname) != null);
		cell(newest, nickname).performClick();
		ActionVotePalyerDetailsActivity page = next(details, ActionVotePalyerDetailsActivity.class);
		// The player's details fill from a server answer, so the page counts as ready only once
		// sv_root is visible.
		waitFor(() -> page.findViewById(R.id.sv_root).getVisibility() == View.VISIBLE);
		return page;
	}

	private static void vote(ActionVotePalyerDetailsActivity page, String answer) throws Exception {
		page.findViewById(R.id.tv_vote_ticket).performClick();
		click(popup(CONFIRM), "投票");
		waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Fragment page(Activity activity, int pagerId, int i) {
		ViewPager pager = activity.findViewById(pagerId);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	/** The contest home's players grid: 0 newest, 1 ranking. */
	private static AdapterView<?> grid(ActionVoteDetailsActivity details, int i) {
		// The contest home, vp_vote page 0, holds a nested pager vp_rank_new whose pages each
		// carry a gv_data grid.
		ViewPager pager = page(details, R.id.vp_vote, 0).getView().findViewById(R.id.vp_rank_new);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.gv_data);
	}

	private static int count(AdapterView<?> list) {
		return list.getAdapter().getCount();
	}

	private static List<R_ActionVotePalyerList.VotePalyers> players(AdapterView<?> grid) {
		// The grids use ActionVoteLookAdapter, whose getItem gives the player bean behind each
		// cell.
		ActionVoteLookAdapter adapter = (ActionVoteLookAdapter) grid.getAdapter();
		List<R_ActionVotePalyerList.VotePalyers> list = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			list.add(adapter.getItem(i));
		}
		return list;
	}

	/** The grid's cell of the player, or null. */
	private static View cell(AdapterView<?> grid, String nickname) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A fresh view is built for each position rather than read from laid-out children, so
			// players not on screen are found too.
			View v = grid.getAdapter().getView(i, null, grid);
			if (nickname.equals(text(v, R.id.tv_palyer_nickname))) {
				return v;
			}
		}
		return null;
	}

	/** The row of the list that shows the text (waits for it, loading more pages as a person would). */
	private static View row(AdapterView<?> list, String text) throws Exception {
		// A one-element array lets the lambda hand the found row out.
		View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				if (v != null && find(v, text) != null) {
					found[0] = v;
					return true;
				}
			}
			// No row matched yet: scroll to the last position, let 50 ms pass and click a 加载更多
			// footer if one shows, then poll again.
			list.setSelection(list.getCount() - 1); // scrolled to the footer
			passTime(50);
			View more = find(list, "加载更多");
			if (more != null) {
				more.performClick();
			}
			return false;
		});
		return found[0];
	}

	private static String text(Object from, int id) {
		// The root may be an Activity or a View; any other type fails the cast.
		View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Depth-first, returning the first TextView, including subclasses such as EditText, whose
	 * whole text equals the given text.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The newest window (popup) that shows the text. */
	private static View popup(String text) throws Exception {
		View[] found = new View[1];
		waitFor(() -> {
			WindowManagerImpl wm = (WindowManagerImpl) RuntimeEnvironment.getApplication()
					.getSystemService(Context.WINDOW_SERVICE);
			// Robolectric's shadow lists the views added to the window manager; scanning from the
			// end finds the newest window with the text, so an older popup showing the same text
			// is passed over.
			List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
			for (int i = views.size() - 1; i >= 0 && found[0] == null; i--) {
				if (find(views.get(i), text) != null) {
					found[0] = views.get(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void click(View root, String text) {
		View v = find(root, text);
		// Fails with the sought text as the message when nothing shows it.
		assertNotNull(text, v);
		v.performClick();
	}

	/** Searches and waits until the players grid has taken the answer (it may look as it did before). */
	private static void search(View home, AdapterView<?> players, String keyword) throws Exception {
		// The observer is registered before Enter, so a change is seen even when the grid's
		// content stays the same, e.g. the same single player as before.
		boolean[] answered = new boolean[1];
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				answered[0] = true;
			}
		};
		players.getAdapter().registerDataSetObserver(observer);
		EditText et = home.findViewById(R.id.et_search);
		et.setText(keyword);
		// Only a key-down Enter is dispatched; the search starts from it.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> answered[0]);
		// Removing the observer keeps later searches from being marked answered by an old flag.
		players.getAdapter().unregisterDataSetObserver(observer);
	}

	/** Fills the entry form; the contest's own fields: 年龄, 所在区县. */
	private static void fill(View form, String mobile, String name, String nickname) throws Exception {
		// The contest's own fields are built after the form appears, so the wait needs both the
		// visible root and the 年龄 row.
		waitFor(() -> form.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE && field(form, "年龄") != null);
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		((EditText) form.findViewById(R.id.et_nickname)).setText(nickname);
		((EditText) form.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) form.findViewById(R.id.et_declaration)).setText("请为我投上一票");
		field(form, "年龄").setText("25");
		field(form, "所在区县").setText("路南区");
	}

	/** Asks for the SMS code (mark 3) and types what the server sent. */
	private static void typeSmsCode(View form, String mobile) throws Exception {
		// The last code is read first so the wait below only ends on a code sent for this click.
		String old = server.accounts().lastCode(mobile);
		form.findViewById(R.id.tv_get_verify).performClick();
		waitFor(() -> server.accounts().lastCode(mobile) != null && !server.accounts().lastCode(mobile).equals(old));
		((EditText) form.findViewById(R.id.et_verify_code)).setText(server.accounts().lastCode(mobile));
	}

	private static EditText field(View form, String label) {
		View name = find(form.findViewById(R.id.llf_action_field), label);
		// Each label sits in a TableRow whose second child, index 1, is its input; without the
		// label the result is null.
		return name == null ? null : (EditText) ((TableRow) name.getParent()).getChildAt(1);
	}

	/** Taps the add-photo cell, picks the camera and returns a photo to the contest screen. */
	private static void takePhoto(ActionVoteDetailsActivity details, View form) throws Exception {
		tapAddPhoto(form);
		click(popup("拍照"), "拍照");
		Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A 60 by 60 filled bitmap goes back in the "data" extra, where an IMAGE_CAPTURE result
		// puts its picture when no output file is given.
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFF8800);
		shadowOf(details).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
	}

	/** Taps the photo grid's add cell (the last one). */
	private static void tapAddPhoto(View form) {
		AdapterView<?> images = form.findViewById(R.id.gv_img);
		// The add cell is last, so its index is count - 1: with no photos yet the count is 1 and
		// the add cell is index 0.
		int last = images.getAdapter().getCount() - 1;
		images.getAdapter().getView(last, null, images).findViewById(R.id.iv_img).performClick();
	}
}
