/*
 * Plain holder for a payment order's app id, merchant id, nonce, timestamp, prepay id and sign.
 */
package com.cysanex.bean;

/**
 * 微信支付订单
 */
public class WXOrder {
	public String appId;
	public String mch_id;
	public String nonce_str;
	public String timestamp;
	public String prepay_id;
	public String sign;
}
