/*
 * Models the member.saveavatar call: Req pairs a login id with an image, and Res wraps an
 * NWSaveAvatar result that gives the IsSaved flag and an Avatar string.
 */
package com.talvovio.android.network.entity.member.verify;

import com.google.gson.annotations.Expose;
import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

public class NWSaveAvatar extends BaseEntity {
    /**
     * IsSaved : Y
     * Avatar : string
     */

    public ResSuccess.ResYN IsSaved;
    public String Avatar;

    public static class Req extends ReqBase {

        /**
         * LoginId : a
         * ImageStream : string
         */

        public String LoginId;
        public String ImageStream;
        @Expose
        public String ImagePath;

        /**
         * Only LoginId and the local ImagePath are set here; ImageStream stays null until some
         * other code assigns it before the request is sent.
         */
        public Req(String loginId, String imagePath) {
            LoginId = loginId;
            ImagePath = imagePath;
        }

        @Override
        public String getMethod() {
            return "member.saveavatar";
        }


    }

    public static class Res extends ResSuccess<NWSaveAvatar> {
    }
}
