package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap 2D map's CameraPosition: the point the map is centred on and its zoom level.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
