/*
 * Defines the "member.getagreement" call: Req sends an int Type, and the reply's agreement content
 * lands in the text field.
 */
package com.talvovio.android.network.entity.member;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

/**
 * 获取协议
 */
public class NWGetAgreement extends BaseEntity{
	/**
	 * The field name is lowercase text, unlike the capitalized names the other entities use.
	 */
	public String text;
	
	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "member.getagreement";
		}
		public int Type;
		public Req(int type) {
			this.Type = type;
		}
	}
	public static class Res extends ResSuccess<NWGetAgreement> {}
}
