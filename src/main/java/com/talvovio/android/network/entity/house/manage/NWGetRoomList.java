/*
 * Models the call that loads a listing's rooms and images for editing: Req sends the login id, the
 * house id and a Type of 1 under method house.getroomlist. The payload groups the apartment's
 * rooms under Rooms, outside facilities, house facilities and roommate preferences as FH objects,
 * and image groups under Images. Two nested types carry logic. RoomImage separates locally added
 * images by an id prefix and compares images by id alone. AboutImagesInfo ranks each group by id
 * prefix and tenant type and derives needUpload from that rank.
 */
package com.talvovio.android.network.entity.house.manage;

import com.google.gson.annotations.Expose;
import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

/**
 * 获取房间列表
 */
public class NWGetRoomList extends BaseEntity {


    public static class RoomImage {
        public String Id; // 图片编号,如果是新增的图片，编号以“LOCAL_IMAGE”开头

        public String Image; // 图片URL

        /**
         * LocalImage is static and not final, so reassigning it changes what isLocalImage matches
         * for every RoomImage.
         */
        public static String LocalImage = "LOCAL_IMAGE"; // 本地图片，需上传

        /**
         * Only LocalPath carries Expose in this class; whether that matters depends on the Gson
         * configuration that handles these objects.
         */
        public @Expose
        String LocalPath; // 图片本地路径

        /**
         * Returns true when Id begins with LocalImage, so "LOCAL_IMAGE_3" gives true and "1287"
         * gives false. Id must not be null here, because calling startsWith on null throws
         * NullPointerException.
         */
        public boolean isLocalImage() {
            return Id.startsWith(LocalImage);
        }

        @Override
        public String toString() {
            return "RoomImage [Id=" + Id + ", Image=" + Image + ", LocalPath=" + LocalPath + "]";
        }

        /**
         * The hash uses Id alone to stay consistent with equals: 31 * 1 + Id.hashCode(), or 31
         * when Id is null.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((Id == null) ? 0 : Id.hashCode());
            return result;
        }

        /**
         * Two images are equal when their Ids match or are both null, whatever their Image URL or
         * LocalPath, so lists and hash sets treat images with the same Id as one image.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Comparing classes rather than using instanceof means a subclass instance never
            // equals a plain RoomImage.
            if (getClass() != obj.getClass()) {
                return false;
            }
            RoomImage other = (RoomImage) obj;
            if (Id == null) {
                if (other.Id != null) {
                    return false;
                }
            } else if (!Id.equals(other.Id)) {
                return false;
            }
            return true;
        }



    }


    // 获取所有房间信息
    public AboutRoom Rooms;

    // 设施信息
    public static class FH {
        public String Sys; // 系统设施
        public String Custom; // 自定义设施
        public ResSuccess.ResYN Sex;

        @Override
        public String toString() {
            return "FH [Sys=" + Sys + ", Custom=" + Custom + "]";
        }
    }

    /**
     * The same FH shape holds outside facilities, house facilities and roommate preferences, each
     * as one system string and one custom string.
     */
    public FH OutFacility; // 外部环境设施

    public FH HouseFacility; // 房子设施
    public FH Preference; // 室友要求

    /**
     * AboutRoom pairs the apartment name with its rooms; the outer toString prints it under the
     * label Rooms.
     */
    public static class AboutRoom {
        public String Apartment; // 所属公寓

        public ArrayList<SimpleRoom> RoomList;

        @Override
        public String toString() {
            return "AboutRoom [Apartment=" + Apartment + ", RoomList=" + RoomList + "]";
        }

    }

    /**
     * Area is a String while Floor, AllFloor, Price, MaxPeople and Front are ints, and both
     * facility fields are single strings.
     */
    public static class SimpleRoom {
        public String HouseId;

        public String RoomId;

        public String RoomName;
        public String Area;

        public int Floor;

        public int AllFloor;

        public int Price;

        public int MaxPeople;

        public int Front;

        public String RoomFacility;

        public String CustomFacility;

        public String Intro;
        /**
         * TenantType, InfoComplete and VerifyState use ResYN, whose Y, N and E constants are the
         * ones displaySort compares against.
         */
        public ResSuccess.ResYN TenantType;

        public ResSuccess.ResYN InfoComplete;

        public ResSuccess.ResYN VerifyState;

        public String Ext;

        @Override
        public String toString() {
            return "SimpleRoom [HouseId=" + HouseId + ", RoomId=" + RoomId + ", RoomName=" + RoomName + ", Area=" + Area + ", Floor=" + Floor
                    + ", AllFloor=" + AllFloor + ", Price=" + Price + ", MaxPeople=" + MaxPeople + ", Front=" + Front + ", RoomFacility=" + RoomFacility
                    + ", CustomFacility=" + CustomFacility + ", Intro=" + Intro + ", TenantType=" + TenantType + ", InfoComplete=" + InfoComplete
                    + ", VerifyState=" + VerifyState + ", Ext=" + Ext + "]";
        }

    }

    /**
     * 卧室扩展
     */
    public static class AboutImagesInfo {
        public String Id; // 	扩展标识符
        public String Name; // 扩展名称
        public String Ext;

        public ResSuccess.ResYN TenantType;

        //卧室图片扩展
        public ArrayList<RoomImage> Images;
        /**
         * uploadFail starts false for each new group.
         */
        public boolean uploadFail = false;

        @Override
        public String toString() {
            return "AboutImagesInfo [Id=" + Id + ", Name=" + Name + ", Ext=" + Ext + ", Images=" + Images + ", TenantType=" + TenantType
                    + "]";
        }

        /**
         * True only when displaySort returns 1 or 100. That covers ids starting with "90", plus
         * groups with no matching prefix whose TenantType is E or null. Every rank of 1000 or more
         * gives false.
         */
        public boolean needUpload() {
            return displaySort() < 1000;
        }

        /**
         * The Id prefix checks run before TenantType, so an id starting with "90" ranks 100 even
         * when TenantType is Y. Examples: "9012" gives 100, "9105" gives 1000, id "12" with Y
         * gives 1001, with N gives 1002, and with E or null stays at 1. Id must not be null,
         * because startsWith is called on it first.
         */
        public int displaySort() {

            int sort = 1;
            if (Id.startsWith("90")) { // 外部环境 100

                sort = 100;
            } else if (Id.startsWith("91")) { // 1000

                sort = 1000;
            } else if (TenantType == ResSuccess.ResYN.Y) { // 1001

                sort = 1001;
            } else if (TenantType == ResSuccess.ResYN.N) { // 1002

                sort = 1002;
            } else if (TenantType == ResSuccess.ResYN.E) {

            }

            // The E branch matches but changes nothing, so E ends at the same default of 1 as a
            // null TenantType.
            return sort;
        }
    }

    // 图片信息
    public ArrayList<AboutImagesInfo> Images;

    public static class Req extends ReqBase {
        public String LoginId; // 登陆信息
        public String HouseId; // 房源编号
        /**
         * Type is preset to 1 and the constructor does not take it, so callers assign the field
         * directly to send a different value.
         */
        public int Type = 1;

        public Req(String loginId, String houseId) {
            LoginId = loginId;
            HouseId = houseId;
        }

        @Override
        public String getMethod() {
            return "house.getroomlist";
        }

    }

    public static class Res extends ResSuccess<NWGetRoomList> {

    }

    @Override
    public String toString() {
        // The output is labelled RMGetRoomList and prints Preference under the label Hobby.
        return "RMGetRoomList [OutFacility=" + OutFacility + ", HouseFacility=" + HouseFacility + ", Rooms=" + Rooms + ", Images=" + Images
                + ", Hobby=" + Preference + "]";
    }

}
