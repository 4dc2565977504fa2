/*
 * Cache entry for the default location: city id and name, address, an open flag and two boxed
 * coordinates. GoogleLat and GoogleLng are Double, so they can be null.
 */
package com.talvovio.android.data;

import com.talvovio.android.network.base.ResSuccess;

public class CacheLocation extends BaseCacheable {

	public String CityId;
	public String City;
	public String Address;
	public ResSuccess.ResYN IsOpen;
	public Double GoogleLat;
	public Double GoogleLng;

	public CacheLocation(String cityId, String city, String address,
			ResSuccess.ResYN isOpen, Double googleLat, Double googleLng) {
		CityId = cityId;
		City = city;
		Address = address;
		IsOpen = isOpen;
		GoogleLat = googleLat;
		GoogleLng = googleLng;
	}
	
	public static final int DEF_LOCATION_BEIJING = 1101;

	/**
	 * Leaves every field null, unlike the full constructor.
	 */
	public CacheLocation() {
	}

	@Override
	public String toString() {
		return "CacheLocation [CityId=" + CityId + ", City=" + City
				+ ", Address=" + Address + ", IsOpen=" + IsOpen + ", GoogleLat="
				+ GoogleLat + ", GoogleLng=" + GoogleLng + "]";
	}

}
