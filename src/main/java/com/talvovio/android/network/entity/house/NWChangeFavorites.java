/*
 * Models the favorites toggle call: Req carries the login id, an add or remove choice from
 * ChangeFavorites and the room id string under method member.changefavorites, and the reply entity
 * reports the outcome through the ResYN flag IsSaved.
 */
package com.talvovio.android.network.entity.house;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

/**
 * 新增或取消房源收藏
 */
public class NWChangeFavorites extends BaseEntity {
    public enum ChangeFavorites {
        add, remove;
    }

    public ResSuccess.ResYN IsSaved;

    public static class Req extends ReqBase {
        String LoginId;
        ChangeFavorites Type;
        String RoomIds; // 房源编号，必须

        public Req(String loginId, ChangeFavorites type, String roomIds) {
            LoginId = loginId;
            Type = type;
            RoomIds = roomIds;
        }

        @Override
        public String getMethod() {
            return "member.changefavorites";
        }
    }

    public static class Res extends ResSuccess<NWChangeFavorites> {
    }
}
