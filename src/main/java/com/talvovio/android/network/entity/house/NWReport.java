/*
 * Models the complaint call: Req sends the reporter's id, the reported user's id, an int report
 * type and free text under method member.report, and the reply entity returns IsReported as a
 * ResYN flag.
 */
package com.talvovio.android.network.entity.house;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

/**
 * 进行投诉
 */
public class NWReport extends BaseEntity {
    public ResSuccess.ResYN IsReported;

    public static class Req extends ReqBase {

        public String FromUserId; // 举报人编号, 举报人信息
        public String UserId; // 被举报人编号, 被举报人信息
        /**
         * ReportType is a plain int, and the constructor accepts any value without a range check.
         */
        public int ReportType; // 投诉类型
        public String ReportContent; // 投诉内容

        public Req(String fromUserId, String userId, int reportType, String reportContent) {
            FromUserId = fromUserId;
            UserId = userId;
            ReportType = reportType;
            ReportContent = reportContent;
        }

        @Override
        public String getMethod() {
            return "member.report";
        }
    }

    public static class Res extends ResSuccess<NWReport> {

    }
}
