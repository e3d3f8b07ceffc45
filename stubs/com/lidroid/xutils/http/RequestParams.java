// xUtils 2 网络部分的替身（stand-in for com.lidroid.xutils.http.RequestParams），不是真正的 SDK，按应用的调用方写成。
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：正文字符串参数（按添加顺序）、文件参数（有文件时用 multipart/form-data 发送）、URL 查询参数。
 */
public class RequestParams {

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	/** 已添加的正文字符串参数（不含文件），按添加顺序 */
	public List<NameValuePair> getBodyStringParams() {
		return bodyParams;
	}

	/** 文件参数（HttpUtils 发送时用） */
	public Map<String, File> getFileParams() {
		return fileParams;
	}

	/** URL 查询参数（HttpUtils 发送时用） */
	public List<NameValuePair> getQueryStringParams() {
		return queryParams;
	}
}
