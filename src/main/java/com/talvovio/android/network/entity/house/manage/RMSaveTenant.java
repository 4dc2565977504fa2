/*
 * Defines the "house.savetenant" call. Req takes room identity plus tenant requirements, and the
 * reply brings back IsSaved and a RoomId. Type is required as an int, while the other requirement
 * codes are optional.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

/**
 * 保存房客要求
 */
public class RMSaveTenant extends BaseEntity {
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "house.savetenant";
		}
		public String LoginId, RoomId, HouseId, Apartment, RoomName;
		/**
		 * Type is a primitive int and always carries a value.
		 */
		public int Type;
		/**
		 * Age, TenantTag and Occupation are boxed Integers, so callers may pass null to leave a
		 * requirement unset, unlike Type.
		 */
		public Integer Age, TenantTag, Occupation;
		public String CustomOccupation;
		public Req(String loginId, String roomId, String houseId,
				String apartment, String roomName, int type, Integer age,
				Integer tenantTag, Integer occupation, String customOccupation) {
			this.LoginId = loginId;
			this.RoomId = roomId;
			this.HouseId = houseId;
			this.Apartment = apartment;
			this.RoomName = roomName;
			this.Type = type;
			this.Age = age;
			this.TenantTag = tenantTag;
			this.Occupation = occupation;
			this.CustomOccupation = customOccupation;
		}
	}
	public static class Res extends ResSuccess<RMSaveTenant> {}
	
	public ResYN IsSaved;
	/**
	 * The reply's RoomId is read from the server response, apart from the one sent in Req.
	 */
	public String RoomId;
}
