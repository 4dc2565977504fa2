/*
 * Models fetching one room's editable details: Req sends the login id and room id under method
 * house.getroom. The payload gives the room's name, area, floor, total floors, rent, capacity,
 * orientation, intro, custom facilities and a list of standard facilities. Area, floor and price
 * arrive as ints here, unlike the String forms used in NWGetDetail.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

/**
 * 获取房间信息
 */
public class NWGetRoom extends BaseEntity {
    /**
     * RoomId is an int in the reply while Req sends it as a String.
     */
    public int RoomId; // 房间编号

    public String RoomName; // 房间名

    public int Area; // 房间面积

    public int Floor; // 房间楼层

    public int AllFloor; // 楼层总数

    public int Price; // 房租

    public int MaxPeople; // 最大入住人数

    public int Front; // 房间朝向

    public String CustomFacility; // 其他设施

    public String Intro; // 房间介绍

    public ArrayList<Facility> Facility; // 房间设施

    // 房间设施
    public static class Facility {
        public int Id; // 设施编号
        public String Name; // 设施名称
        public String Ico; // 设施图标URL，应用可根据此项显示图标
    }

    public static class Req extends ReqBase {

        public String LoginId; // 登陆信息
        public String RoomId; // [必选]房源编号

        public Req(String loginId, String roomId) {
            LoginId = loginId;
            RoomId = roomId;
        }

        @Override
        public String getMethod() {
            return "house.getroom";
        }

    }

    public static class Res extends ResSuccess<NWGetRoom> { // 正确填充数据

    }
}
