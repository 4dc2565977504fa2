/*
 * Converts between JSON and objects through one shared Gson instance.
 */
package com.talvovio.android.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * JSON 转换
 */
public class OYUJSON {

    private static final Gson gson = new Gson();

    /**
     * An empty or null text gives null.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Malformed text makes Gson throw JsonSyntaxException instead of returning null.
        return gson.fromJson(json, clazz);
    }

    public static String toJSONString(Object object) {
        return gson.toJson(object);
    }
}
