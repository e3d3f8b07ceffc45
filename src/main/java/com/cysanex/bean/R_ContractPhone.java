/*
 * Reply whose data wraps a single contact phone string.
 */
package com.cysanex.bean;

/**
 * 联系电话返回
 */
public class R_ContractPhone extends BaseBean {

	public ContractPhone data;

	public static class ContractPhone {
		public String phone;
	}
}
