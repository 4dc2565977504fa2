/*
 * Models deleting listing images: Req sends the login id, the room id and a list of image ids
 * under method house.deleteimage, and IsDeleted in the reply reports the result.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.loader.NWLoader;

import java.util.ArrayList;

/**
 * 删除图片
 */
public class NWDeleteImage extends BaseEntity {
    public ResSuccess.ResYN IsDeleted; // 是否删除成功 Y 成功, N 不成功

    public static class Req extends ReqBase {
        public String LoginId; // 登陆信息
        public String ImageIds; // 数组形式[必选]房源图片编号
        public String RoomId; // 房源编号, 进入房源管理页面所携带过来的RoomId

        public Req(String loginId, String roomId, ArrayList<String> imageIds) {
            LoginId = loginId;
            // NWLoader.parseToArrayString turns the list into one String when the request is
            // built, so later edits to the passed list do not reach the request.
            ImageIds = NWLoader.parseToArrayString(imageIds);
            RoomId = roomId;
        }

        @Override
        public String getMethod() {
            return "house.deleteimage";
        }

    }

    public static class Res extends ResSuccess<NWDeleteImage> {
    }
}
