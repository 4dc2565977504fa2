/*
 * Picks one of four ARGB label colours from an object's hash code.
 */
package com.talvovio.android.utils.anim;

public class ColorLabel {

    public static int get(Object obj) {

        if (obj == null) {
            return 0xffd27951;
        }

        // A negative hash gives a remainder from -99 to -1, which always falls into the first
        // band.
        int i = obj.hashCode() % 100;

        return i < 30 ? 0xff4aafbb :
                i < 60 ? 0xfffdb771 :
                        i < 90 ? 0xffd27951 : 0xff21486d;
    }

}
