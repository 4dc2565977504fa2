/*
 * Models the call that fetches a landlord's phone number: Req sends the login id and room id under
 * method house.getcontact, and the reply entity carries only the Contact string.
 */
package com.talvovio.android.network.entity.house;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

/**
 * 获取房东电话号码
 */
public class NWGetContact extends BaseEntity {
    public String Contact;  // 联系人电话

    public static class Req extends ReqBase {

        String LoginId;
        String RoomId;

        public Req(String loginId, String roomId) {
            LoginId = loginId;
            RoomId = roomId;
        }

        @Override
        public String getMethod() {
            return "house.getcontact";
        }
    }

    public static class Res extends ResSuccess<NWGetContact> {
    }
}
