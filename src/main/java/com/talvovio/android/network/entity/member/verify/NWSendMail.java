/*
 * Models the member.sendmail call: Req holds the login id and email address, and Res wraps an
 * NWSendMail result whose IsSend flag carries the server's Y/N answer.
 */
package com.talvovio.android.network.entity.member.verify;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

public class NWSendMail extends BaseEntity {
    /**
     * IsSend : Y
     */

    public ResSuccess.ResYN IsSend;

    public static class Req extends ReqBase {

        /**
         * LoginId : a
         * Email : string
         */

        String LoginId;
        String Email;

        /**
         * Both fields are package-private, so callers outside the package can set them only here.
         */
        public Req(String loginId, String email) {
            LoginId = loginId;
            Email = email;
        }

        @Override
        public String getMethod() {
            return "member.sendmail";
        }

    }

    public static class Res extends ResSuccess<NWSendMail> {
    }
}
