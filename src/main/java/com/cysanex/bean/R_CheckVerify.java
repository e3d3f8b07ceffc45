package com.cysanex.bean;

/**
 * 校验短信验证码返回（data未使用）
 */
public class R_CheckVerify extends BaseBean {
}
