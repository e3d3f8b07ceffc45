package com.cysanex.bean;

/**
 * 动态分类列表请求参数
 */
public class S_DynamicCategory {
}
