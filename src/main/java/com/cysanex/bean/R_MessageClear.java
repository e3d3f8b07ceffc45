package com.cysanex.bean;

/**
 * 清空消息返回（data未使用）
 */
public class R_MessageClear extends BaseBean {
}
