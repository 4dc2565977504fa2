package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap search's GeocodeSearch: the address of a point comes from android.location.Geocoder
 * on a worker thread and is delivered on the main thread, rCode 0 on success (a null address when
 * the Geocoder knows none), 27 when the Geocoder fails.
 */
public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    /** The Geocoder asked; a test gives its answer with shadowOf(getGeocoder()).setFromLocation. */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The address comes from Android's Geocoder on a new thread, not from the AMap search service
     * the real GeocodeSearch queries, and the query's radius and coordinate type play no part.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                int rCode = 0;
                try {
                    List<Address> list = geocoder.getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        address = format(list.get(0));
                    }
                } catch (Exception e) {
                    rCode = 27;
                }
                final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address));
                final int code = rCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, code);
                        }
                    }
                });
            }
        }).start();
    }

    private static String format(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            sb.append(a.getAddressLine(i));
        }
        if (sb.length() == 0) {
            for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                    a.getThoroughfare(), a.getFeatureName()}) {
                if (part != null) {
                    sb.append(part);
                }
            }
        }
        return sb.toString();
    }
}
