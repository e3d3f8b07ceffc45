package com.cysanex.bean;

/**
 * 找回密码返回（data未使用）
 */
public class R_Forget extends BaseBean {
}
