/*
 * Sign-up reply that, when payment is due, carries an order with WeChat Pay signing values held as
 * plain strings.
 */
package com.cysanex.bean;

/**
 * 活动报名返回（需要支付时带订单信息）
 */
public class R_ActionSignup extends BaseBean {

	public SignupOrder data;

	public static class SignupOrder {
		/** 微信支付参数 */
		public WXSign sign;
		public String body;
		public String title;
		public String order_sn;
		public String price;
	}

	/**
	 * 微信支付签名参数
	 */
	public static class WXSign {
		public String appid;
		public String partnerid;
		public String noncestr;
		public String timestamp;
		public String prepayid;
		public String sign;
	}
}
