// 百度定位 SDK 的替身（stand-in for Baidu location SDK com.baidu.location.BDLocation），不是真正的 SDK。
package com.baidu.location;

/** 一次定位结果。 */
public class BDLocation {
	private final double latitude, longitude;
	private final String province, city, district, street;

	/**
	 * This constructor is package-private, unlike Baidu's public BDLocation constructor, so only
	 * LocationClient creates locations.
	 */
	BDLocation(double latitude, double longitude, String province, String city, String district, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
