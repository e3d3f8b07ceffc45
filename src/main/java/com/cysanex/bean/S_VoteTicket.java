/*
 * Vote request that carries votePalyers along so the result can name the player who got the vote.
 */
package com.cysanex.bean;

/**
 * 投票请求参数
 */
public class S_VoteTicket {
	/** 活动id */
	public String aid;
	/** 选手id */
	public String player_id;
	public String uid;
	/** 投票的选手，随结果带回 */
	public R_ActionVotePalyerList.VotePalyers votePalyers;
}
