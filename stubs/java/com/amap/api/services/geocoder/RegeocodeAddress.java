package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap search's RegeocodeAddress.
 */
public class RegeocodeAddress {

    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /**
     * Only this formatted address is given here, while the real RegeocodeAddress also gives its
     * parts, such as province and city.
     */
    public String getFormatAddress() {
        return formatAddress;
    }
}
