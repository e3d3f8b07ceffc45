package com.cysanex.bean;

/**
 * 活动分类列表请求参数
 */
public class S_ActionType {
}
