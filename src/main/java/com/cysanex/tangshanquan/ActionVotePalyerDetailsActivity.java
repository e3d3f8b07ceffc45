/*
 * Shows one player of a vote activity, identified by the "aid" and "id" intent extras, and lets a
 * logged-in user vote, share or sign up. initData starts the details request; its answer fills the
 * views, the image list and the share data, then reveals the scroll content. Voting goes through
 * VotePopWindow, which calls back onVoteMerge to send the ticket request. Both requests report to
 * this activity, and onSuccess picks the branch by result type.
 */
package com.cysanex.tangshanquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysanex.adapter.VoteImageAdapter;
import com.cysanex.base.BaseTitleActivity;
import com.cysanex.bean.BaseBean;
import com.cysanex.bean.R_ActionVotePalyerDetails;
import com.cysanex.bean.R_VoteTicket;
import com.cysanex.bean.S_ActionVotePalyerDetails;
import com.cysanex.bean.S_VoteTicket;
import com.cysanex.bean.UserInfo;
import com.cysanex.callback.HttpReqCallBack;
import com.cysanex.model.ActionVotePalyerDetailsModel;
import com.cysanex.model.ActionVoteTicketModel;
import com.cysanex.utils.BitmapUtil;
import com.cysanex.utils.DialogUtil;
import com.cysanex.utils.ShareUtil;
import com.cysanex.view.SharePopWindow;
import com.cysanex.view.ToastView;
import com.cysanex.view.VoteLinearLayout;
import com.cysanex.view.VotePopWindow;

import java.util.ArrayList;

public class ActionVotePalyerDetailsActivity extends BaseTitleActivity implements
		View.OnClickListener, HttpReqCallBack, VoteLinearLayout.OnVoteMergeListener {

	private ScrollView sv_root;
	private ImageView iv_avatar;
	private TextView tv_name, tv_nickname, tv_decaration, tv_rank, tv_vote_num,
			tv_vote_ticket, tv_pull_ticket, tv_join_vote;
	private ListView lv_img;

	private VoteImageAdapter voteImageAdapter;
	private SharePopWindow sharePopWindow;
	private VotePopWindow votePopWindow; 

	/**
	 * Request beans are reused and refilled before every send.
	 */
	private S_ActionVotePalyerDetails s_ActionVotePalyerDetails = new S_ActionVotePalyerDetails();
	private S_VoteTicket s_VoteTicket = new S_VoteTicket();
	 
	private String aid, id;
	/**
	 * Its fields are filled in initVoteDetails once the player details arrive.
	 */
	private ShareUtil.Share share = new ShareUtil.Share();
	
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_vote_palyer_details);
		setCustomTitle();
		initView();
		initData();
	}

	private void initView() {
		sv_root = (ScrollView) findViewById(R.id.sv_root);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_decaration = (TextView) findViewById(R.id.tv_decaration);
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		tv_vote_num = (TextView) findViewById(R.id.tv_vote_num);
		lv_img = (ListView) findViewById(R.id.lv_img);
		tv_vote_ticket = (TextView) findViewById(R.id.tv_vote_ticket);
		tv_pull_ticket = (TextView) findViewById(R.id.tv_pull_ticket);
		tv_join_vote = (TextView) findViewById(R.id.tv_join_vote);
		
		iv_avatar.setFocusable(true);
		iv_avatar.requestFocus();
		iv_avatar.setFocusableInTouchMode(true);
	}

	private void initData() {
		
		Intent intent = getIntent();
		this.aid = intent.getStringExtra("aid");
		this.id = intent.getStringExtra("id");
		this.title = intent.getStringExtra("title");
		
		// The content stays invisible until initVoteDetails runs, so the empty views are not shown
		// before the data.
		sv_root.setVisibility(View.INVISIBLE);
		img_back.setVisibility(View.VISIBLE);
		txt_tab_title.setText("选手详情");
		img_operate.setVisibility(View.VISIBLE);
		img_operate.setImageResource(R.mipmap.share_vote);
		
		voteImageAdapter = new VoteImageAdapter(this, new ArrayList<>());
		sharePopWindow = new SharePopWindow(this);
		votePopWindow = new VotePopWindow(this,this);
		 
		lv_img.setAdapter(voteImageAdapter);
		
		img_operate.setOnClickListener(this);
		tv_vote_ticket.setOnClickListener(this);
		tv_pull_ticket.setOnClickListener(this);
		tv_join_vote.setOnClickListener(this);
		
		reqVotePalyersDetails();
	}

	private void reqVotePalyersDetails() {
		s_ActionVotePalyerDetails.aid = this.aid;
		s_ActionVotePalyerDetails.id = this.id;
		ActionVotePalyerDetailsModel model = new ActionVotePalyerDetailsModel(this, s_ActionVotePalyerDetails);
		model.requestServerInfo(this);
	}

	private void reqVoteTicket() {
		s_VoteTicket.aid = this.aid;
		// The vote names the displayed player (id) inside activity aid, on behalf of the stored
		// user id.
		s_VoteTicket.player_id = this.id;
		s_VoteTicket.uid = UserInfo.getUser_id(this);
		ActionVoteTicketModel model = new ActionVoteTicketModel(this, s_VoteTicket);
		model.requestServerInfo(this);
	}

	/**
	 * Binds the response to the views and appends its images. The share data takes the response's
	 * share_* values, with the launcher icon as the local image.
	 */
	private void initVoteDetails(R_ActionVotePalyerDetails.ActionVotePalyerDetails actionVoteDetails) {
		sv_root.setVisibility(View.VISIBLE);
		BitmapUtil.display(iv_avatar, actionVoteDetails.avatar, this);
		tv_name.setText(actionVoteDetails.name);
		tv_nickname.setText(actionVoteDetails.nickname);
		tv_decaration.setText("宣言：" + actionVoteDetails.declaration);
		tv_rank.setText(actionVoteDetails.top_num);
		tv_vote_num.setText(actionVoteDetails.vote_num);
		voteImageAdapter.addImages(actionVoteDetails.images);
		
		share.content = actionVoteDetails.share_desc;
		share.title = actionVoteDetails.share_title;
		share.img = actionVoteDetails.share_image;
		share.url = actionVoteDetails.share_url;
		share.img_location  = R.mipmap.ic_launcher;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every action here is gated on login; when logged out, a login dialog opens with a
		// message for that action, and nothing else happens.
		case R.id.tv_vote_ticket:
			if (UserInfo.isLogin(this)) {
				votePopWindow.show();
			} else {
				DialogUtil.login(this,"登陆后才可以投票！");
			}
			break;
		case R.id.tv_pull_ticket:
		// The pull-ticket button and the title-bar share icon fall through to the same share
		// action.
		case R.id.img_operate:
			if (UserInfo.isLogin(this)) {
				sharePopWindow.show(share);
			} else {
				DialogUtil.login(this,"登陆后才可以分享！");
			}
			break;
		case R.id.tv_join_vote:
			if (UserInfo.isLogin(this)) {
				loadToJoinAction();
			} else {
				DialogUtil.login(this,"登陆后才可以参加！");
			}
			
			break;
		}
	}
	
	/**
	 * Opens the sign-up form for the same activity, which reads the id back from its "aid" extra.
	 */
	private void loadToJoinAction() {
		Intent intent = new Intent();
		intent.putExtra("aid", this.aid);
		intent.setClass(this, ActionVoteJoinActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void paramIllegal(String msg, BaseBean result) {
		// Only vote errors are toasted; a failed details load leaves the content invisible.
		if (result instanceof R_VoteTicket) {
			ToastView toastView = new ToastView(this, msg);
			toastView.show();
		}
	}

	@Override
	public void onFailure(int error, String msg, BaseBean result) {
		if (result instanceof R_VoteTicket) {
			ToastView toastView = new ToastView(this, msg);
			toastView.show();
		}
	}

	@Override
	public void onSuccess(BaseBean result) {
		if (result instanceof R_ActionVotePalyerDetails) {
			R_ActionVotePalyerDetails r_ActionVotePalyerDetails = (R_ActionVotePalyerDetails) result;
			initVoteDetails(r_ActionVotePalyerDetails.data);
		} else if (result instanceof R_VoteTicket) {
			ToastView toastView = new ToastView(this, R.string.vote_success);
			toastView.show();
		}
	}

	@Override
	public void onVoteMerge() {
		reqVoteTicket();
		votePopWindow.dismiss();
	 
	}
}
