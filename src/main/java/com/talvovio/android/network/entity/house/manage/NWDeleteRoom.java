/*
 * Models removing one room from a listing: Req sends the login id and room id under method
 * house.deleteroom, and the reply reports the outcome in a flag named IsSaved rather than
 * IsDeleted.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

/**
 * 删除房间
 */
public class NWDeleteRoom extends BaseEntity {

    public ResSuccess.ResYN IsSaved; // 是否保存成功 Y 成功, N 不成功

    public static class Req extends ReqBase {

        String LoginId;
        String RoomId; // [必选]房源编号

        public Req(String loginId, String roomId) {
            LoginId = loginId;
            RoomId = roomId;
        }

        @Override
        public String getMethod() {
            return "house.deleteroom";
        }

    }

    public static class Res extends ResSuccess<NWDeleteRoom> {
    }
}
