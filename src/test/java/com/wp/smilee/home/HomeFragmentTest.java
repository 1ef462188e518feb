/*
 * Tests the Home screen against the local wallpaper server, which is started once for the class
 * from stubs/server/data; the tests expect three wallpapers. startLoaded waits until the counter
 * is filled before a test acts. Some tests change photo names in the static
 * HomeFragment.wallpaperItem after loading to force a failure. App.start replaces that object, so
 * the change does not reach later tests. The tests cover loading, Set, Save and Share, no network,
 * and a body that is not JSON.
 */
package com.wp.smilee.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wp.smilee.App;
import com.wp.smilee.MainActivity;
import com.wp.smilee.R;
import com.wp.smilee.Utils;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * One server for the whole class, so the port from Utils.SERVER_URL is bound and freed once,
     * not once per test.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = App.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static MainActivity startLoaded() throws InterruptedException {
        MainActivity activity = App.start();
        TextView txtCount = (TextView) activity.findViewById(R.id.txtCount);
        // A non-empty counter marks the list as loaded; waitFor fails after ten seconds.
        App.waitFor(() -> txtCount.getText().length() > 0);
        return activity;
    }

    /**
     * Swipes to the page and taps the button.
     */
    private static void tap(MainActivity activity, int page, int button) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(page);
        App.tap(activity, button);
    }

    @Test
    public void loadsTheWallpapersFromTheServer() throws Exception {
        MainActivity activity = startLoaded();
        // Three images give three pages, and the one-based counter starts at 1 of 3.
        assertEquals("1 of 3", ((TextView) activity.findViewById(R.id.txtCount)).getText().toString());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void withoutNetworkShowsTheInternetErrorAndSaveSaysSo() throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Utils.isNetworkAvailable return false at start.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        MainActivity activity = App.start();
        assertEquals(Utils.internetErrorTitle,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        App.tap(activity, R.id.txtSave);
        // With no list loaded, Save still runs and reports its failure through a toast.
        assertEquals("Error to Save the Wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBodyThatIsNotJsonShowsTheExceptionError() throws Exception {
        String apiPath = Utils.API_PATH;
        // The server answers this path with status 404 and the plain text Not found, so parsing
        // fails and the exception dialog must show.
        Utils.API_PATH = Utils.IMAGE_PATH + "no/such/api";
        try {
            App.start();
            App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(Utils.exceptionErrorTitle,
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            // API_PATH is static, so it is restored for the later tests even if the assertion
            // throws.
            Utils.API_PATH = apiPath;
        }
    }

    @Test
    public void setMakesTheCurrentPageTheWallpaper() throws Exception {
        MainActivity activity = startLoaded();
        tap(activity, 1, R.id.txtSet);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        // The test expects page 1's image to be 100 pixels wide as served.
        assertEquals(100, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setOfAMissingImageSaysSo() throws Exception {
        MainActivity activity = startLoaded();
        // The new name is not in page 0's image folder, so the server answers 404 and Set must
        // report an error.
        HomeFragment.wallpaperItem.data.get(0).photo = "missing.jpg";
        tap(activity, 0, R.id.txtSet);
        assertEquals("Error to set the Wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheJpegAndHasItScanned() throws Exception {
        MainActivity activity = startLoaded();
        // Page 2 is ocean.jpg. The file is named after the photo field and stored under external
        // storage plus saveFolderName. Its path must then reach the media scanner.
        tap(activity, 2, R.id.txtSave);
        File file = new File(Environment.getExternalStorageDirectory() + Utils.saveFolderName, "ocean.jpg");
        assertTrue(file.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertEquals("Saved the Wallpaper Successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRefusesANameOutsideTheFolder() throws Exception {
        MainActivity activity = startLoaded();
        // This name would resolve one level above the save folder, so Save must refuse it and
        // nothing may be written there.
        HomeFragment.wallpaperItem.data.get(0).photo = "../1/sunrise.jpg";
        tap(activity, 0, R.id.txtSave);
        assertEquals("Error to Save the Wallpaper", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "1/sunrise.jpg").exists());
    }

    @Test
    public void shareOpensTheChooserWithTheImage() throws Exception {
        MainActivity activity = startLoaded();
        tap(activity, 0, R.id.txtShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share photo", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared stream points at a file in the external cache directory, and that file must
        // already hold the image when the chooser opens.
        assertEquals(activity.getExternalCacheDir(), file.getParentFile());
        assertTrue(file.length() > 0);
    }
}
