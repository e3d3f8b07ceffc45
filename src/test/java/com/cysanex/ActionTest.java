/*
 * Runs the action screens end to end under Robolectric: each test logs in or opens an activity,
 * clicks real views, follows the next started activity with next(), and hands its result back with
 * receiveResult. Test data comes two ways. The publish and signUp helpers call the app's model
 * classes directly to seed the server, while the screen tests fill forms, popups and pickers as a
 * person would. The private helpers at the end provide shared pieces: the latest popup, a search
 * for views by exact text, form rows by label, and short passes of time so lists are laid out
 * before they are read.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.cysanex.bean.Action;
import com.cysanex.bean.Area;
import com.cysanex.bean.R_ActionIntroduce;
import com.cysanex.bean.R_ActionList;
import com.cysanex.bean.R_ActionSignUpField;
import com.cysanex.bean.S_ActionIntroduce;
import com.cysanex.bean.S_ActionList;
import com.cysanex.bean.S_ActionPublish;
import com.cysanex.bean.S_ActionSignUp;
import com.cysanex.bean.UserInfo;
import com.cysanex.model.ActionIntroduceModel;
import com.cysanex.model.ActionListModel;
import com.cysanex.model.ActionPublishModel;
import com.cysanex.model.ActionSignupModel;
import com.cysanex.richedit.RichEditor;
import com.cysanex.tangshanquan.ActionActivity;
import com.cysanex.tangshanquan.ActionAddressActivity;
import com.cysanex.tangshanquan.ActionDetailsActivity;
import com.cysanex.tangshanquan.ActionIntroduceActivity;
import com.cysanex.tangshanquan.ActionIntroduceLookActivity;
import com.cysanex.tangshanquan.ActionJoinListActivity;
import com.cysanex.tangshanquan.ActionPulish2Activity;
import com.cysanex.tangshanquan.ActionPulish3Activity;
import com.cysanex.tangshanquan.ActionPulishActivity;
import com.cysanex.tangshanquan.ActionSignupActivity;
import com.cysanex.tangshanquan.ActionTypeActivity;
import com.cysanex.tangshanquan.MainActivity;
import com.cysanex.tangshanquan.MyActionActivity;
import com.cysanex.tangshanquan.PictureActivity;
import com.cysanex.tangshanquan.R;
import com.cysanex.utils.GlobalTools;
import com.cysanex.view.BannerView;
import com.cysanex.view.LinearLayoutField;
import com.cysanex.view.MyDialog;

import java.io.File;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J31–J40: actions — browse, categories, publish, details, introduction, map, joiners, call, sign up, my actions. */
public class ActionTest extends AppTestBase {

	/**
	 * Application context, used to build intents, reach the content resolver and the telephony
	 * service, and construct the models in the seeding helpers.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Checks that the action tab lists the newest first, appends further pages on demand until the
	 * footer reports no more data, and never shows a row twice.
	 */
	@Test
	public void actionTabListsNewestFirstAndLoadsMorePages() throws Exception {
		UserInfo me = login("13900070031");
		// Ten titles that differ only by a trailing index, published in index order, so their
		// positions in the list reveal the sort order.
		for (int i = 0; i < 10; i++) {
			publish(me, "J31读书会" + i, 100, now() + 86400);
		}
		// The currentItem extra opens the main pager at position 1, the page whose fragment holds
		// the action list. fragment(main, 1) reads that same position.
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 1));
		ListView list = fragment(main, 1).getView().findViewById(R.id.lv_data);
		// Waiting for the last published title confirms the first page has arrived before paging
		// starts.
		waitFor(() -> shows(list, "J31读书会9"));

		// The no-more hint comes from a string resource, so it is compared by its resolved value.
		String noMore = main.getString(R.string.xlistview_footer_hint_nodata);
		// Each round scrolls to the footer and stops once the no-more hint shows. The cap of 20
		// rounds ends the loop even if that hint never appears.
		for (int page = 0; page < 20 && !shows(scrolledToEnd(list), noMore); page++) {
			find(list, "加载更多").performClick();
			// The next round may only start after the loading text has left the footer. Otherwise
			// the footer could be clicked again while a page is still in flight.
			waitFor(() -> find(list, "正在加载...") == null);
		}
		// Titles come only from adapter items that are Action instances, because rows() skips
		// every other item.
		List<String> titles = new ArrayList<String>();
		for (Action row : rows(list)) {
			titles.add(row.title);
		}
		// Title 9 was published after title 0, so newest-first order puts it at a lower index.
		assertTrue(titles.indexOf("J31读书会9") < titles.indexOf("J31读书会0"));
		// A row the test did not create must also be present, so the list is not limited to this
		// user's actions.
		assertTrue(titles.contains("南湖公园亲子徒步"));
		// After every page has loaded, the oldest row ends the list.
		assertEquals("唐山最美笑脸评选", titles.get(titles.size() - 1));
		// The list and set sizes match only if no title was appended twice, for example by loading
		// the same page twice.
		assertEquals(titles.size(), new HashSet<String>(titles).size());
	}

	/**
	 * Goes from the category picker into one category, switches category through the title, then
	 * opens publishing from the same screen.
	 */
	@Test
	public void categoryListOpensOneCategoryWhoseTitleSwitchesCategoryAndWhoseButtonPublishes() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 1));
		fragment(main, 1).getView().findViewById(R.id.img_action_type).performClick();
		ActionTypeActivity types = next(main, ActionTypeActivity.class);
		ListView typeList = types.findViewById(R.id.lv_data);
		waitFor(() -> shows(typeList, "户外"));
		// row() searches only the list's current children, so the entry must already be laid out.
		// It throws if no row holds the text.
		row(typeList, "户外").performClick();

		ActionActivity category = next(types, ActionActivity.class);
		ListView list = category.findViewById(R.id.lv_data);
		waitFor(() -> shows(list, "环城骑行一日游"));
		// allOf is false for an empty list, so this also proves the category returned rows.
		assertTrue(allOf(list, "户外"));
		assertEquals("户外", category.txt_tab_title.getText().toString());

		category.txt_tab_title.performClick();
		ActionTypeActivity again = next(category, ActionTypeActivity.class);
		// The caller is set before the row tap because the finishing check and the result handed
		// back below both depend on the picker answering a caller.
		shadowOf(again).setCallingActivity(category.getComponentName()); // started for a result
		ListView againList = again.findViewById(R.id.lv_data);
		waitFor(() -> shows(againList, "亲子"));
		row(againList, "亲子").performClick();
		assertTrue(again.isFinishing());
		shadowOf(category).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		// Two conditions must hold: every row must belong to the new category, and the row at
		// position 1 must be on screen. Until both are true the reloaded list may still show old
		// or unlaid rows.
		waitFor(() -> allOf(list, "亲子") && shown(list.getChildAt(1)));
		assertEquals("亲子", category.txt_tab_title.getText().toString());

		category.txt_operate.performClick();
		next(category, ActionPulishActivity.class);
	}

	/**
	 * Publishes through all three steps, checks two input limits on the way, then reads the action
	 * back from the list and its introduction from the server.
	 */
	@Test
	public void publishInThreeStepsThenTheActionIsListed() throws Exception {
		login("13900070033");
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 1));
		fragment(main, 1).getView().findViewById(R.id.txt_pulish).performClick();
		ActionPulishActivity step1 = next(main, ActionPulishActivity.class);
		((EditText) step1.findViewById(R.id.et_launch_user)).setText("唐山读书会");
		((EditText) step1.findViewById(R.id.et_action_title)).setText("J33周末读书分享");
		((EditText) step1.findViewById(R.id.et_action_contact)).setText("13900070033");
		((EditText) step1.findViewById(R.id.et_action_num)).setText("99999999999");
		// pick() keeps reopening the drop-down until its list has arrived, then chooses by the
		// entry's name.
		pick(step1, R.id.et_action_cate, "公益");
		pick(step1, R.id.et_action_o2o, "线下");
		// A start two days ahead and an end three hours later keep both times in the future and in
		// order.
		LocalDateTime start = LocalDateTime.now().plusDays(2);
		pickTime(step1, R.id.et_action_time_start, start);
		pickTime(step1, R.id.et_action_time_end, start.plusHours(3));
		step1.findViewById(R.id.tv_next_step).performClick();
		// 99999999999 is over the cap of 10000, so step 1 only shows a toast. The value is also
		// larger than an int can hold.
		assertEquals("最多报名人数不能大于10000人!", ShadowToast.getTextOfLatestToast());
		((EditText) step1.findViewById(R.id.et_action_num)).setText("20");
		step1.findViewById(R.id.tv_next_step).performClick();

		ActionPulish2Activity step2 = next(step1, ActionPulish2Activity.class);
		TextView address = step2.findViewById(R.id.tv_action_address);
		// Step 2 fills in the address on its own, so the test waits until the field has text
		// before going on.
		waitFor(() -> address.getText().length() > 0);
		step2.findViewById(R.id.tb_expense).performClick();
		((EditText) step2.findViewById(R.id.et_money)).setText(".");
		step2.findViewById(R.id.tv_next_step).performClick();
		assertEquals("活动费用请介于0.1~5000元之间！", ShadowToast.getTextOfLatestToast());
		// Toggling the expense switch back makes the action free, so the bad amount no longer
		// blocks the next step.
		step2.findViewById(R.id.tb_expense).performClick();
		step2.findViewById(R.id.tv_next_step).performClick();

		ActionPulish3Activity step3 = next(step2, ActionPulish3Activity.class);
		// Of the two img tags, only the second is returned: the one with a relative path and the
		// rter alt. The absolute http one is dropped.
		assertEquals(List.of("/c/b.jpg"), step3.getHtmlImageUrlList("<img src=\"http://x/a.jpg\"><img src=\"/c/b.jpg\" alt=\"rter\" />"));
		// The tag row is the first child of the horizontal scroll view, and its last child is the
		// empty tag input. The tag text typed into it ends with a space.
		ViewGroup tags = (ViewGroup) ((ViewGroup) step3.findViewById(R.id.thsv_light_point)).getChildAt(0);
		((EditText) tags.getChildAt(tags.getChildCount() - 1)).setText("读书 ");
		step3.findViewById(R.id.ll_action_introduce).performClick();
		ActionIntroduceActivity intro = next(step3, ActionIntroduceActivity.class);
		RichEditor editor = intro.findViewById(R.id.et_introduce);
		// Focus has to be in the rich editor before the image button is used, so the photo is
		// placed into its content.
		tapInto(editor);
		editor.setHtml("<p>一起读一本好书</p>");
		intro.findViewById(R.id.iv_img).performClick();
		takePhoto(intro);
		// Publishing the introduction ends that screen with a result, and the result is handed
		// back to step 3 by hand.
		intro.findViewById(R.id.tv_pulish).performClick();
		shadowOf(step3).receiveResult(intro.getIntent(), shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
		// The last grid cell adds a picture, and the camera answer becomes the poster.
		addCell(step3).performClick();
		takePhoto(step3);
		step3.findViewById(R.id.tv_pulish).performClick();

		MainActivity back = next(step3, MainActivity.class);
		// The toast says the action was published and is under review.
		assertEquals("活动发布成功,审核中！", ShadowToast.getTextOfLatestToast());
		ListView list = fragment(back, 1).getView().findViewById(R.id.lv_data);
		waitFor(() -> shows(list, "J33周末读书分享"));
		// Position 1 holds the newest action here, the same offset the details test reads.
		Action listed = (Action) list.getAdapter().getItem(1);
		assertEquals("J33周末读书分享", listed.title);
		assertEquals("公益", listed.cname);

		S_ActionIntroduce s = new S_ActionIntroduce();
		s.aid = listed.id;
		Answer answer = new Answer();
		new ActionIntroduceModel(back, s).requestServerInfo(answer);
		waitFor(answer::arrived);
		String html = ((R_ActionIntroduce) answer.success).data;
		// The stored introduction must hold the typed text and a server path under /files/u, and
		// no path into the app's cache directory. This shows that the local photo path was
		// replaced before saving.
		assertTrue(html, html.contains("一起读一本好书") && html.contains("/files/u") && !html.contains(app.getCacheDir().getPath()));
	}

	/**
	 * Opens the details of the list's first action and checks that its title and category match.
	 * It then checks that a banner given a second poster list drops the first.
	 */
	@Test
	public void rowOfTheListOpensItsDetails() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 1));
		ListView list = fragment(main, 1).getView().findViewById(R.id.lv_data);
		// Needs more than two adapter items and a shown row at position 1 before reading and
		// clicking it.
		waitFor(() -> list.getAdapter().getCount() > 2 && shown(list.getChildAt(1)));
		Action first = (Action) list.getAdapter().getItem(1);
		list.getChildAt(1).performClick();
		ActionDetailsActivity details = next(main, ActionDetailsActivity.class);
		waitFor(() -> ((TextView) details.findViewById(R.id.tv_title)).getText().toString().equals(first.title));
		assertEquals(first.cname, ((TextView) details.findViewById(R.id.tv_action_type)).getText().toString());

		BannerView banner = new BannerView(details); // made in code, then given new posters
		// The second initData call replaces the two posters with one. After it the banner has one
		// child, and its pager adapter one page rather than three or two.
		banner.initData(Arrays.asList("/files/hot1.png", "/files/hot2.png"));
		banner.initData(Arrays.asList("/files/hot1.png"));
		banner.stopPlay();
		assertEquals(1, banner.getChildCount());
		assertEquals(1, ((ViewPager) banner.findViewById(R.id.view_vp)).getAdapter().getCount());
	}

	@Test
	public void introductionOpensFromTheDetails() throws Exception {
		ActionDetailsActivity details = details("1");
		details.findViewById(R.id.ll_introduce).performClick();
		ActionIntroduceLookActivity look = next(details, ActionIntroduceLookActivity.class);
		WebView web = look.findViewById(R.id.wv_look);
		// The WebView shadow records loadDataWithBaseURL calls. The value stays null until the
		// screen has fetched the introduction and loaded it.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("沿途有自然知识讲解"));
	}

	@Test
	public void placeOpensOnTheMap() throws Exception {
		ActionDetailsActivity details = details("1");
		assertEquals("河北省唐山市路南区南湖公园", ((TextView) details.findViewById(R.id.tv_address)).getText().toString());
		details.findViewById(R.id.ll_address).performClick();
		ActionAddressActivity map = next(details, ActionAddressActivity.class);
		// The address screen's content root holds the MapView as its first child.
		BaiduMap baiduMap = ((MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0)).getMap();
		// Exactly one overlay is expected: the marker for the action's place. The marker latitude
		// and the camera's longitude are each compared within 1e-6.
		assertEquals(1, baiduMap.getOverlays().size());
		assertEquals(39.612, ((MarkerOptions) baiduMap.getOverlays().get(0)).getPosition().latitude, 1e-6);
		assertEquals(118.19, baiduMap.getMapStatus().target.longitude, 1e-6);
	}

	@Test
	public void joinersOpenFromTheDetails() throws Exception {
		UserInfo joiner = login("13900070037");
		// Seeds a sign-up through the model first, so the details screen opens with this user
		// already joined.
		signUp("1", joiner, "{\"name\":\"李四\",\"phone\":\"13900070037\",\"age\":\"6\"}");
		ActionDetailsActivity details = details("1");
		// Only the opening of the count line is fixed. The joined count after it is not checked.
		assertTrue(((TextView) details.findViewById(R.id.tv_jion_num)).getText().toString().startsWith("30人（已报名"));
		// Because this user has signed up, the join button shows the exampass text instead of the
		// join prompt.
		assertEquals(details.getString(R.string.exampass), ((TextView) details.findViewById(R.id.tv_apply_join)).getText().toString());
		details.findViewById(R.id.ll_jion_avatar).performClick();
		ActionJoinListActivity joined = next(details, ActionJoinListActivity.class);
		ListView list = joined.findViewById(R.id.lv_data);
		// The joiner list names the new user by the last four digits of the number.
		waitFor(() -> shows(list, "用户0037"));
	}

	@Test
	public void callingTheOrganiserHandsTheNumberToTheDialer() throws Exception {
		// The SIM is put in the ready state before the details open. The call intent below is
		// expected under that state.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		ActionDetailsActivity details = details("1");
		details.findViewById(R.id.tv_contract_mobile).performClick();
		((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
		// Robolectric records the started call activity instead of dialling, so the intent is read
		// from the shadow.
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	/**
	 * Action 3 asks for a code by SMS. The form is built from the action's own fields, then
	 * submitted with the code the test server issued.
	 */
	@Test
	public void signUpWithTheActionsOwnFieldsAndAnSmsCode() throws Exception {
		login("13900070039");
		ActionDetailsActivity details = details("3");
		details.findViewById(R.id.tv_apply_join).performClick();
		ActionSignupActivity signup = next(details, ActionSignupActivity.class);
		LinearLayoutField form = signup.findViewById(R.id.llf_action_field);
		waitFor(() -> form.getChildCount() > 0);
		field(form, "姓名").setText("王五");
		field(form, "手机号").setText("13900070039");
		EditText code = field(form, "验证码");
		// This first value in the code field is overwritten below with the code the server
		// recorded.
		code.setText("13900070039");
		find(form, signup.getString(R.string.reg_get_verify)).performClick();
		// server is the test server from the base class. The test waits until it holds a code for
		// this number.
		waitFor(() -> server.accounts().lastCode("13900070039") != null);
		code.setText(server.accounts().lastCode("13900070039"));
		signup.findViewById(R.id.tv_submit).performClick();

		waitFor(signup::isFinishing);
		assertEquals("您成功参加活动", ShadowToast.getTextOfLatestToast());
		assertEquals(ActionSignupActivity.resultCode, shadowOf(signup).getResultCode());
		shadowOf(details).receiveResult(signup.getIntent(), shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
		// The screen that received the result shows examing, while a freshly opened details screen
		// for the same action reads its state again and shows exampass.
		assertEquals(details.getString(R.string.examing), ((TextView) details.findViewById(R.id.tv_apply_join)).getText().toString());
		assertEquals(details.getString(R.string.exampass), ((TextView) details("3").findViewById(R.id.tv_apply_join)).getText().toString());
	}

	/**
	 * Both payment choices are tried on action 2, which asks for a photo. Each ends without
	 * payment, and afterwards nobody counts as joined.
	 */
	@Test
	public void pricedSignUpGoesToPaymentAndStaysUnpaid() throws Exception {
		login("13900070040");
		for (int id : new int[] {R.id.ll_zfb_pay, R.id.ll_weixin_pay}) {
			// Each round opens a new sign-up screen, because the previous one finished.
			ActionSignupActivity signup = open(ActionSignupActivity.class, new Intent(app, ActionSignupActivity.class).putExtra("id", "2"));
			LinearLayoutField form = signup.findViewById(R.id.llf_action_field);
			waitFor(() -> form.getChildCount() > 0);
			assertEquals("近照", ((TextView) signup.findViewById(R.id.tv_img)).getText().toString());
			field(form, "姓名").setText("赵六");
			field(form, "手机号").setText("13900070040");
			addCell(signup).performClick();
			takePhoto(signup);
			signup.findViewById(R.id.tv_submit).performClick();
			// The payment popup appears after submit, and the row for this round's method is
			// tapped.
			latestPopup().getContentView().findViewById(id).performClick();
			waitFor(signup::isFinishing);
			// Each method gives its own failure toast, and the screen finishes with
			// RESULT_CANCELED.
			assertEquals(id == R.id.ll_zfb_pay ? "支付失败" : "未检测到微信客户端，支付未完成", ShadowToast.getTextOfLatestToast());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(signup).getResultCode());
		}
		ActionDetailsActivity details = details("2");
		// After two unpaid attempts the button still offers to join, and the joined count reads
		// zero.
		assertEquals(details.getString(R.string.apply_join), ((TextView) details.findViewById(R.id.tv_apply_join)).getText().toString());
		assertTrue(((TextView) details.findViewById(R.id.tv_jion_num)).getText().toString().contains("已报名0人"));
	}

	/**
	 * Three refusals are checked with the default form: a repeat sign-up, a full action and an
	 * ended action.
	 */
	@Test
	public void signUpIsRefusedWhenFullEndedOrAlreadyJoined() throws Exception {
		UserInfo owner = login("13900070041");
		// A capacity of 1 makes the second user's attempt hit the full limit.
		String small = publish(owner, "J39只收一人", 1, now() + 86400);
		// This action ends two seconds after it is published.
		String brief = publish(owner, "J39马上结束", 100, now() + 2);

		login("13900070042");
		assertEquals("您成功参加活动", signUpOnScreen(small, "13900070042"));
		assertEquals("您已经报名了该活动", signUpOnScreen(small, "13900070042"));
		login("13900070043");
		assertEquals("报名人数已满", signUpOnScreen(small, "13900070043"));
		// Sleeping 2.5 seconds moves past the brief action's end, so the last try is refused
		// because the action has ended.
		Thread.sleep(2500);
		assertEquals("活动已结束，不能报名", signUpOnScreen(brief, "13900070043"));
	}

	@Test
	public void signUpFormChecksItsFields() throws Exception {
		login("13900070044");
		ActionSignupActivity signup = open(ActionSignupActivity.class, new Intent(app, ActionSignupActivity.class).putExtra("id", "1"));
		LinearLayoutField form = signup.findViewById(R.id.llf_action_field);
		waitFor(() -> form.getChildCount() > 0);
		// The form picks each input type from the field's kind: a phone keypad for the mobile and
		// digits for the age.
		assertEquals(InputType.TYPE_CLASS_PHONE, field(form, "手机号").getInputType());
		assertEquals(InputType.TYPE_CLASS_NUMBER, field(form, "孩子年龄").getInputType());

		field(form, "手机号").setText("13900070044");
		signup.findViewById(R.id.tv_submit).performClick();
		// With the name empty, submit stops at the first check and shows its toast.
		assertEquals("姓名为空！", ShadowToast.getTextOfLatestToast());
		field(form, "姓名").setText("孙七");
		field(form, "孩子年龄").setText("5");
		// Seven digits fail the mobile format check. The screen must not finish.
		field(form, "手机号").setText("1390007");
		signup.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "手机号格式不正确！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signup.isFinishing());

		ActionSignupActivity withCode = open(ActionSignupActivity.class, new Intent(app, ActionSignupActivity.class).putExtra("id", "3"));
		LinearLayoutField codeForm = withCode.findViewById(R.id.llf_action_field);
		waitFor(() -> codeForm.getChildCount() > 0);
		field(codeForm, "姓名").setText("孙七");
		field(codeForm, "手机号").setText("13900070044");
		// An all-zero code that the server did not issue is rejected by the server, so the wait
		// targets the asynchronous toast.
		field(codeForm, "验证码").setText("000000");
		withCode.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "验证码不正确！".equals(ShadowToast.getTextOfLatestToast()));

		R_ActionSignUpField.Field name = new R_ActionSignUpField.Field();
		name.name = "姓名";
		name.param = "name";
		name.type = LinearLayoutField.FieldType.text;
		codeForm.setData(Arrays.asList(name)); // a new field list replaces the form
		field(codeForm, "姓名").setText("孙七");
		// getTextMap keys each value by the field's param, not its label. check() returns null
		// when nothing is wrong.
		assertEquals("{name=孙七}", codeForm.getTextMap().toString());
		assertEquals(null, codeForm.check());
	}

	/**
	 * One picture from the album goes into an introduction that already holds eight images. The
	 * inserted path must be a new file, not the album original.
	 */
	@Test
	public void introductionTakesTheResizedCopyOfASinglePickedPicture() throws Exception {
		// Eight images already present make the picked one the ninth src, at index 8.
		StringBuilder eight = new StringBuilder("<p>介绍</p>");
		for (int i = 0; i < 8; i++) {
			eight.append("<img src=\"/files/hot1.png\" alt=\"rter\" />");
		}
		ActionIntroduceActivity intro = open(ActionIntroduceActivity.class,
				new Intent(app, ActionIntroduceActivity.class).putExtra("content", eight.toString()));
		String original = albumImage("album.png");
		tapInto(intro.findViewById(R.id.et_introduce));
		intro.findViewById(R.id.iv_img).performClick();
		latestPopup().getContentView().findViewById(R.id.tv_album).performClick();
		PictureActivity picker = next(intro, PictureActivity.class);
		// The picker is asked for a single picture.
		assertEquals(1, picker.getIntent().getIntExtra("count", 0));
		tapPicture(picker, 0);
		picker.findViewById(R.id.tv_finish).performClick();
		shadowOf(intro).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		String html = ((RichEditor) intro.findViewById(R.id.et_introduce)).getHtml();
		List<String> srcs = intro.getHtmlImageUrlList(html);
		assertEquals(9, srcs.size());
		String added = srcs.get(8);
		// The added src differs from the album file but names an existing file, so a resized copy
		// was written and used.
		assertFalse(added.equals(original));
		assertTrue(new File(added).isFile());
	}

	@Test
	public void introductionLimitCountsTheTextNotTheMarkup() throws Exception {
		// The text is 4990 characters, and the HTML with an image tag added is longer than that.
		// The image must still be appended after the untouched text.
		String text = "<p>" + "读".repeat(4990) + "</p>";
		ActionIntroduceActivity intro = open(ActionIntroduceActivity.class,
				new Intent(app, ActionIntroduceActivity.class).putExtra("content", text));
		intro.findViewById(R.id.iv_img).performClick(); // no view holds focus
		takePhoto(intro);
		String html = ((RichEditor) intro.findViewById(R.id.et_introduce)).getHtml();
		assertTrue(html, html.startsWith(text) && html.endsWith("alt=\"rter\" /><br />"));
	}

	/**
	 * Five posters fill the grid, the add cell hides, and tapping it no longer opens the picture
	 * popup.
	 */
	@Test
	public void postersStopAtFive() throws Exception {
		ActionPulish3Activity step3 = open(ActionPulish3Activity.class,
				new Intent(app, ActionPulish3Activity.class).putExtra("actionpublish", new S_ActionPublish()));
		// Five album pictures, each 60 pixels wide, give the picker something to choose from.
		for (int i = 0; i < 5; i++) {
			albumImage("poster" + i + ".png");
		}
		addCell(step3).performClick();
		latestPopup().getContentView().findViewById(R.id.tv_album).performClick();
		PictureActivity picker = next(step3, PictureActivity.class);
		// An empty draft leaves room for five, so the picker is asked for 5.
		assertEquals(5, picker.getIntent().getIntExtra("count", 0));
		for (int i = 0; i < 5; i++) {
			tapPicture(picker, i);
		}
		GridView album = picker.findViewById(R.id.gv_album);
		View cell = album.getAdapter().getView(0, null, album);
		ImageView picture = cell.findViewById(R.id.iv_frist_image);
		// The cell's bitmap is loaded off the main thread. Width 60 shows the album picture itself
		// was decoded at full size.
		waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 60);
		album.getAdapter().getView(0, cell, album); // the same picture bound again stays shown
		assertEquals(60, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		picker.findViewById(R.id.tv_finish).performClick();
		shadowOf(step3).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// Six grid items are the five posters plus the add cell.
		assertEquals(6, ((GridView) step3.findViewById(R.id.gv_img)).getAdapter().getCount());
		View add = addCell(step3);
		assertEquals(View.GONE, add.getVisibility());
		add.performClick();
		// The last popup is still the album one from before. It stays hidden, so the hidden add
		// cell opened nothing new.
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void myActionsShowJoinedAndPublished() throws Exception {
		UserInfo me = login("13900070045");
		publish(me, "J40我的读书会", 50, now() + 86400);
		signUp("1", me, "{\"name\":\"周八\",\"phone\":\"13900070045\",\"age\":\"7\"}");
		// currentItem 4 opens the main pager on the page that links to the user's own actions.
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("currentItem", 4));
		fragment(main, 4).getView().findViewById(R.id.sl_my_action).performClick();
		MyActionActivity mine = next(main, MyActionActivity.class);
		ViewPager pages = mine.findViewById(R.id.vp_action);
		ListView joined = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView().findViewById(R.id.lv_data);
		waitFor(() -> shows(joined, "南湖公园亲子徒步"));
		// The joined page lists the action signed up for, not the one this user published.
		assertFalse(shows(joined, "J40我的读书会"));

		// Tapping the published tab moves the pager to page 1, and that page lists only the
		// published action.
		mine.findViewById(R.id.tv_my_pulish).performClick();
		assertEquals(1, pages.getCurrentItem());
		ListView published = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.lv_data);
		waitFor(() -> shows(published, "J40我的读书会"));
		assertFalse(shows(published, "南湖公园亲子徒步"));
	}

	@Test
	public void myPublishedActionsLoadAPageThatFailedAndKeepTheirTabWhenRecreated() throws Exception {
		UserInfo me = login("13900070046");
		// Eleven actions (indexes 0 to 10) are one more than a first page of ten.
		for (int i = 0; i <= 10; i++) {
			publish(me, "J40第" + i + "场", 50, now() + 86400);
		}
		ActivityController<MyActionActivity> mine = Robolectric.buildActivity(MyActionActivity.class).setup();
		ListView published = published(mine.get());
		waitFor(() -> rows(published).size() == 10);
		String serverUrl = System.getProperty("api.server");
		// Nothing listens on port 1 of the loopback address, so this load-more request fails.
		System.setProperty("api.server", "http://127.0.0.1:1");
		try {
			find(scrolledToEnd(published), "加载更多").performClick();
			// The property is restored in finally so later requests reach the test server even if
			// the wait fails.
			waitFor(() -> find(published, "正在加载...") == null);
		} finally {
			System.setProperty("api.server", serverUrl);
		}
		find(scrolledToEnd(published), "加载更多").performClick();
		// The retry after the failure loads the missing page, which holds the single oldest
		// action.
		waitFor(() -> rows(published).size() == 11);
		assertEquals("J40第0场", rows(published).get(10).title);

		// After recreate() the published fragment is looked up again by its tag, so the pager's
		// page 1 is found afresh. Its reloaded first page starts with the newest action.
		mine.recreate();
		waitFor(() -> rows(published(mine.get())).size() == 10);
		assertEquals("J40第10场", rows(published(mine.get())).get(0).title);
	}

	// ---- helpers ----

	private static ListView published(MyActionActivity mine) {
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
		// position 1 of vp_action is the published page.
		return mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_action + ":1")
				.getView().findViewById(R.id.lv_data);
	}

	private static long now() {
		// Seconds since the epoch. publish() multiplies by 1000 for the millisecond time fields.
		return System.currentTimeMillis() / 1000;
	}

	/** Publishes through the app's model as user and returns the new action's id (found in the list). */
	private String publish(UserInfo user, String title, int people, long endSeconds) throws Exception {
		S_ActionPublish s = new S_ActionPublish();
		s.uid = user.id;
		s.sponsor = "测试主办方";
		s.title = title;
		s.cid = "1";
		s.type = "2";
		s.mobile = "13800000009";
		// Starting a minute in the past makes the action already under way when sign-ups are
		// tried.
		s.start_time = (now() - 60) * 1000;
		s.end_time = endSeconds * 1000;
		s.people_num = String.valueOf(people);
		s.need_pay = "0";
		s.price = "";
		s.pay_type = "0";
		s.address = "唐山市路北区";
		s.tags = "读书";
		// A single poster path, so the action has one picture.
		s.posters_json = "[{\"file\":\"/files/hot1.png\"}]";
		s.introw = "<p>" + title + "</p>";
		Answer answer = new Answer();
		new ActionPublishModel(app, s).requestServerInfo(answer);
		waitFor(answer::arrived);
		// The server's message becomes the failure text if publishing returns no success object.
		assertNotNull(answer.message, answer.success);

		S_ActionList list = new S_ActionList();
		list.page = 1;
		// Asks for page 1 as a refresh and returns the first row whose title matches. An action
		// not on that first page ends in an AssertionError, so titles must be unique and recent.
		list.direct = GlobalTools.REFRESH;
		Answer listed = new Answer();
		new ActionListModel(app, list).requestServerInfo(listed);
		waitFor(listed::arrived);
		for (Action a : ((R_ActionList) listed.success).data) {
			if (a.title.equals(title)) {
				return a.id;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	private void signUp(String aid, UserInfo user, String textJson) throws Exception {
		S_ActionSignUp s = new S_ActionSignUp();
		s.aid = aid;
		s.uid = user.id;
		// NOPAY signs up without going through payment.
		s.pay_type = "NOPAY";
		s.text_json = textJson;
		Answer answer = new Answer();
		new ActionSignupModel(app, s).requestServerInfo(answer);
		waitFor(answer::arrived);
		assertNotNull(answer.message, answer.success);
	}

	/** Fills the default form (name, mobile) of the action on the sign-up screen and returns the toast that answers. */
	private String signUpOnScreen(String aid, String mobile) throws Exception {
		// Clearing toasts first makes the wait below end only on a toast from this submit.
		ShadowToast.reset();
		ActionSignupActivity signup = open(ActionSignupActivity.class, new Intent(app, ActionSignupActivity.class).putExtra("id", aid));
		LinearLayoutField form = signup.findViewById(R.id.llf_action_field);
		waitFor(() -> form.getChildCount() > 0);
		field(form, "姓名").setText("报名人");
		field(form, "手机号").setText(mobile);
		signup.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private ActionDetailsActivity details(String aid) throws Exception {
		ActionDetailsActivity details = open(ActionDetailsActivity.class, new Intent(app, ActionDetailsActivity.class).putExtra("id", aid));
		// A non-empty title shows the details have arrived from the server.
		waitFor(() -> ((TextView) details.findViewById(R.id.tv_title)).getText().length() > 0);
		return details;
	}

	private static Fragment fragment(MainActivity main, int tab) {
		ViewPager pager = main.findViewById(R.id.vp_main);
		// Reads the page through the adapter's getItem at the given pager position.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
	}

	/** Opens the drop-down of a step-1 field (once its list has arrived) and picks the named entry. */
	private static void pick(Activity activity, int fieldId, String name) throws Exception {
		// Each try clicks the field and passes 400 ms. The loop repeats until a popup is showing,
		// because the drop-down opens only once its list has loaded.
		waitFor(() -> {
			activity.findViewById(fieldId).performClick();
			passTime(400);
			return latestPopup() != null && latestPopup().isShowing();
		});
		ListView list = latestPopup().getContentView().findViewById(R.id.lv_data);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Entries are matched by the name of their Area item, and performItemClick passes the
			// position as both index and id.
			if (name.equals(((Area) list.getAdapter().getItem(i)).name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	/** Sets the time popup's pickers as a person would and confirms. */
	private static void pickTime(Activity activity, int fieldId, LocalDateTime time) {
		activity.findViewById(fieldId).performClick();
		// In the popup's first layout, child 0 confirms, child 1 is the date picker and child 2
		// the time picker.
		ViewGroup layout = (ViewGroup) ((ViewGroup) latestPopup().getContentView()).getChildAt(0);
		((DatePicker) layout.getChildAt(1)).updateDate(time.getYear(), time.getMonthValue() - 1, time.getDayOfMonth());
		((TimePicker) layout.getChildAt(2)).setHour(time.getHour());
		((TimePicker) layout.getChildAt(2)).setMinute(time.getMinute());
		layout.getChildAt(0).performClick();
	}

	/** Chooses the camera in the picture popup and answers with a photo as the camera app would. */
	private static void takePhoto(Activity activity) {
		// The camera entry must start an image-capture request. Answering it with a 40 by 30
		// bitmap in the data extra matches what a camera returns without an output uri.
		latestPopup().getContentView().findViewById(R.id.tv_take_picture).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", request.getAction());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, photo);
	}

	/** The grid's add-picture cell (the last one), laid out. */
	private static View addCell(Activity activity) {
		GridView grid = activity.findViewById(R.id.gv_img);
		// Passing 50 ms lets the grid lay out its cells, and the last child holds the add image.
		passTime(50);
		return grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_img);
	}

	private static PopupWindow latestPopup() {
		// The latest popup of the whole application, or null if none has been shown yet.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void tapPicture(PictureActivity picker, int position) {
		GridView grid = picker.findViewById(R.id.gv_album);
		// getView with no recycled view builds a fresh cell. Clicking its image toggles the
		// picture's selection through the adapter.
		View cell = grid.getAdapter().getView(position, null, grid);
		cell.findViewById(R.id.iv_frist_image).performClick();
	}

	/** Saves a picture into the album (MediaStore) as the camera app would, and returns its file path. */
	private String albumImage(String name) throws Exception {
		// The display name and MIME type give MediaStore what it needs to create the entry.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
			// A 60 by 40 PNG is written, and its width of 60 is what the poster test waits for.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The DATA column gives the file path the app itself reads.
		try (Cursor cursor = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	/** Puts the cursor into the rich editor as a tap would (Robolectric keeps the activity's focus apart). */
	private static void tapInto(View editor) {
		shadowOf((Activity) editor.getContext()).setCurrentFocus(editor);
	}

	/** The input of the form row labelled label. */
	private static EditText field(LinearLayoutField form, String label) {
		// A row matches when its first child is a TextView with exactly the label. Its second
		// child is returned as the input, and children that are not groups are skipped.
		for (int i = 0; i < form.getChildCount(); i++) {
			View row = form.getChildAt(i);
			if (row instanceof ViewGroup && ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString().equals(label)) {
				return (EditText) ((ViewGroup) row).getChildAt(1);
			}
		}
		throw new AssertionError("no field " + label);
	}

	/** Lays the screen out, then tells whether a shown TextView under root has exactly this text. */
	private static boolean shows(View root, String text) {
		// 20 ms of time lets pending layout and posted work run before the search. A match that is
		// not shown counts as absent.
		passTime(20);
		TextView found = find(root, text);
		return found != null && found.isShown();
	}

	private static boolean shown(View view) {
		passTime(20);
		return view != null && view.isShown();
	}

	/**
	 * Searches depth first, includes the root itself, compares the whole text exactly, and returns
	 * the first match, shown or not.
	 */
	private static TextView find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<Action> rows(ListView list) {
		List<Action> rows = new ArrayList<Action>();
		// Keeps only Action items, so any non-data items in the adapter drop out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Action) {
				rows.add((Action) list.getAdapter().getItem(i));
			}
		}
		return rows;
	}

	/** Whether the list has rows, all of the category. */
	private static boolean allOf(ListView list, String category) {
		for (Action row : rows(list)) {
			if (!category.equals(row.cname)) {
				return false;
			}
		}
		// Returns false for an empty list even though the loop found no mismatch.
		return !rows(list).isEmpty();
	}

	/** Scrolls the list to its end (the load-more footer) as a swipe would. */
	private static ListView scrolledToEnd(ListView list) {
		// ListView.getCount includes headers and footers, so the last position is the load-more
		// footer. The list is returned so the call can be chained.
		list.setSelection(list.getCount() - 1);
		passTime(50);
		return list;
	}

	/** The list row that shows text. */
	private static View row(ListView list, String text) {
		// Only the rows currently laid out as children are searched, so an entry scrolled off
		// screen is reported missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}
}
