/*
 * Defines the "house.saveroom" call. The Req constructor takes room details as Java values,
 * flattens its two lists into strings, and stores everything in public fields. Res wraps the
 * reply, whose IsSaved flag and RoomId field come back in this class.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;
import com.talvovio.android.network.loader.NWLoader;

import java.util.ArrayList;

/**
 * 保存房间
 */
public class RMSaveRoom extends BaseEntity {
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "house.saveroom";
		}
		public String LoginId, HouseId, RoomId, Apartment, RoomName;
		/**
		 * These four are primitive ints, so an unset value goes out as 0, not as an absent field.
		 */
		public int Area, Price, MaxPeople, Front;
		public String FacilityId;//array
		public String CustomFacility;//array
		public String Intro;
		public Req(String loginId, String houseId, String roomId,
				String apartment, String roomName, int area, int price,
				int maxPeople, int front, ArrayList<Integer> facilityId,
				ArrayList<String> customFacility, String intro) {
			this.LoginId = loginId;
			this.HouseId = houseId;
			this.RoomId = roomId;
			this.Apartment = apartment;
			this.RoomName = roomName;
			this.Area = area;
			this.Price = price;
			this.MaxPeople = maxPeople;
			this.Front = front;
			// Both lists are turned into single strings by NWLoader.parseToArrayString before
			// storage, so FacilityId and CustomFacility are Strings even though the constructor
			// takes lists.
			this.FacilityId = NWLoader.parseToArrayString(facilityId);
			this.CustomFacility = NWLoader.parseToArrayString(customFacility);
			this.Intro = intro;
		}
	}
	public static class Res extends ResSuccess<RMSaveRoom> {}
	
	public ResYN IsSaved;
	/**
	 * RoomId in the reply is separate from Req.RoomId; it is filled from the server's answer.
	 */
	public String RoomId;
}
