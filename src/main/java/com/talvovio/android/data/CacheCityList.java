/*
 * Holds the city list as cached data: hot cities, plus all cities grouped in a map under a
 * Character key.
 */
package com.talvovio.android.data;

import android.support.v4.util.ArrayMap;

import com.talvovio.android.network.entity.datatool.BasicGetCity;

import java.util.ArrayList;

public class CacheCityList extends BaseCacheable {

	public ArrayList<BasicGetCity.Hotcity> HotCitys;
	/**
	 * Each Character key maps to the cities listed under it; the constructor keeps both given
	 * collections as they are.
	 */
	public ArrayMap<Character, ArrayList<BasicGetCity.City>> Citys;
	
	public CacheCityList(ArrayList<BasicGetCity.Hotcity> hotCitys,
			ArrayMap<Character, ArrayList<BasicGetCity.City>> citys) {
		HotCitys = hotCitys;
		Citys = citys;
	}

}
