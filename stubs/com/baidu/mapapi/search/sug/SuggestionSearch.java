// 百度检索 SDK 的替身（stand-in for Baidu search SDK com.baidu.mapapi.search.sug.SuggestionSearch），不是真正的 SDK。
// 按关键字在 Places 小表里找（城市只作提示，不过滤），结果在主线程上回调；没有结果时是空列表。
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.Places;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;
	private boolean destroyed;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(final SuggestionSearchOption option) {
		if (destroyed) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || listener == null) {
					return;
				}
				List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
				// Only option.keyword is used here, and city and location are ignored; Baidu's SDK
				// sends them with an online request.
				for (Places.Place p : Places.search(option.keyword)) {
					SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
					info.key = p.key;
					info.city = p.city;
					info.district = p.district;
					info.pt = p.region ? null : new LatLng(p.lat, p.lng);
					list.add(info);
				}
				listener.onGetSuggestionResult(new SuggestionResult(list));
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
