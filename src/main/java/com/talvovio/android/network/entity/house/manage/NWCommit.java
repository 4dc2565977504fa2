/*
 * Models the submit-for-review call: Req sends the login id and house id under method
 * house.commit, and the reply entity reports through IsSaved whether the submission was stored.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

/**
 * 提交审核
 */
public class NWCommit extends BaseEntity {
    public ResSuccess.ResYN IsSaved; // 是否保存成功 Y 成功, N 不成功

    public static class Req extends ReqBase {
        String LoginId;
        String HouseId;

        public Req(String loginId, String houseId) {
            LoginId = loginId;
            HouseId = houseId;
        }

        @Override
        public String getMethod() {
            return "house.commit";
        }
    }

    public static class Res extends ResSuccess<NWCommit> {
    }
}
