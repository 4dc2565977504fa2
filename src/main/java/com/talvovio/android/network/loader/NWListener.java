/*
 * Callback pair for loadAsync: success gets a body or a ResError, error gets an exception.
 */
package com.talvovio.android.network.loader;

import com.talvovio.android.network.base.ResError;

public interface NWListener {
    /**
     * 请求成功时调用
     */
    void success(String response, ResError error);

    /**
     * 请求失败时调用
     */
    void error(Exception e);
}
