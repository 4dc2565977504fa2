/*
 * Saves a house's facility selection: Req sends the login id, the house id, an in or out Type, the
 * chosen facility ids and free-text custom facilities under method house.savefacility. IsSaved in
 * the reply reports the outcome.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.loader.NWLoader;

import java.util.ArrayList;

/**
 * 保存房间设施
 */
public class NWSaveFacility extends BaseEntity {
    public enum Facility {
        in, out;
    }

    public ResSuccess.ResYN IsSaved;
    
    public static class Req extends ReqBase {
        public String LoginId; // [必选]登陆信息
        public String HouseId; // [必需]房源编号
        public Facility Type; // 类型, 内部或外部

        public String FacilityId; // 设施编号
        public String CustomFacility; // 自定义设施

        public Req(String loginId, String houseId, Facility type, ArrayList<Integer> facilityId, String customFacility) {
            this.LoginId = loginId;
            this.HouseId = houseId;
            this.Type = type;
            // NWLoader.parseToArrayString turns the Integer list into one String when the request
            // is built, so later edits to the list do not change what is sent.
            this.FacilityId = NWLoader.parseToArrayString(facilityId);
            this.CustomFacility = customFacility;
        }

        @Override
        public String getMethod() {
            return "house.savefacility";
        }
    }

    public static class Res extends ResSuccess<NWSaveFacility> {}
}
