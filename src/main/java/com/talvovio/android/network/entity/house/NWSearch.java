/*
 * Holds search results: Res types the success payload as NWSearch, whose Rooms list holds Room
 * entries with price, location, nearest-subway data, favorite flag and a landlord summary. No
 * request type is declared here; ReqSearchFilter in this package is the class whose getMethod
 * returns house.search. NWHome.Result reuses Room for its recommended list, so field changes here
 * affect both payloads.
 */
package com.talvovio.android.network.entity.house;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

public class NWSearch extends BaseEntity {
    public ArrayList<Room> Rooms;

    /**
     * 卧室
     */
    public static class Room {


        /** 地铁信息类型 */
        public enum InfoType {
            /**
             * Type below holds one of these three constants; Distance and Walk are Strings, so
             * callers parse them before doing any arithmetic.
             */
            HasTrain, // 附近有地铁
            OpenNoTrain, // 暂时无地铁但未来有开放线计划
            NoOpen // 附近没有地铁
        }

        /** 房源编号 */
        public String RoomId;

        /** 卧室名 */
        public String RoomName;

        /** 租金 */
        public String Price;

        /** 缩略图 */
        public String Cover;

        /** 公寓名 */
        public String Apartment;

        /** 社区名 */
        public String Community;

        /** 区域 */
        public String Borough;

        /** 城市 */
        public String City;

        /** 分期租金 */
        public String Instalment;

        /**
         * 与房源最近地铁站之间的距离，单位为km
         */
        public String Distance;

        /** 与房源最近地铁站之间的步行时间，单位为秒 */
        public String Walk;

        /** 是否被收藏 */
        public ResSuccess.ResYN IsFavarite;

        /** 最近地铁的详细描述 */
        public InfoType Type;

        /** 朝向 */
        public String Front;

        /** 楼层 */
        public String Floor;

        /** 建筑面积 */
        public String Area;

        /** 房东编号 */
        public String LandlordUid;

        /** 房东昵称 */
        public String LandlordNick;

        /** 房东头像 */
        public String LandlordAvatar;

        /** 房东职业 */
        public String LandlordOccupation;

        /** 房东性别 */
        public String LandlordSex;

        /** 最大入住人数 */
        public int MaxPeople;

    }

    /**
     * Res adds nothing; its type argument makes NWSearch the success payload.
     */
    public static class Res extends ResSuccess<NWSearch> {

    }

}
