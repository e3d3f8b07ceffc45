package com.cysanex.bean;

/**
 * 单条热点返回（data未使用）
 */
public class R_HotPointOne extends BaseBean {
}
