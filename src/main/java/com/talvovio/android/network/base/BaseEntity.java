/*
 * Payload base: toJson hands the whole instance, subclass fields included, to
 * OYUJSON.toJSONString.
 */
package com.talvovio.android.network.base;

import com.talvovio.android.utils.OYUJSON;

public class BaseEntity {
    public String toJson() {
        return OYUJSON.toJSONString(this);
    }
}
