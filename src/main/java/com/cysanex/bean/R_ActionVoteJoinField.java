/*
 * Vote sign-up reply listing extra form fields, using the activity sign-up Field type.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 投票活动报名字段返回
 */
public class R_ActionVoteJoinField extends BaseBean {

	public VoteJoinField data;

	public static class VoteJoinField {
		/** 附加字段 */
		public List<R_ActionSignUpField.Field> extra;
	}
}
