/*
 * Response whose data carries a new token and secret, which UserInfo.putAcache(Context, Token)
 * stores.
 */
package com.cysanex.bean;

/**
 * 刷新令牌（CreateToken）返回
 */
public class R_Token extends BaseBean {

	public Token data;

	public static class Token {
		public String token;
		public String secret;
	}
}
