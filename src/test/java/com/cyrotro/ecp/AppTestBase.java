package com.cyrotro.ecp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrotro.ecp.stubserver.EcpServer;

import java.util.function.BooleanSupplier;

/**
 * Starts the backend replacement once per test JVM and points the app at it (system property ecp.server,
 * read by Constants), before any app class is loaded.
 */
public abstract class AppTestBase {
    protected static final EcpServer server;

    static {
        server = EcpServer.start(0);
        System.setProperty("ecp.server", server.baseUrl());
    }

    /** Runs the main looper (where HTTP callbacks arrive) until the condition holds or 10 s pass. */
    protected static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets pending HTTP replies arrive for the given time. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }
}
