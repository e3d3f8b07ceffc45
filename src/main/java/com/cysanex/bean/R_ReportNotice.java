package com.cysanex.bean;

/**
 * 举报须知返回（data未使用）
 */
public class R_ReportNotice extends BaseBean {
}
