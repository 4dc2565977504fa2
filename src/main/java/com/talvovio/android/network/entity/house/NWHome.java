/*
 * Models the home-page call, which returns banners, a page of recommended rooms and a HaveNext
 * flag. Req only names method house.home; FalureReq and SuccessReq extend it and inherit that
 * method, differing only in fields: FalureReq sends an int city id with no coordinates, while
 * SuccessReq sends a String city id plus latitude and longitude. Unlike most responses in this
 * package, Res extends ResBase and holds Result in its own public field instead of going through
 * ResSuccess. Rooms reuse NWSearch.Room, so changes to that class change this payload too.
 */
package com.talvovio.android.network.entity.house;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

public class NWHome extends BaseEntity {

    /**
     * 主页推荐房间
     */
    public static class Result {

        // 主页banners 可能没有
        public ArrayList<Banner> Banners;

        // 推荐房间列表
        public ArrayList<NWSearch.Room> Rooms;

        public ResSuccess.ResYN HaveNext; // 是否有下一页

        @Override
        public String toString() {
            return "Result [Banners=" + Banners + ", Rooms=" + Rooms + "]";
        }

    }

    /**
     * Banner
     */
    public static class Banner {
        public String Image; // 展示的图片地址
        public String Url; // 点击后打开的地址URL

        @Override
        public String toString() {
            return "Banner [Image=" + Image + ", Url=" + Url + "]";
        }

    }

    /**
     * 请求
     */
    public static class Req extends ReqBase {

        @Override
        public String getMethod() {
            // 获取主页数据
            return "house.home";
        }

    }

    public static class FalureReq extends Req {
        public String LoginId; // [必选]登陆信息

        /**
         * The initializer of 1 is replaced by the constructor's page argument, so passing 0 sends
         * 0.
         */
        public int Page = 1; // [非必选] 页码

        /**
         * CityId is an int here but a String in SuccessReq, so the same field name carries
         * different types depending on which request is built.
         */
        public int CityId; // [可选] 城市编号

        public FalureReq(String loginId, int cityId, int page) {
            this.LoginId = loginId;
            this.CityId = cityId;
            this.Page = page;
        }
    }

    public static class SuccessReq extends Req {
        public String LoginId; // [必选]登陆信息

        public int Page = 1; // [非必选] 页码

        public String CityId; // [可选] 城市编号


        /**
         * Latitude and longitude are doubles, with field names spelled Googlelat and Googlelng,
         * unlike the GoogleLat and GoogleLng used in ReqSearchFilter.
         */
        public double Googlelat; // 谷歌经纬度lat

        public double Googlelng; // 谷歌经纬度lng

        public SuccessReq(String loginId, double googleLat, double googleLng, String cityId, int page) {
            this.LoginId = loginId;
            this.Googlelat = googleLat;
            this.Googlelng = googleLng;
            this.CityId = cityId;
            this.Page = page;
        }
    }

    /**
     * 响应
     */
    public static class Res extends ResBase {

        public Result Result;

    }

}
