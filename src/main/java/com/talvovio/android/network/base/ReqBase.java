/*
 * Request base: each subclass names its call through getMethod, and toJson hands the request
 * instance, with its fields, to OYUJSON.toJSONString.
 */
package com.talvovio.android.network.base;

import com.talvovio.android.utils.OYUJSON;

/**
 * <p/>
 * 请求类
 */
public abstract class ReqBase {

    public abstract String getMethod();

    public String toJson() {
        return OYUJSON.toJSONString(this);
    }

}//	class end
