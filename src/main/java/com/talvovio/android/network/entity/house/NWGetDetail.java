/*
 * Defines the payload returned for one listing's detail view and the request that fetches it. Req
 * carries a login id and room id and names method house.getdetail, and Res types the success
 * payload as NWGetDetail itself. The top-level fields cover price, images, location, three
 * facility lists, roommate preference, landlord, favorite flag and share text. The nested
 * Preference, Facility, Image, Room, Landlord, Share and Place types are plain value holders for
 * those fields; OtherRooms lists Room entries for the same apartment. Besides the Req constructor
 * and getMethod, the only behavior is toString.
 */
package com.talvovio.android.network.entity.house;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

/**
 * 获取房源详情
 */
public class NWGetDetail extends BaseEntity {

    /**
     * 室友性别和爱好
     */
    public static class Preference {
        public String Sex;
        /**
         * The list shares its enclosing class's name, which Java allows because fields and types
         * live in separate namespaces.
         */
        public ArrayList<String> Preference;
    }

    /**
     * 设施
     */
    public static class Facility {
        public int Id;
        public String Name;

        @Override
        public String toString() {
            return "Facility [Id=" + Id + ", Name=" + Name + "]";
        }

    }

    /**
     * 图片信息
     */
    public static class Image {
        public String Id;
        public String Image;

        @Override
        public String toString() {
            // The Image field is printed under the label Url, so log lines show Url= for the value
            // held in Image.
            return "Image [Id=" + Id + ", Url=" + Image + "]";
        }

    }

    /**
     * 房间
     */
    public static class Room {
        public String Area;
        public String Community;
        public String Floor;
        public ResSuccess.ResYN IsClosing;
        public String RoomId;
        /**
         * MaxPeople is a String here, while NWSearch.Room holds the same idea as an int, so code
         * moving values between them has to convert.
         */
        public String MaxPeople; // 入住人数

        public String RoomName;

        public String Age;
        public String TenantTag;
        public String Cover;

        public String Occupation;
        public String Front;
        public String Price;

        @Override
        public String toString() {
            return "Room [RoomId=" + RoomId + ", RoomName=" + RoomName + ", Price=" + Price + ", Cover=" + Cover + ", Area=" + Area
                    + ", Front=" + Front + ", Floor=" + Floor + ", Community=" + Community + ", Age=" + Age + ", TenantTag=" + TenantTag
                    + ", Occupation=" + Occupation + ", IsClosing=" + IsClosing + "]";
        }

    }

    /**
     * 房东信息
     */
    public static class Landlord {
        public String UserId;
        public String Avatar;
        public String Nick;
        /**
         * Sex is an int that starts at 0 until assigned, unlike the String LandlordSex in
         * NWSearch.Room.
         */
        public int Sex = 0;
        public String Occupation;
        public String Star;
        public ArrayList<String> Hobbys;

        @Override
        public String toString() {
            return "Landlord [UserId=" + UserId + ", Avatar=" + Avatar + ", Nick=" + Nick + ", Sex=" + Sex + ", Occupation="
                    + Occupation + ", Star=" + Star + ", Hobbys=" + Hobbys + "]";
        }

    }

    /**
     * Share groups the link, title, text and cover image used for sharing; it defines no toString
     * of its own.
     */
    public static class Share {
        public String Url; // 分享URL
        public String Title; // 分享标题
        public String Content; // 分享内容
        public String Cover; // 封面图片
    }

    /**
     * 房源place
     */
    public static class Place {
        /**
         * Coordinates are held as float here, whereas NWHome.SuccessReq uses double for its
         * latitude and longitude.
         */
        public float GoogleLat;

        public float GoogleLng;

        public String Address;


        @Override
        public String toString() {
            return "Place [GoogleLat=" + GoogleLat + ", GoogleLng=" + GoogleLng + ", Address=" + Address + "]";
        }


    }

    /** 房源编号 */
    public String HouseId;

    /** 所点击的房源编号 */
    public String RoomId;

    /** 房源名称 */
    public String RoomName;

    /** 公寓名 */
    public String Apartment;

    /** 区域 */
    public String Area;

    /** 社区 */
    public String Community;

    /** 是否暂停招租 */
    public ResSuccess.ResYN IsClosing;

    /** 租金 */
    public String Price;

    /** 分期租金 */
    public String Instalment;

    /** 图片列表 */
    public ArrayList<Image> Images;

    /** 房源place */
    public Place Place;

    /** 查看同一公寓的其他房间 */
    public ArrayList<Room> OtherRooms;

    /** 详细房源显示Ico */
    public String IcoPath;
    /** 房间设施 */
    public ArrayList<Facility> RoomFacility;

    /** 房子设施 */
    public ArrayList<Facility> HouseFacility;

    /** 外部设施 */
    public ArrayList<Facility> OutFacility;

    /** 房子介绍 */
    public String Intro;

    /** 室友要求 */
    public Preference Preference;

    /** 房东信息 */
    public Landlord Landlord;

    /** 是否收藏 */
    public ResSuccess.ResYN IsFavarite;

    /** 分享内容 */
    public Share Share;

    /** 入住人数(最多) */
    public String MaxPeople;

    /**
     * The output is labelled RoomInfo and prints nested objects through their own toString, so
     * Preference, which defines none, appears in Object's default class-and-hash form.
     */
    @Override
    public String toString() {
        return "RoomInfo [HouseId=" + HouseId + ", RoomId=" + RoomId + ", RoomName=" + RoomName + ", Apartment=" + Apartment
                + ", Area=" + Area + ", Community=" + Community + ", IsClosing=" + IsClosing + ", Price=" + Price + ", Instalment=" +
                Instalment + ", Images=" + Images + ", Place=" + Place + ", OtherRooms=" + OtherRooms +
                ", IcoPath=" + IcoPath + ", RoomFacility=" + RoomFacility + ", HouseFacility=" + HouseFacility + ", OutFacility="
                + OutFacility + ", Intro=" + Intro + ", Preference=" + Preference + ", Landlord=" + Landlord + ", IsFavarite=" + IsFavarite + "]";
    }

    /**
     * Res adds nothing; its type argument makes NWGetDetail the success payload.
     */
    public static class Res extends ResSuccess<NWGetDetail> {

    }

    public static class Req extends ReqBase {

        // [必选]登陆信息
        public String LoginId;

        // [必选]房源编号
        public String RoomId;

        /**
         * Both fields are marked required, but the constructor stores them as given, so null
         * values pass straight into the request.
         */
        public Req(String loginId, String roomId) {
            LoginId = loginId;
            RoomId = roomId;
        }

        @Override
        public String getMethod() {
            return "house.getdetail";
        }

    }

}
