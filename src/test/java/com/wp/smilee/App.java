package com.wp.smilee;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.wp.smilee.home.HomeFragment;
import com.wp.smilee.home.WallpaperItem;
import com.wp.smilee.stubs.WallpaperServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part for the tests and the launcher: the stand-in server on the setting's port,
 * a fresh start of MainActivity, and waiting on the app's background work.
 */
public class App {

    public static HttpServer startServer() throws IOException {
        // The port comes from SERVER_URL so that the app and the server agree; a URL with no port
        // gives -1, and the server then fails to start.
        return WallpaperServer.start(URI.create(Utils.SERVER_URL).getPort(),
                new File("stubs/server/data"));
    }

    /**
     * Starts MainActivity as a new process would, with no wallpaper list fetched yet.
     */
    public static MainActivity start() {
        // The field is static, so without this the previous test's list would carry into this
        // start.
        HomeFragment.wallpaperItem = new WallpaperItem();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps a button whose task shows the progress dialog, and waits until the task closes it.
     */
    public static void tap(MainActivity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        // Read straight after the click, so the click must show the dialog at once, or an older
        // dialog is picked.
        Dialog progressDialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !progressDialog.isShowing());
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A ten-second limit; the assertion fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the posted main-thread work and moves the paused clock 250 ms, while the sleep
            // gives the background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }
}
