/*
 * Defines the "house.saveroomlist" call, sending a login id, house id and apartment string. Res
 * wraps the reply, whose IsSaved flag reports the outcome.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

/**
 * 保存有房间的公寓
 */
public class RMSaveRoomList extends BaseEntity {
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "house.saveroomlist";
		}
		public String LoginId, HouseId, Apartment;
		public Req(String loginId, String houseId, String apartment) {
			this.LoginId = loginId;
			this.HouseId = houseId;
			this.Apartment = apartment;
		}
	}
	public static class Res extends ResSuccess<RMSaveRoomList> {}
	
	/**
	 * IsSaved is the only field the reply fills in this entity.
	 */
	public ResYN IsSaved;
}
