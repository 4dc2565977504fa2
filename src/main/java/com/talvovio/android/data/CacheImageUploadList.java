/*
 * Cache entry holding the list of room image records waiting for upload, stored by OyuCache as
 * JSON.
 */
package com.talvovio.android.data;

import com.talvovio.android.network.entity.house.manage.NWGetRoomList;

import java.util.ArrayList;

public class CacheImageUploadList extends BaseCacheable {

	public ArrayList<NWGetRoomList.AboutImagesInfo> Rooms;

	/**
	 * Keeps the given list object itself; it is not copied.
	 */
	public CacheImageUploadList(ArrayList<NWGetRoomList.AboutImagesInfo> localUploadList) {
		Rooms = localUploadList;
	}
	
	@Override
	public String toString() {
		return "CacheImageUploadList [Rooms=" + Rooms + "]";
	}

}
