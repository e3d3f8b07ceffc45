// 百度检索 SDK 的替身（stand-in for Baidu search SDK com.baidu.mapapi.search.sug.OnGetSuggestionResultListener），不是真正的 SDK。
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
