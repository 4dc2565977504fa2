package com.talvovio.android.network.base;

import android.support.v4.util.ArrayMap;

/**
 * <p/>
 * 错误实体类
 */
public class ResError extends ResBase {
    /**
     * Error messages as string pairs, carried beside the inherited Code.
     */
    public ArrayMap<String, String> ErrMsg;
}//	class end
