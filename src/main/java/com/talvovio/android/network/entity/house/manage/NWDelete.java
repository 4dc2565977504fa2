/*
 * Models deleting a whole listing: Req sends the login id and house id under method house.delete,
 * and the reply entity's IsDeleted flag reports the outcome. It is keyed by house id, whereas
 * NWDeleteRoom is keyed by room id.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

public class NWDelete extends BaseEntity {
    public ResSuccess.ResYN IsDeleted; // 是否删除成功 Y 成功, N 不成功

    public static class Res extends ResSuccess<NWDelete> {
    }

    public static class Req extends ReqBase {

        public String LoginId; // 登陆信息
        public String HouseId; // 房源编号

        @Override
        public String getMethod() {
            return "house.delete";
        }

        public Req(String loginId, String houseId) {
            LoginId = loginId;
            HouseId = houseId;
        }
    }
}
