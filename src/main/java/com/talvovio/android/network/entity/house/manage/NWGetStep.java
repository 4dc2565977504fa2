/*
 * Fetches the current step of publishing or managing a house. Req sends the login id, an int Type
 * and a house id under method house.getstep. PubReq fixes Type at 1 with an empty house id, and
 * ManageReq fixes Type at 2 with the given id. The reply carries Step, Status, Complete and a
 * HouseId.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

/**
 * 获取发布和管理时的当前状态
 */
public class NWGetStep extends BaseEntity {
    public int Step; // 步骤
    public int Status;
    public int Complete;
    public String HouseId;

    public static class Res extends ResSuccess<NWGetStep> {

    }

    public static class Req extends ReqBase {
        public String LoginId; // 登陆信息
        public int Type;
        public String HouseId;

        public Req(String loginId, int type, String houseId) {
            LoginId = loginId;
            Type = type;
            HouseId = houseId;
        }

        @Override
        public String getMethod() {
            return "house.getstep";
        }

    }

    public static class ManageReq extends Req {
        public ManageReq(String loginId, int houseId) {
            // The int id becomes a String by concatenation, so houseId 42 is sent as HouseId "42".
            super(loginId, 2, houseId + "");
        }
    }

    public static class PubReq extends Req {
        public PubReq(String loginId) {
            // Publishing starts without a house, so an empty string is sent in place of an id.
            super(loginId, 1, "");
        }
    }
}
