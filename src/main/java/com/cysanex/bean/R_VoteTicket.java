package com.cysanex.bean;

/**
 * 投票返回（data未使用）
 */
public class R_VoteTicket extends BaseBean {
}
