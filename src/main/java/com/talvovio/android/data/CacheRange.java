/*
 * Cache entry for one city's district and subway line data, tagged with the city id it belongs to.
 */
package com.talvovio.android.data;

import com.talvovio.android.network.entity.datatool.BasicGetRange;

import java.util.ArrayList;

public class CacheRange extends BaseCacheable {

	public String CityId;
	public ArrayList<BasicGetRange.Districts> Districts;
	public ArrayList<BasicGetRange.Lines> Lines;

	public CacheRange(String cityId, ArrayList<BasicGetRange.Districts> districts,
			ArrayList<BasicGetRange.Lines> lines) {
		CityId = cityId;
		Districts = districts;
		Lines = lines;
	}

}
