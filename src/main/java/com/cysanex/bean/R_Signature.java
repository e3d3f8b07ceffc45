package com.cysanex.bean;

/**
 * 修改个性签名返回（data未使用）
 */
public class R_Signature extends BaseBean {
}
