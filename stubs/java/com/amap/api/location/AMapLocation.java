package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * Stand-in for AMap location's AMapLocation: an android.location.Location with an error code.
 */
public class AMapLocation extends Location {

    private final AMapLocException exception;

    public AMapLocation(Location location, int errorCode) {
        super(location);
        exception = new AMapLocException(errorCode);
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
