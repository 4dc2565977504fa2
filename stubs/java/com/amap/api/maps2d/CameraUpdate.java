package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

/**
 * Stand-in for AMap 2D map's CameraUpdate: the camera position to move to.
 */
public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
