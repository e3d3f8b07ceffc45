/*
 * Base for server replies, holding the shared ret and msg fields, plus a helper that parses JSON
 * into the runtime class of a given instance, so a subclass instance yields that subclass.
 */
package com.cysanex.bean;

import com.alibaba.fastjson.JSON;

/**
 * 所有服务器返回数据的基类：{"ret":200,"msg":"...","data":...}
 */
public class BaseBean {

	/** 返回码，200为成功，11000为令牌失效 */
	public int ret;
	/** 返回信息 */
	public String msg;

	/**
	 * 把服务器返回的JSON解析成target同类型的对象。
	 * JSON为空或解析失败时原样返回target，不会返回null。
	 */
	public static BaseBean jsonToObject(String json, BaseBean target) {
		if (json == null || target == null) {
			return target;
		}
		try {
			BaseBean bean = JSON.parseObject(json, target.getClass());
			return bean == null ? target : bean;
		} catch (Exception e) {
			return target;
		}
	}
}
