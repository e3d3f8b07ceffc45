/*
 * First step of publishing an event: a form for sponsor, title, category, form (online or
 * offline), contact number, start and end time, and participant limit. Categories come from the
 * server on create, and again on a tap if none have arrived yet. Forms come from MapUtils. Picker
 * fields are EditTexts that cannot be typed into; the chosen item's id is read from the view tag.
 * loadToActionPulish2 checks the input, fills S_ActionPublish and passes it as a Serializable
 * extra to ActionPulish2Activity.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.ActionType;
import com.cysanex.bean.Area;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionType;
import com.cysanex.bean.S_ActionPublish;
import com.cysanex.bean.S_ActionType;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionTypeModel;
import com.cysanex.utils.DateUtils;
import com.cysanex.utils.KeyBoardUtils;
import com.cysanex.utils.MapUtils;
import com.cysanex.utils.ValidateUtil;
import com.cysanex.view.SelectPopWindow;
import com.cysanex.view.TimePopWindow;

import java.util.ArrayList;
import java.util.List;

public class ActionPulishActivity extends BaseTitleActivity implements OnClickListener,HttpReqCallBack{

	private TextView tv_next_step;
	private EditText et_launch_user,et_action_title,et_action_cate,et_action_o2o,et_action_contact;
	private EditText et_action_time_start,et_action_time_end,et_action_num;
	/**
	 * Each picker field has a checkbox that opens the same popup.
	 */
	private CheckBox cb_action_cate,cb_action_o2o,cb_action_time_start,cb_action_time_end;
	
	private SelectPopWindow<ActionType> actiontypesPopWindow;
	private SelectPopWindow<Area> actionO2OpPopWindow;
	private TimePopWindow startTimePopWindow,endTimePopWindow;
	
	private S_ActionType s_ActionType = new S_ActionType();
	private S_ActionPublish s_ActionPublish = new S_ActionPublish();
	
	/**
	 * Stays null until the category request succeeds. areas is replaced in initData.
	 */
	private List<ActionType> actionTypes;
	private List<Area> areas=new ArrayList<Area>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_pulish1);
		setCustomTitle();
		initView();
		initData();
		reqActionCategory();
	}
	
	private void initView(){
		et_launch_user = (EditText) findViewById(R.id.et_launch_user);
		et_action_title = (EditText) findViewById(R.id.et_action_title);
		et_action_cate = (EditText) findViewById(R.id.et_action_cate);
		cb_action_cate = (CheckBox) findViewById(R.id.cb_action_cate);
		et_action_o2o = (EditText) findViewById(R.id.et_action_o2o);
		cb_action_o2o = (CheckBox) findViewById(R.id.cb_action_o2o);
		et_action_contact = (EditText) findViewById(R.id.et_action_contact);
		et_action_time_start = (EditText) findViewById(R.id.et_action_time_start);
		cb_action_time_start = (CheckBox) findViewById(R.id.cb_action_time_start);
		et_action_time_end = (EditText) findViewById(R.id.et_action_time_end);
		cb_action_time_end = (CheckBox) findViewById(R.id.cb_action_time_end);
		et_action_num = (EditText) findViewById(R.id.et_action_num);
		tv_next_step = (TextView) findViewById(R.id.tv_next_step);
	}

	private void initData() {
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText(R.string.publish_action);
       
		actiontypesPopWindow = new SelectPopWindow<ActionType>();
		actionO2OpPopWindow = new SelectPopWindow<Area>();
		startTimePopWindow = new TimePopWindow();
		endTimePopWindow = new TimePopWindow();
		
		et_action_cate.setOnClickListener(this);
		et_action_o2o.setOnClickListener(this);
		et_action_time_start.setOnClickListener(this);
		et_action_time_end.setOnClickListener(this);
		cb_action_cate.setOnClickListener(this);
		cb_action_o2o.setOnClickListener(this);
		cb_action_time_start.setOnClickListener(this);
		cb_action_time_end.setOnClickListener(this);
		tv_next_step.setOnClickListener(this);
		
		// With TYPE_NULL no soft keyboard appears, so these four fields change only through their
		// popups.
		et_action_cate.setInputType(InputType.TYPE_NULL);
		et_action_o2o.setInputType(InputType.TYPE_NULL);
		et_action_time_start.setInputType(InputType.TYPE_NULL);
		et_action_time_end.setInputType(InputType.TYPE_NULL);
		
		areas = MapUtils.getActionForm();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_action_cate:
		case R.id.cb_action_cate:
			// Before the categories arrive, a tap only re-requests them and returns. A later tap
			// after the reply opens the popup.
			if(actionTypes==null||actionTypes.isEmpty()){
				reqActionCategory();
				return;
			}
			KeyBoardUtils.closeKeybord(et_launch_user, this);
			// The popup is posted 300 ms after the keyboard is told to close, not shown at once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					actiontypesPopWindow.show(ActionPulishActivity.this, actionTypes,et_action_cate, cb_action_cate);
				}
			}, 300);
			break;
		case R.id.et_action_o2o:
		case R.id.cb_action_o2o:
			KeyBoardUtils.closeKeybord(et_launch_user, this);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					actionO2OpPopWindow.show(ActionPulishActivity.this, areas, et_action_o2o, cb_action_o2o);
				}
			}, 300);
			break;
		case R.id.et_action_time_start:
		case R.id.cb_action_time_start:
			KeyBoardUtils.closeKeybord(et_launch_user, this);
			startTimePopWindow.show(this, et_action_time_start,cb_action_time_start);
			break;
		case R.id.et_action_time_end:
		case R.id.cb_action_time_end:
			KeyBoardUtils.closeKeybord(et_launch_user, this);
			endTimePopWindow.show(this, et_action_time_end,cb_action_time_end);
			break;
		case R.id.tv_next_step:
			loadToActionPulish2();
			break;
		default:
			break;
		}
	}
	
	private void reqActionCategory(){
		
		ActionTypeModel model = new ActionTypeModel(this,s_ActionType);
		model.requestServerInfo(this);
	}
	
	private void loadToActionPulish2(){
		
		s_ActionPublish.sponsor = et_launch_user.getText().toString();
		s_ActionPublish.title = et_action_title.getText().toString();
		// Category and form ids come from view tags that the popups set. An untouched field gives
		// a null tag, which the empty checks below catch.
		s_ActionPublish.cid = (String) et_action_cate.getTag();
		s_ActionPublish.type = (String) et_action_o2o.getTag();
		s_ActionPublish.mobile = et_action_contact.getText().toString();
		String start_time = et_action_time_start.getText().toString();
		String end_time = et_action_time_end.getText().toString();
		s_ActionPublish.people_num = et_action_num.getText().toString();
		
		// The times are converted to server form here. The checks below still compare the raw
		// field text.
		s_ActionPublish.start_time = DateUtils.getCurrentTime(start_time, "yyyy-MM-dd HH:mm");
		s_ActionPublish.end_time = DateUtils.getCurrentTime(end_time, "yyyy-MM-dd HH:mm");
		
		if(s_ActionPublish.sponsor==null||s_ActionPublish.sponsor.equals("")){
			showToast(this, "发起者为空!");
			return;
		}
		if(s_ActionPublish.title==null||s_ActionPublish.title.equals("")){
			showToast(this, "活动标题为空!");
			return;
		}
		if(s_ActionPublish.cid==null||s_ActionPublish.cid.equals("")){
			showToast(this, "活动类型为空!");
			return;
		}
		if(s_ActionPublish.type==null||s_ActionPublish.type.equals("")){
			showToast(this, "活动形式为空!");
			return;
		}
		if(s_ActionPublish.mobile==null||s_ActionPublish.mobile.equals("")){
			showToast(this, "联系方式为空!");
			return;
		}
		if (!ValidateUtil.isPhone(s_ActionPublish.mobile)) {
			showToast(this, "手机号格式不正确!");
			return;
		}
		if(start_time==null||start_time.equals("")){
			showToast(this, "开始时间为空!");
			return;
		}
		if(end_time==null||end_time.equals("")){
			showToast(this, "结束时间为空!");
			return;
		}
		// Plain string comparison orders "yyyy-MM-dd HH:mm" text by time, because every part has a
		// fixed width. A start equal to the current minute passes. An end equal to the start
		// fails.
		String current_time = DateUtils.format(DateUtils.getCurrentTime(), "yyyy-MM-dd HH:mm");
		if (current_time.compareTo(start_time) > 0) {
			showToast(this, "开始时间不能小于当前时间!");
			return;
		}
		if (end_time.compareTo(start_time) <= 0) {
			showToast(this, "开始时间不能大于结束时间!");
			return;
		}
		// An empty limit defaults to 10000, the largest allowed value.
		if (s_ActionPublish.people_num == null || s_ActionPublish.people_num.equals("")) {
			s_ActionPublish.people_num = "10000";
		}
		// Accepted range is 1 to 10000 inclusive. A count that is no int (too many digits, or not a
		// number) is over the limit.
		int people_num;
		// Example: "99999999999" overflows int, becomes Integer.MAX_VALUE and fails the first
		// check, while "-5" parses and fails the second.
		try {
			people_num = Integer.parseInt(s_ActionPublish.people_num);
		} catch (NumberFormatException e) {
			people_num = Integer.MAX_VALUE;
		}
		if (people_num > 10000) {
			showToast(this, "最多报名人数不能大于10000人!");
			return;
		}
		if (people_num <= 0) {
			showToast(this, "最少报名人数不能小于1人!");
			return;
		}
		Intent intent = new Intent();
		// S_ActionPublish travels as a Serializable extra, and later steps read it with
		// getSerializableExtra.
		intent.putExtra("actionpublish", s_ActionPublish);
		intent.setClass(this, ActionPulish2Activity.class);
		startActivity(intent);
	}

	/**
	 * Errors are ignored. A failed category request leaves actionTypes null, so the next tap on
	 * the category field retries.
	 */
	@Override
	public void paramIllegal(String msg, BaseBean result) {
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
	}

	@Override
	public void onSuccess(BaseBean result) {
		if (result instanceof R_ActionType) {
			R_ActionType r_ActionType = (R_ActionType) result;
			// Only stores the list. The popup opens on the user's next tap.
			actionTypes = r_ActionType.data;
		}
	}
}
