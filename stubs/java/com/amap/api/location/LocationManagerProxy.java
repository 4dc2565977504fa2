package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AMap location's LocationManagerProxy: every minTime ms (once if it is 0) it
 * delivers on the main thread the newest last known position of Android's LocationManager (GPS or
 * network) as an AMapLocation with error code 0; with no position the code is 4, without the
 * location permission 12.
 */
public class LocationManagerProxy {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Unlike AMap's proxy, this one reads Android's cached positions rather than locating through
     * AMap's network positioning service.
     */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * The provider and minDistance are ignored: updates come on the minTime timer however far the
     * device has moved, whereas AMap filters them by distance.
     */
    public void requestLocationData(String provider, final long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable request = new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(lastKnown());
                if (minTime > 0 && requests.get(listener) == this) {
                    handler.postDelayed(this, minTime);
                }
            }
        };
        requests.put(listener, request);
        handler.post(request);
    }

    /** GPS and network are both always asked. */
    public void setGpsEnable(boolean enable) {
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable request = requests.remove(listener);
        if (request != null) {
            handler.removeCallbacks(request);
        }
    }

    public void destroy() {
        requests.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private AMapLocation lastKnown() {
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(new Location(LocationProviderProxy.AMapNetwork), 12);
        }
        if (best == null) {
            return new AMapLocation(new Location(LocationProviderProxy.AMapNetwork), 4);
        }
        return new AMapLocation(best, 0);
    }
}
