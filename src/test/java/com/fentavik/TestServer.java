package com.fentavik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * Starts the replacement server in this JVM on a free port, points the app's server setting at it,
 * and runs the main looper until a request's result has arrived.
 */
public final class TestServer {

    private static ReplacementServer server;

    private TestServer() {
    }

    /**
     * The running server; the signed-in user is set to the given id, mobile and role ("2" = legal person).
     * FileProvider's cached folders are dropped, since each Robolectric test has its own files folder.
     */
    public static synchronized ReplacementServer start(String userId, String userAs) {
        if (server == null) {
            server = ReplacementServer.start(0, Paths.get("stubs/server/data.json"));
        }
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        System.setProperty("fentavik.server", server.baseUrl());
        System.setProperty("fentavik.user.id", userId);
        System.setProperty("fentavik.user.mobile", "139" + String.format("%08d", Integer.parseInt(userId)));
        System.setProperty("fentavik.user.as", userAs);
        return server;
    }

    /**
     * Runs main-looper tasks until the condition holds; fails after 10 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for the server's answer");
    }
}
