/*
 * Payload for data.getrange, sent with a CityId. The response has two lists: districts, each with
 * named areas, and lines, each with named stations that carry coordinates. Unlike most entities
 * here, Res wraps the nested Result class rather than BasicGetRange, which has no fields of its
 * own.
 */
package com.talvovio.android.network.entity.datatool;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

public class BasicGetRange extends BaseEntity {

	public static class Districts {
		public String Id;
		public String Name;
		public ArrayList<DistrictsArea> List;

	}

	public static class DistrictsArea {
		public String Id;
		public String Name;
	}

	public static class Lines {
		public String Id;
		public String Name;
		public ArrayList<LineStation> List;
	}

	public static class LineStation {
		public String Name;
		public Double GoogleLat;
		public Double GoogleLng;
	}

	public static class Result {
		public ArrayList<Districts> Districts;
		public ArrayList<Lines> Lines;
	}

	public static class Res extends ResSuccess<Result> {
	}

	public static class Req extends ReqBase {
		public String CityId;

		public Req(String cityId) {
			super();
			CityId = cityId;
		}

		@Override
		public String getMethod() {
			return "data.getrange";
		}
	}

}
