/*
 * Alipay order fields: description, name, order number, and amount as text.
 */
package com.cysanex.bean;

/**
 * 支付宝订单
 */
public class Order {
	public String body;
	public String name;
	public String order_no;
	public String real_amount;
}
