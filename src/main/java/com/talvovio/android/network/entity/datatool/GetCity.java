/*
 * Payload for data.getcity in a flatter shape than BasicGetCity: hot cities as one comma-separated
 * string and a map from a string key to a ResYN flag. Res wraps it as the Result.
 */
package com.talvovio.android.network.entity.datatool;

import android.support.v4.util.ArrayMap;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

public class GetCity extends BaseEntity {
    /**
     * 热门城市，以逗号分隔
     */
    public String HotCity;

    public ArrayMap<String, ResSuccess.ResYN> Citys;

    public ArrayList<String> getHotCitys() {
        // Throws NullPointerException if HotCity is null; split drops trailing empties, so 1,2,
        // gives [1, 2], but an empty string gives one empty entry.
        return Lists.newArrayList(HotCity.split(","));
    }

    public static class Req extends ReqBase {
        @Override
        public String getMethod() {
            return "data.getcity";
        }
    }

    public static class Res extends ResSuccess<GetCity> {
    }

    @Override
    public String toString() {
        return "CityOpenState [HotCity=" + HotCity + ", Citys=" + Citys + "]";
    }
}
