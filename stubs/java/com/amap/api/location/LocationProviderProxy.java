package com.amap.api.location;

/**
 * Stand-in for AMap location's LocationProviderProxy: the provider name of network positioning.
 */
public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
