/*
 * Shared static helpers for the Robolectric tests. server() starts one PostServer on first use,
 * serving files from a data directory, and stopServer discards it. setOnline sets the connectivity
 * state that Connection.checkOnlineState reads. waitFor takes turns running the main looper and
 * sleeping, so results posted from background threads can arrive.
 */
package com.syrotra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.zueiraswhatsapp.R;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.PostServer;

/**
 * Starts the server stand-in once, on the port that res/values names, and waits on the app's
 * background work while the main looper runs.
 */
public class TestSupport {

    /**
     * Static, so one server lasts across test classes in the same JVM until stopServer is called.
     */
    public static PostServer server;

    public static synchronized PostServer server() throws Exception {
        if (server == null) {
            server = new PostServer(new File("stubs/server/data"));
            // The port is taken from the base_url string resource, so the app's requests reach
            // this server with no URL change.
            server.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
        }
        return server;
    }

    /** Takes the server away, so requests fail until server() starts it again. */
    public static synchronized void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo makes the app see itself as online; setting the active
        // network to null makes it offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds and fails the test with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round runs the main-looper tasks due within 20 ms, then checks the condition,
            // then sleeps 20 ms of real time so background threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }
}
