package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap 2D map's MarkerOptions: where a marker goes.
 */
public class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
