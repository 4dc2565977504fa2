package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap 2D map's LatLng.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
