package com.cysanex.bean;

/**
 * 举报返回（data未使用）
 */
public class R_AddReport extends BaseBean {
}
