/*
 * Payload for help.getcontactus: a list of phone entries with title, number and extension, plus
 * WeiBo and Weixin entries that share the IM Title and Content shape. Res wraps it as the Result.
 */
package com.talvovio.android.network.entity.datatool;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

public class HelpGetContactus extends BaseEntity {
	public ArrayList<Phone> Phone;
	public IM WeiBo;
	public IM Weixin;

	public static class Phone {
		public String Title;
		public String Number;
		public String Ext;
	}

	public static class IM {
		public String Title;
		public String Content;
	}

	public static class Req extends ReqBase {
		public Req() {
			super();
		}

		@Override
		public String getMethod() {
			return "help.getcontactus";
		}
	}

	public static class Res extends ResSuccess<HelpGetContactus> {
	}

}
