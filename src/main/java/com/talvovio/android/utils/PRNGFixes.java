/*
 * Seeds the native OpenSSL random generator on SDK levels 16 to 18 only. It reads 1024 bytes from
 * /dev/urandom and passes them by reflection to NativeCrypto.RAND_seed, then has RAND_load_file
 * mix in 1024 more bytes from the same device. Any failure to read the device, or to find or call
 * those methods, becomes an unchecked SecurityException.
 */
package com.talvovio.android.utils;

import android.os.Build;

import java.io.DataInputStream;
import java.io.FileInputStream;

/**
 * Works around the weak seeding of the OpenSSL PRNG on Android 4.1 to 4.3 by seeding it from
 * /dev/urandom. Other releases need nothing.
 */
public final class PRNGFixes {

    public static void apply() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        try {
            byte[] seed = new byte[1024];
            DataInputStream in = new DataInputStream(new FileInputStream("/dev/urandom"));
            try {
                in.readFully(seed);
            } finally {
                in.close();
            }
            Class<?> crypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
            crypto.getMethod("RAND_seed", byte[].class).invoke(null, seed);
            crypto.getMethod("RAND_load_file", String.class, long.class).invoke(null, "/dev/urandom", 1024L);
        } catch (Exception e) {
            throw new SecurityException("Failed to seed OpenSSL PRNG", e);
        }
    }
}
