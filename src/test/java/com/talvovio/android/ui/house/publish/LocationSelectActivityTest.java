/*
 * Checks that LocationSelectActivity opens its map at the device's last known GPS position. The
 * test grants fine location, sets a last known fix in Robolectric's LocationManager shadow, then
 * builds the activity and reads the map camera, the first marker and the title.
 */
package com.talvovio.android.ui.house.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps2d.MapView;
import com.talvovio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectActivityTest {

    @Test
    public void mapOpensAtDevicePositionWithMarker() {
        // The permission and the last fix are both set before the activity is built, so they are
        // in place when setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        LocationSelectActivity act = Robolectric.buildActivity(LocationSelectActivity.class).setup().get();
        // Lets posted work run before the camera and markers are read.
        PubFlow.idle();
        MapView map = (MapView) ((LocationMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.container)).getView();
        // The 1e-6 delta allows for rounding in the coordinates read back from the map.
        assertEquals(31.23, map.getMap().getCameraPosition().target.latitude, 1e-6);
        assertEquals(121.47, map.getMap().getMarkers().get(0).getPosition().longitude, 1e-6);
        assertEquals("选择位置", ((android.widget.TextView) act.findViewById(R.id.tvTitleLable)).getText().toString());
    }
}
