// 百度检索 SDK 的替身（stand-in for Baidu search SDK），不是真正的 SDK：GeoCoder 和 SuggestionSearch 共用的小地名表。
// 只有唐山的几个地方，坐标是大致位置。region 为 true 的是城市/区县，本身不是一个点。
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class Places {

	public static class Place {
		public final String key, city, district, street;
		public final double lat, lng;
		public final boolean region;

		Place(String key, String city, String district, String street, double lat, double lng, boolean region) {
			this.key = key;
			this.city = city;
			this.district = district;
			this.street = street;
			this.lat = lat;
			this.lng = lng;
			this.region = region;
		}
	}

	/**
	 * GeoCoder and SuggestionSearch look places up only in this fixed list, while Baidu's SDK
	 * answers both kinds of search from its online service.
	 */
	public static final List<Place> ALL = new ArrayList<Place>();

	static {
		region("唐山市", "唐山市", "", 39.6309, 118.1802);
		region("路北区", "唐山市", "路北区", 39.6310, 118.1800);
		region("路南区", "唐山市", "路南区", 39.6157, 118.1543);
		region("丰润区", "唐山市", "丰润区", 39.8322, 118.1627);
		place("唐山市人民政府", "唐山市", "路北区", "北新西道", 39.6352, 118.1803);
		place("唐山抗震纪念碑广场", "唐山市", "路北区", "新华东道", 39.6321, 118.1871);
		place("唐山百货大楼", "唐山市", "路北区", "新华西道", 39.6309, 118.1720);
		place("凤凰山公园", "唐山市", "路北区", "北新道", 39.6402, 118.1789);
		place("唐山市工人医院", "唐山市", "路北区", "文化路", 39.6278, 118.1673);
		place("唐山站", "唐山市", "路南区", "站前路", 39.6228, 118.1108);
		place("南湖公园", "唐山市", "路南区", "南新道", 39.6037, 118.1871);
	}

	private static void region(String key, String city, String district, double lat, double lng) {
		ALL.add(new Place(key, city, district, "", lat, lng, true));
	}

	private static void place(String key, String city, String district, String street, double lat, double lng) {
		ALL.add(new Place(key, city, district, street, lat, lng, false));
	}

	/** 按关键字找：名称或所在城市/区/街道含有关键字，或关键字含有名称。空关键字什么也找不到。 */
	public static List<Place> search(String keyword) {
		List<Place> found = new ArrayList<Place>();
		String kw = keyword == null ? "" : keyword.trim();
		if (kw.length() == 0) {
			return found;
		}
		for (Place p : ALL) {
			if (p.key.contains(kw) || (p.city + p.district + p.street).contains(kw) || kw.contains(p.key)) {
				found.add(p);
			}
		}
		return found;
	}

	/** 地理编码：先找城市里名称或街道等于地址的点，找不到就用名称等于城市的城市/区县中心。 */
	public static Place geocode(String city, String address) {
		String c = city == null ? "" : city;
		for (Place p : ALL) {
			boolean inCity = c.length() == 0 || p.city.contains(c) || p.district.contains(c) || c.contains(p.city);
			if (inCity && address != null && (address.equals(p.key) || address.equals(p.street))) {
				return p;
			}
		}
		for (Place p : ALL) {
			if (p.region && p.key.equals(c)) {
				return p;
			}
		}
		return null;
	}
}
