package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap search's GeocodeResult: only a parameter type, since nothing asks for the
 * point of an address.
 */
public class GeocodeResult {
}
