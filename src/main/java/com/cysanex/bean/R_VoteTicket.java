package com.cysanex.bean;

/**
 * 投票返回（data未使用）
 */
public class R_VoteTicket extends BaseBean {
	/** 投票的选手（来自请求） */
	public R_ActionVotePalyerList.VotePalyers votePalyers;
}
