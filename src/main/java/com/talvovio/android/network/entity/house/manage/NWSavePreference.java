/*
 * Defines the "member.savepreference" call. Req carries the login and house ids, a sex code and
 * the preference text chosen plus a custom one. Res wraps the reply, whose IsSaved flag reports
 * the outcome.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

/**
 * 保存房主偏好
 */
public class NWSavePreference extends BaseEntity {
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "member.savepreference";
		}
		public String LoginId, HouseId;
		/**
		 * Sex is a primitive int, so it always holds a number, while any of the String fields may
		 * be null.
		 */
		public int Sex;
		public String Preference;
		public String PreferenceCustom;
		public Req(String loginId, String houseId, int sex,
				String preference, String preferenceCustom) {
			this.LoginId = loginId;
			this.HouseId = houseId;
			this.Sex = sex;
			this.Preference = preference;
			this.PreferenceCustom = preferenceCustom;
		}
	}
	public static class Res extends ResSuccess<NWSavePreference> {}

	public ResYN IsSaved;
}
