/*
 * Defines the "member.getinfo" call. Req sends a user id, and the reply fills this class with
 * profile fields: avatar, nickname, codes for sex, star, age and occupation, hobby strings, an
 * about text and the IsLandlord flag.
 */
package com.talvovio.android.network.entity.member;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

/**
 * 获取用户信息
 */
public class NWGetInfo extends BaseEntity {
	@Override
	public String toString() {
		return "UserInfo [UserId=" + UserId + ", Avatar=" + Avatar + ", Nick="
				+ Nick + ", Sex=" + Sex + ", Star=" + Star +
				", Age=" + Age + ", Occupation=" + Occupation +
				", CustomOccupation=" + CustomOccupation + ", Hobbys=" + Hobbys + 
				", CustomHobbys=" + CustomHobbys + ", About=" + About + 
				", IsLandlord=" + IsLandlord + "]";
	}
	/**
	 * UserId is an int here but is sent as a String in Req.UserId.
	 */
	public int UserId;
	public String Avatar, Nick;
	/**
	 * These codes are primitive ints, so a missing value reads as 0.
	 */
	public int Sex, Star, Age, Occupation;
	public String CustomOccupation, Hobbys, CustomHobbys, About;
	public ResYN IsLandlord;
	
	public static class Res extends ResSuccess<NWGetInfo> {}
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "member.getinfo";
		}
		/**
		 * This UserId is the String sent to the server and is separate from the int UserId on the
		 * outer class.
		 */
		public String UserId;
		public Req(String userId) {
			this.UserId = userId;
		}
	}
}
