/*
 * Describes a sign-up form: a list of text fields, each naming the request parameter it fills,
 * plus flags for payment and image upload. The vote sign-up reply reuses Field.
 */
package com.cysanex.bean;

import java.util.List;

/**
 * 活动报名表单字段返回
 */
public class R_ActionSignUpField extends BaseBean {

	public SignUpField data;

	public static class SignUpField {
		/** 文字字段 */
		public List<Field> text;
		/** 是否需要支付：1需要 */
		public int is_pay;
		/** 是否需要上传图片：1需要 */
		public int is_image;
		/** 图片字段名称 */
		public String image_name;
	}

	/**
	 * 报名表单字段（活动报名和投票报名共用）
	 */
	public static class Field {
		/** 字段名称 */
		public String name;
		/** 提交时的参数名 */
		public String param;
		/** 字段类型，"verify"为验证码 */
		public String type;
		/** 输入提示 */
		public String remark;
	}
}
