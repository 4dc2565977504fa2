/*
 * Models the member.verifypapers call: Req carries a login id, two integer codes and an image, and
 * Res wraps an NWVerifyPapers result with IdentityPass and ExtPass flags and a Message, the same
 * shape NWGetVerifyClosing returns.
 */
package com.talvovio.android.network.entity.member.verify;

import com.google.gson.annotations.Expose;
import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

public class NWVerifyPapers extends BaseEntity {
    /**
     * IdentityPass : Y
     * ExtPass : Y
     * Message : string
     */

    public ResSuccess.ResYN IdentityPass;
    public ResSuccess.ResYN ExtPass;
    public String Message;

    public static class Req extends ReqBase {

        /**
         * Type : 0
         * ImageStream : string
         */

        String LoginId;
        Integer Type;

        Integer CardType;
        public String ImageStream;
        @Expose
        public String ImagePath;

        /**
         * Type and CardType are boxed Integers, so null can be passed for either; ImageStream is
         * not set here and stays null until it is assigned.
         */
        public Req(String loginId, Integer type, Integer cardType, String imagePath) {
            LoginId = loginId;
            Type = type;
            CardType = cardType;
            ImagePath = imagePath;
        }

        @Override
        public String getMethod() {
            return "member.verifypapers";
        }

    }

    public static class Res extends ResSuccess<NWVerifyPapers> {
    }
}
