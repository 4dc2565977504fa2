/*
 * Models the call that lists the houses a member owns: Req sends only the login id under method
 * house.getlist. The payload holds one Houses entry per house, with its state, draft step,
 * location, cover and any rejection message.
 */
package com.talvovio.android.network.entity.house.manage;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

/**
 * 获取房源列表
 */
public class NWGetList extends BaseEntity {
    public static class Houses {
        public String HouseId; // 房源编号

        public String State; // 房源状态

        public String Step; // 房源状态为草稿状态时, 当前步骤

        public String City;
        public String Walk;

        public String Apartment; // 公寓名称

        public String Community; // 社区名称

        public String Borough;

        public String LiveState; // 老房客状态, 下线/暂停招租/正常状态

        public String Cover; // 房源的封面

        public String Message; // 未审核通过的原因

    }

    /**
     * Houses names both the nested type and this list field; Java resolves types and fields
     * separately, so the declaration compiles.
     */
    public ArrayList<Houses> Houses; // 个人会员所拥有的房源列表

    public static class Res extends ResSuccess<NWGetList> {

    }

    public static class Req extends ReqBase {

        public String LoginId; // 登陆信息

        public Req(String loginId) {
            LoginId = loginId;
        }

        @Override
        public String getMethod() {
            return "house.getlist";
        }

    }
}
