/*
 * Defines the "house.savewhere" call. Req gathers location data: city, district, community, street
 * address, optional map coordinates and floor strings. Res wraps the reply, whose IsSaved flag and
 * numeric HouseId come back in this class.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

/**
 * 保存房屋地址
 */
public class RMSaveWhere extends BaseEntity {
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "house.savewhere";
		}
		/**
		 * The constructor appears before the field declarations, which Java allows; the fields are
		 * assigned here in declaration order.
		 */
		public Req(String loginId, String cityId, ResYN isOpen,
				String borough, String district, String communityId,
				String community, String address, Float googleLat,
				Float googleLng, String floor, String allFloor) {
			this.LoginId = loginId;
			this.CityId = cityId;
			this.IsOpen = isOpen;
			this.Borough = borough;
			this.District = district;
			this.CommunityId = communityId;
			this.Community = community;
			this.Address = address;
			this.GoogleLat = googleLat;
			this.GoogleLng = googleLng;
			this.Floor = floor;
			this.AllFloor = allFloor;
		}
		public String LoginId, CityId;
		public ResYN IsOpen;
		public String Borough, District, CommunityId, Community, Address;
		/**
		 * GoogleLat and GoogleLng are boxed Floats and may be null when no coordinates are known.
		 */
		public Float GoogleLat, GoogleLng;
		public String Floor, AllFloor;
	}
	public static class Res extends ResSuccess<RMSaveWhere> {}
	
	public ResYN IsSaved;
	/**
	 * HouseId here is an int, while the requests elsewhere send HouseId as a String.
	 */
	public int HouseId;
}
