/*
 * Defines the "member.login" call. Req sends the mobile number, the code and a type, with FromType
 * fixed at 1 by default. The reply fills IsLogin plus LoginId, UserId, Nick and Avatar; the other
 * calls send that LoginId back.
 */
package com.talvovio.android.network.entity.member;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

/**
 * 登录
 */
public class NWLogin extends BaseEntity{
	@Override
	public String toString() {
		// Avatar is left out of this string.
		return "UserLogin [IsLogin=" + IsLogin + ", LoginId=" + LoginId + ", UserId=" + UserId + ", Nick=" + Nick + "]";
	}
	public ResYN IsLogin;
	public String LoginId, UserId, Nick, Avatar;
	public static class Res extends ResSuccess<NWLogin> {}
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "member.login";
		}
		public String Mobile, Code;
		public Req(String mobile, String code, int type) {
			this.Mobile = mobile;
			this.Code = code;
			this.Type = type;
		}
		/**
		 * Type and FromType are not printed here, only Mobile and Code.
		 */
		@Override
		public String toString() {
			return "Req [Mobile=" + Mobile + ", Code=" + Code + "]";
		}
		
		public int Type;
		/**
		 * FromType starts at 1 for every Req and no constructor parameter changes it.
		 */
		public int FromType = 1;
	}
}
