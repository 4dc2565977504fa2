/*
 * Payload for tools.getpointaddress: Req carries a latitude and longitude pair, and Res wraps the
 * CityId, City, Address and IsOpen values of this class.
 */
package com.talvovio.android.network.entity.datatool;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

public class BasicGetPointAddress extends BaseEntity {
	public String CityId;
	public String City;
	public String Address;
	public ResSuccess.ResYN IsOpen;

	public BasicGetPointAddress() {
	}

	public static class Res extends ResSuccess<BasicGetPointAddress> {
	}

	public static class Req extends ReqBase {
		/**
		 * Both coordinates are boxed Doubles, so either can be null; the constructor stores them
		 * unchecked.
		 */
		public Req(Double googleLat, Double googleLng) {
			super();
			this.GoogleLat = googleLat;
			this.GoogleLng = googleLng;
		}

		public Double GoogleLat;
		public Double GoogleLng;

		@Override
		public String getMethod() {
			return "tools.getpointaddress";
		}
	}

	@Override
	public String toString() {
		// Output is labelled GetLocation, not the class name.
		return "GetLocation [CityId=" + CityId + ", City=" + City + ", Address=" + Address + ", IsOpen=" + IsOpen + "]";
	}
}
