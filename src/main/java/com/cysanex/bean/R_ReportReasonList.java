/*
 * Response whose data is a list of ReportSeason entries.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 举报原因列表返回
 */
public class R_ReportReasonList extends BaseBean {

	public List<ReportSeason> data;
}
