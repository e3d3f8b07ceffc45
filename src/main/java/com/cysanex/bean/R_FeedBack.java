package com.cysanex.bean;

/**
 * 意见反馈返回（data未使用）
 */
public class R_FeedBack extends BaseBean {
}
