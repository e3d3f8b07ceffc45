package com.cysanex.bean;

/**
 * 发布动态返回（data未使用）
 */
public class R_DynamicPulish extends BaseBean {
}
