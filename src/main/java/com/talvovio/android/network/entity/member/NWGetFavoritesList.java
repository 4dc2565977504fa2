/*
 * Defines the "member.getfavoriteslist" call, sending a login id and receiving a list of Room
 * entries. Room's equality and hash depend on RoomId alone. A list or set of rooms therefore
 * treats two entries with the same RoomId as duplicates, even when their price, cover or
 * isSaveToServer differ.
 */
package com.talvovio.android.network.entity.member;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

import java.util.ArrayList;

/**
 * 获取收藏夹列表
 */
public class NWGetFavoritesList extends BaseEntity {
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "member.getfavoriteslist";
		}
		public Req(String loginId) {
			this.LoginId = loginId;
		}
		public String LoginId;
	}
	public static class Res extends ResSuccess<NWGetFavoritesList> {}
	/**
	 * Rooms holds one Room per entry of the reply and may be null if the reply has none.
	 */
	public ArrayList<Room> Rooms;
	public static class Room {
		@Override
		public String toString() {
			return "Room [RoomId=" + RoomId + ", Cover=" + Cover + ", Price="
					+ Price + ", Community=" + Community + ", Apartment="
					+ Apartment + ", RoomName=" + RoomName + ", Area=" + Area
					+ ", Front=" + Front + ", MaxPeople=" + MaxPeople
					+ ", Floor=" + Floor + ", IsClosing=" + IsClosing
					+ ", isSaveToServer="+isSaveToServer+"]";
		}
		/**
		 * Only RoomId feeds the hash. A null RoomId gives 31*1+0 = 31, and any other value gives
		 * 31 + RoomId.hashCode(), matching equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((RoomId == null) ? 0 : RoomId.hashCode());
			return result;
		}
		/**
		 * Objects match only if both are exactly Room, not a subclass, and their RoomIds are
		 * equal; two Rooms with null RoomId count as equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Room other = (Room) obj;
			if (RoomId == null) {
				if (other.RoomId != null)
					return false;
			} else if (!RoomId.equals(other.RoomId))
				return false;
			return true;
		}
		public boolean isSaveToServer = true; // 本地参数，判断当前记录存不存在于服务器中
		public String RoomId, Cover, Price, Community, Apartment, RoomName;
		public String Area, Front;
		/**
		 * MaxPeople is an int while Area and Front are Strings, unlike the request in RMSaveRoom,
		 * which sends them as ints.
		 */
		public int MaxPeople;
		public String Floor;
		public ResYN IsClosing;
	}
}
