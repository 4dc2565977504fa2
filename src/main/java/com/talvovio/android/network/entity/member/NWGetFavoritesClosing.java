/*
 * Defines the "member.getfavoritesclosing" call. Req turns a list of ids into one string through
 * NWLoader.parseToArrayString. The reply fills Rooms, a map from string keys to ResYN values.
 */
package com.talvovio.android.network.entity.member;

import android.support.v4.util.ArrayMap;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;
import com.talvovio.android.network.loader.NWLoader;

import java.util.ArrayList;

/**
 * 获取收藏夹房间的关闭状态
 */
public class NWGetFavoritesClosing extends BaseEntity {
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "member.getfavoritesclosing";
		}
		/**
		 * RoomIds has no access modifier, so only code in this package can read it directly.
		 */
		String RoomIds;
		public Req(ArrayList<String> idList) {
			this.RoomIds = NWLoader.parseToArrayString(idList);
		}
	}
	public static class Res extends ResSuccess<NWGetFavoritesClosing> {}
	/**
	 * ArrayMap is the support-library map, so lookups go through its get(key).
	 */
	public ArrayMap<String, ResYN> Rooms;
}
