/*
 * Payload for data.getproperty: facilities split into three FT lists plus an icon path, and four
 * maps from integer id to name for occupations, hobbies, tenant tags and preferences. Res wraps it
 * as the Result.
 */
package com.talvovio.android.network.entity.datatool;

import android.support.v4.util.ArrayMap;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

public class NWGetProperty extends BaseEntity {

	public Facility Facilitys;
	public ArrayMap<Integer, String> Occupations;
	public ArrayMap<Integer, String> Hobbys;
	public ArrayMap<Integer, String> TenantsTags;
	public ArrayMap<Integer, String> Preference;

	public static class Facility {
		public ArrayList<FT> inroom;
		public ArrayList<FT> inside;
		public ArrayList<FT> outside;
		public String IcoPath;

		@Override
		public String toString() {
			// IcoPath is left out of this text.
			return "Facilitys [inroom=" + inroom + ", inside=" + inside + ", outside=" + outside + "]";
		}

	}

	public static class FT {
		public int Id;
		public String Name;

		@Override
		public String toString() {
			return "FT [Id=" + Id + ", Name=" + Name + "]";
		}
	}

	public static class Req extends ReqBase {
		@Override
		public String getMethod() {
			return "data.getproperty";
		}
	}

	public static class Res extends ResSuccess<NWGetProperty> {
	}

	@Override
	public String toString() {
		// Labelled Res, and Preference is left out of the string.
		return "Res [Facilitys=" + Facilitys + ", Occupations=" + Occupations + ", Hobbys=" + Hobbys + ", TenantsTags="
				+ TenantsTags + "]";
	}

}
