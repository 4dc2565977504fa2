/*
 * Defines the "member.logout" call: Req sends the LoginId, and the reply's IsLogout flag reports
 * the outcome.
 */
package com.talvovio.android.network.entity.member;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

/**
 * 登出
 */
public class NWLogout extends BaseEntity {
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "member.logout";
		}
		public String LoginId;
		public Req(String loginId) {
			this.LoginId = loginId;
		}
	}
	public static class Res extends ResSuccess<NWLogout> {}
	/**
	 * IsLogout is the only field the reply fills here.
	 */
	public ResYN IsLogout;
}
