package com.talvovio.android;

import android.os.Looper;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * One server stand-in per test JVM on a free port; the app's loaders reach it through oyu.api.
 * Call get() before anything loads NWUrls.
 */
public final class TestServer {

    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("oyu.api", server.base());
        }
        return server;
    }

    /**
     * Lets Ion's callbacks and posted work run until done() holds or 10 s pass.
     */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
