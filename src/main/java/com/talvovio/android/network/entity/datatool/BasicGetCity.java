/*
 * Payload for the data.getcity call: hot cities as a list, and all cities grouped in a map whose
 * keys are chars. Req names the call, and Res wraps a BasicGetCity as its Result. GetCity.Req
 * sends the same method string but pairs it with a different payload shape.
 */
package com.talvovio.android.network.entity.datatool;

import android.support.v4.util.ArrayMap;

import com.talvovio.android.network.base.BaseEntity;
import com.talvovio.android.network.base.ReqBase;
import com.talvovio.android.network.base.ResSuccess;

import java.util.ArrayList;

public class BasicGetCity extends BaseEntity {
    public ArrayList<Hotcity> HotCitys;
    public ArrayMap<Character, ArrayList<City>> Citys;

    public static class Req extends ReqBase {
        @Override
        public String getMethod() {
            return "data.getcity";
        }
    }

    public static class Res extends ResSuccess<BasicGetCity> {
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing BasicGetCity, unlike the
     * static City below.
     */
    public class Hotcity {
        public String Id;
        public String Name;
        public ResSuccess.ResYN IsOpen;

        @Override
        public String toString() {
            return "Hotcity [Id=" + Id + ", Name=" + Name + ", IsOpen=" + IsOpen + "]";
        }
    }

    public static class City {
        public String Id;
        public String Name;
        public String JPin;
        public String QPin;
        public char SPin;
        public ResSuccess.ResYN IsOpen;

        @Override
        public String toString() {
            return "City [Id=" + Id + ", Name=" + Name + ", JPin=" + JPin + ", QPin=" + QPin + ", SPin=" + SPin
                    + ", IsOpen=" + IsOpen + "]";
        }
    }

    @Override
    public String toString() {
        return "CityList [HotCitys=" + HotCitys + ", Citys=" + Citys + "]";
    }
}
