package com.cysanex.bean;

/**
 * 获取短信验证码返回（data未使用）
 */
public class R_GetVerify extends BaseBean {
}
