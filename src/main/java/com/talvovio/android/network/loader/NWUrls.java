/*
 * Holds the API base, taken from the oyu.api system property or a default, and a pattern whose two
 * %s take method and version.
 */
package com.talvovio.android.network.loader;

public class NWUrls {
    public static final String OYU = System.getProperty("oyu.api", "https://api.roomlist.example/");
    public static final String BASE_URL = OYU + "rest/android/%s/%s/";

    public static final String SUGGEST_REQ = "SUGGEST_REQ";

    public static String getVersionCode() {
        return "1.0.1";
    }
}
