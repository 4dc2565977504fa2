/*
 * Parses strings into boxed numbers and returns the given default instead of throwing. Null,
 * empty, malformed or out-of-range input, such as "3000000000" for toInteger, gives defaultV.
 */
package com.talvovio.android.utils;

public class ParseNumberUtils {
    public static Integer toInteger(String value, Integer defaultV) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
        }
        return defaultV;
    }

    public static Float toFloat(String value, Float defaultV) {
        // Out-of-range floats do not throw: "1e50" gives Infinity, not defaultV.
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
        }
        return defaultV;
    }

    public static Double toDouble(String value, Double defaultV) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
        }
        return defaultV;
    }
}
