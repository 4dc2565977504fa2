/*
 * Cache entry wrapping the favorites room list, which OyuCache stores under the collects key.
 */
package com.talvovio.android.data;

import com.talvovio.android.network.entity.member.NWGetFavoritesList;

import java.util.ArrayList;

public class CacheCollectList extends BaseCacheable {
	public ArrayList<NWGetFavoritesList.Room> rooms;

	@Override
	public String toString() {
		return "CacheCollectList [rooms=" + rooms + "]";
	}

}
