/*
 * Search suggestions through tools.suggest. Req carries CityId and KeyWord; CommunityReq and
 * AllReq add a Type field preset to B or A, and each pairs with its own response: CommRes wraps a
 * list of Community records, AllRes a list of Mix records. All three request classes return the
 * same method string, so only the Type value and the chosen response class set them apart.
 */
package com.talvovio.android.network.entity.datatool;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

import roboguice.util.Strings;

public class BasicSuggest extends BaseEntity {
	public static class CommRes extends ResSuccess<CommResult> {
	}

	public static class AllRes extends ResSuccess<AllResult> {
	}

	public static class CommunityReq extends Req {
		/**
		 * Declared in the subclass, so a plain Req object has no Type field at all.
		 */
		public SuggestType Type = SuggestType.B;

		public CommunityReq(String cityId, String keyWord) {
			super(cityId, keyWord);
		}

	}

	public static class AllReq extends Req {
		public SuggestType Type = SuggestType.A;

		public AllReq(String cityId, String keyWord) {
			super(cityId, keyWord);
		}

	}

	public static class Req extends ReqBase {
		public String CityId;
		public String KeyWord;

		/**
		 * Neither value is checked; a null goes straight into the request.
		 */
		public Req(String cityId, String keyWord) {
			super();
			CityId = cityId;
			KeyWord = keyWord;
		}

		@Override
		public String getMethod() {
			return "tools.suggest";
		}
	}

	/**
	 * 搜索建议类型，随请求一起发送
	 */
	public enum SuggestType {
		A, B, C
	}

	public static class CommResult {
		public ArrayList<Community> Suggests = null;

		@Override
		public String toString() {
			return "CommResult [Suggests=" + Suggests + "]";
		}
	}

	public static class Community {
		public String CommunityId;
		public String CommunityName;
		public String BoroughId;
		public String BoroughName;
		public String DistrictId;
		public String DistrictName;
		public String CityId;
		public String CityName;
		public String Address;
		public Double GoogleLat;
		public Double GoogleLng;

		@Override
		public String toString() {
			// Shows CommunityName alone when Strings.isEmpty finds BoroughName empty, else joins
			// both; for example Oak Court and North give Oak Court - North.
			return Strings.isEmpty(BoroughName) ? CommunityName : (CommunityName + " - " + BoroughName);
		}
	}

	public static class AllResult {
		public ArrayList<Mix> Suggests = null;

		@Override
		public String toString() {
			return "AllResult [Suggests=" + Suggests + "]";
		}
	}

	public static class Mix {
		/**
		 * A plain int here, not the SuggestType enum set on requests.
		 */
		public int Type;
		public String Name;
		public String BoroughId;
		public String DistrictId;
		public String CommunityId;
		public String LineId;
		public Double GoogleLat;
		public Double GoogleLng;

		@Override
		public String toString() {
			return "Mix [Type=" + Type + ", Name=" + Name + ", BoroughId=" + BoroughId + ", DistrictId="
					+ DistrictId + ", CommunityId=" + CommunityId + ", LineId=" + LineId + ", GoogleLat=" + GoogleLat
					+ ", GoogleLng=" + GoogleLng + "]";
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((BoroughId == null) ? 0 : BoroughId.hashCode());
			result = prime * result + ((CommunityId == null) ? 0 : CommunityId.hashCode());
			result = prime * result + ((DistrictId == null) ? 0 : DistrictId.hashCode());
			result = prime * result + ((GoogleLat == null) ? 0 : GoogleLat.hashCode());
			result = prime * result + ((GoogleLng == null) ? 0 : GoogleLng.hashCode());
			result = prime * result + ((LineId == null) ? 0 : LineId.hashCode());
			result = prime * result + ((Name == null) ? 0 : Name.hashCode());
			result = prime * result + Type;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Mix other = (Mix) obj;
			if (BoroughId == null) {
				if (other.BoroughId != null)
					return false;
			} else if (!BoroughId.equals(other.BoroughId))
				return false;
			if (CommunityId == null) {
				if (other.CommunityId != null)
					return false;
			} else if (!CommunityId.equals(other.CommunityId))
				return false;
			if (DistrictId == null) {
				if (other.DistrictId != null)
					return false;
			} else if (!DistrictId.equals(other.DistrictId))
				return false;
			if (GoogleLat == null) {
				if (other.GoogleLat != null)
					return false;
			} else if (!GoogleLat.equals(other.GoogleLat))
				return false;
			if (GoogleLng == null) {
				if (other.GoogleLng != null)
					return false;
			} else if (!GoogleLng.equals(other.GoogleLng))
				return false;
			if (LineId == null) {
				if (other.LineId != null)
					return false;
			} else if (!LineId.equals(other.LineId))
				return false;
			if (Name == null) {
				if (other.Name != null)
					return false;
			} else if (!Name.equals(other.Name))
				return false;
			if (Type != other.Type)
				return false;
			return true;
		}
	}
}
