package com.sellarel;

import android.os.Looper;

import com.sellarel.framework.network.EnvironmentConfig;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server that the app under test talks to: one for the whole test run (the app's
 * clients keep the address they first read), on a loopback port, named by the setting that
 * EnvironmentConfig reads.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            server = new BackendServer();
            try {
                server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(EnvironmentConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds (requests answer on other threads); false
     * after thirty seconds (loaded machines are slow).
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
