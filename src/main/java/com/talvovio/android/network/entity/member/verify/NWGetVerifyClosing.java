/*
 * Models the member.getverifyclosing call: Req sends only a login id, and Res wraps an
 * NWGetVerifyClosing result that holds two Y/N flags and a message.
 */
package com.talvovio.android.network.entity.member.verify;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

public class NWGetVerifyClosing extends BaseEntity {

    /**
     * IdentityPass : Y
     * ExtPass : Y
     * Message : string
     */

    public ResSuccess.ResYN IdentityPass;
    public ResSuccess.ResYN ExtPass;
    public String Message;

    /**
     * Prints all three fields on one line, which helps when logging a parsed result; a null field
     * prints as null.
     */
    @Override
    public String toString() {
        return "NWGetVerifyClosing [IdentityPass=" + IdentityPass + ", ExtPass=" + ExtPass + ", Message=" + Message + "]";
    }

    public static class Req extends ReqBase {

        String LoginId;

        public Req(String loginId) {
            this.LoginId = loginId;
        }

        @Override
        public String getMethod() {
            return "member.getverifyclosing";
        }
    }

    public static class Res extends ResSuccess<NWGetVerifyClosing> {
    }
}
