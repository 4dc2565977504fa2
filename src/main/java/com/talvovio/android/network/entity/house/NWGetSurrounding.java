/*
 * Models the nearby-listings call. Req sends only a room id under method house.getsurrounding,
 * with no login id. The success payload is the nested Result, whose Rooms list holds
 * NWGetSurrounding instances, so this outer class serves as the list element rather than as the
 * payload itself.
 */
package com.talvovio.android.network.entity.house;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

/**
 * 获取房源周边房源
 */
public class NWGetSurrounding extends BaseEntity {
    /** 房源编号 */
    public String RoomId;

    /** 房源名称 */
    public String RoomName;

    /** 租金 */
    public String Price;

    /** 分期租金 */
    public String Instalment;

    /** 缩略图 */
    public String Cover;

    /** 建筑面积 */
    public String Area;

    /** 朝向 */
    public String Front;

    /** 楼层 */
    public String Floor;

    /** 社区 */
    public String Community;

    /** 是否暂停招租 */
    public char IsClosing;

    /**
     * Result wraps the list so the success payload is an object with a Rooms field; each element
     * uses the outer class's fields.
     */
    public static class Result {
        public ArrayList<NWGetSurrounding> Rooms;

        @Override
        public String toString() {
            return "Result [Rooms=" + Rooms + "]";
        }

    }

    /**
     * Res is typed on Result, not on NWGetSurrounding, which is what puts the room list one level
     * down.
     */
    public static class Res extends ResSuccess<Result> {

    }

    public static class Req extends ReqBase {

        // [必选]房源编号
        public String RoomId;

        public Req(String roomId) {
            RoomId = roomId;
        }

        @Override
        public String getMethod() {
            return "house.getsurrounding";
        }

    }

    @Override
    public String toString() {
        // Output is labelled SurroundingRoom, and IsClosing is printed as its raw char value.
        return "SurroundingRoom [RoomId=" + RoomId + ", RoomName=" + RoomName + ", Price=" + Price + ", Instalment=" + Instalment +
                ", Cover=" + Cover + ", Area=" + Area + ", Front=" + Front + ", Floor=" + Floor + ", Community=" +
                Community + ", IsClosing=" + IsClosing + "]";
    }

}
