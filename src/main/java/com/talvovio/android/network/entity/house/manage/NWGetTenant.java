/*
 * Models fetching a room's tenant requirements: Req sends the login id and room id under method
 * house.gettenant. The payload gives the occupant count, age and occupation requirements, a custom
 * occupation, and the room's id and name. The requirement fields are boxed Integers, so each can
 * be null, unlike the int fields used in NWGetRoom.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

/**
 * 获取租客信息
 */
public class NWGetTenant extends BaseEntity {
    /** 入住人数要求 */
    public Integer TenantTag;

    /** 入住人的年龄要求 */
    public Integer Age;

    /** 入住人职业要求 */
    public Integer Occupation;

    /** 自定义职业 */
    public String CustomOccupation;

    /** 房源编号 */
    public String RoomId;

    /** 房源名 */
    public String RoomName;

    public static class Req extends ReqBase {
        public String LoginId; // [必选]登陆信息
        public String RoomId; // [必需]房源编号

        public Req(String loginId, String roomId) {
            LoginId = loginId;
            RoomId = roomId;
        }

        @Override
        public String getMethod() {
            return "house.gettenant";
        }
    }

    public static class Res extends ResSuccess<NWGetTenant> {
    }
}
