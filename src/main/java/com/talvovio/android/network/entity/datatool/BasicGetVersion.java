/*
 * Payload for data.getversion: two int counters, City and Range, wrapped by Res; as primitives
 * they default to 0 and cannot be null.
 */
package com.talvovio.android.network.entity.datatool;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

public class BasicGetVersion extends BaseEntity {
    public int City, Range;

    public static class Res extends ResSuccess<BasicGetVersion> {
    }

    public static class Req extends ReqBase {
        @Override
        public String getMethod() {
            return "data.getversion";
        }
    }

}
