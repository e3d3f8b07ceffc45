package com.cysanex.bean;

/**
 * 发布活动返回（data未使用）
 */
public class R_ActionPublish extends BaseBean {
}
