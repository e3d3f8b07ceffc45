// 百度检索 SDK 的替身（stand-in for Baidu search SDK com.baidu.mapapi.search.sug.SuggestionResult），不是真正的 SDK。
package com.baidu.mapapi.search.sug;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {
	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}

	/** 一条建议：名称、城市、区县和坐标（城市/区县这类建议没有坐标，pt 为 null）。应用会放进 Intent。 */
	public static class SuggestionInfo implements Parcelable {
		public String key;
		public String city;
		public String district;
		public LatLng pt;

		public SuggestionInfo() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only these four fields are written, so a copy read back from the Parcel keeps
			// nothing else; Baidu's class also carries more, such as uid.
			dest.writeString(key);
			dest.writeString(city);
			dest.writeString(district);
			dest.writeParcelable(pt, flags);
		}

		public static final Creator<SuggestionInfo> CREATOR = new Creator<SuggestionInfo>() {
			@Override
			public SuggestionInfo createFromParcel(Parcel in) {
				SuggestionInfo info = new SuggestionInfo();
				info.key = in.readString();
				info.city = in.readString();
				info.district = in.readString();
				info.pt = in.readParcelable(LatLng.class.getClassLoader());
				return info;
			}

			@Override
			public SuggestionInfo[] newArray(int size) {
				return new SuggestionInfo[size];
			}
		};
	}
}
