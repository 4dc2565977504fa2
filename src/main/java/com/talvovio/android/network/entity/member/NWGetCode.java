/*
 * Defines the "member.getcode" call, sending a mobile number. RegReq and LoginReq extend Req and
 * each adds its own Type field: 1 for registration, 2 for login. The reply carries IsSend and
 * IsRegister flags.
 */
package com.talvovio.android.network.entity.member;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.base.ResSuccess.ResYN;

/**
 * 获取验证码
 */
public class NWGetCode extends BaseEntity{
	@Override
	public String toString() {
		// Only IsSend is printed; IsRegister is left out of the string.
		return "GetCode [IsSend=" + IsSend + "]";
	}
	public ResYN IsSend;
	public ResYN IsRegister;
	
	public static class Res extends ResSuccess<NWGetCode> {}
	/**
	 * Plain Req has no Type field; only its two subclasses add one.
	 */
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "member.getcode";
		}
		public String Mobile;
		public Req(String mobile) {
			this.Mobile = mobile;
		}
	}
	public static class RegReq extends Req {
		@Override
		public String toString() {
			return "RegReq [Mobile=" + Mobile + ", Type=" + Type + "]";
		}
		/**
		 * Type is initialized after super(mobile) returns, so it is already 1 once the constructor
		 * finishes.
		 */
		public int Type = 1;
		public RegReq(String mobile) {
			super(mobile);
		}
	}
	public static class LoginReq extends Req {
		@Override
		public String toString() {
			return "LoginReq [Mobile=" + Mobile + ", Type=" + Type + "]";
		}
		public LoginReq(String mobile) {
			super(mobile);
		}
		/**
		 * The field initializer runs during construction despite its position, so every LoginReq
		 * has Type 2.
		 */
		public int Type = 2;
	}
}
