/*
 * Describes the member.verifymail call: Req carries the login id, mail code and email sent to the
 * server, and Res wraps the reply whose NWEmailVerify result exposes the IsVerify Y/N flag.
 */
package com.talvovio.android.network.entity.member.verify;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

public class NWEmailVerify extends BaseEntity {
    /**
     * IsVerify : Y
     */

    public ResSuccess.ResYN IsVerify;

    public static class Req extends ReqBase {
        /**
         * LoginId : a
         * MailCode : string
         * Email : string
         */

        String LoginId;
        String MailCode;
        String Email;

        /**
         * The fields are package-private and have no setters, so this constructor is the only
         * place outside the package where they can be filled.
         */
        public Req(String loginId, String mailCode, String email) {
            LoginId = loginId;
            MailCode = mailCode;
            Email = email;
        }

        @Override
        public String getMethod() {
            return "member.verifymail";
        }


    }

    public static class Res extends ResSuccess<NWEmailVerify> {
    }
}
