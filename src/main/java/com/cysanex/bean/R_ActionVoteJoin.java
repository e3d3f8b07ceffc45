package com.cysanex.bean;

/**
 * 投票活动报名返回（data未使用）
 */
public class R_ActionVoteJoin extends BaseBean {
}
