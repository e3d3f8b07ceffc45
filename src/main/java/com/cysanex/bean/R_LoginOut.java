package com.cysanex.bean;

/**
 * 退出登录返回（data未使用）
 */
public class R_LoginOut extends BaseBean {
}
