/*
 * Shows an AMap 2D map centred on the device's position. The MapView is built in code, and the
 * fragment forwards its lifecycle calls to it. Each resume requests network-based location
 * updates, and the first update without an error moves the camera there at zoom 17, drops a marker
 * and stops further updates. Pausing removes the listener and destroys the proxy, so the next
 * resume fetches a new instance.
 */
package com.talvovio.android.ui.house.publish;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * The map under LocationSelectActivity's title: centred, with a marker, on the device's position.
 */
public class LocationMapFragment extends Fragment implements AMapLocationListener {

    MapView mapView;

    LocationManagerProxy locationManagerProxy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        // MapView needs onCreate with the saved state before it is shown; onResume, onPause and
        // onDestroyView forward the rest of its lifecycle.
        mapView.onCreate(savedInstanceState);
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        // Asks for updates at most every 60 * 1000 ms (one minute) and after a move of 15 metres.
        locationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 60 * 1000, 15, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        locationManagerProxy.removeUpdates(this);
        locationManagerProxy.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A non-zero error code means no usable fix, so the update is ignored and the request
        // stays active.
        if (location.getAMapException().getErrorCode() != 0) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        mapView.getMap().addMarker(new MarkerOptions().position(latLng));
        // One good fix is enough, so updates stop here until the next resume.
        locationManagerProxy.removeUpdates(this);
    }

    /**
     * This and the callbacks below are required by the listener interface; they are empty because
     * only AMapLocation updates are used.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
