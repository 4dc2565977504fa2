package com.amap.api.location.core;

/**
 * Stand-in for AMap location's AMapLocException: the error code of a fix, 0 when there is one.
 */
public class AMapLocException {

    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
