/*
 * Tests the Downloaded screen. Each test first fills MediaStore with JPEGs, then opens the screen
 * through drawer row 1 and checks the result. The checks cover the pager and the one-based
 * counter, the empty state, and that Set and Share act on a saved image. Only rows whose relative
 * path is Pictures plus Utils.saveFolderName are expected to count.
 */
package com.wp.smilee.downloaded;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wp.smilee.App;
import com.wp.smilee.MainActivity;
import com.wp.smilee.R;
import com.wp.smilee.Utils;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadedFragmentTest {

    /**
     * Does the media scanner's part: puts an image into MediaStore under the given folder.
     */
    private static void saved(String folder, String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH files the row under a folder, and that folder is what the screen filters
        // on.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A 600 by 800 bitmap, so that the wallpaper check can expect 600, the full width rather
        // than a scaled copy.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // openOutputStream on the inserted row writes the image bytes behind it.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static MainActivity openDownloaded() {
        MainActivity activity = App.start();
        // Clicks drawer row 1 the way a user would, and the idle lets the replace transaction
        // commit so the fragment's views exist.
        shadowOf((ListView) activity.findViewById(R.id.drawerList)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsTheImagesOfTheSaveFolder() throws Exception {
        saved("Pictures" + Utils.saveFolderName, "a.jpg");
        saved("Pictures" + Utils.saveFolderName, "b.jpg");
        // c.jpg lies in another folder and must be left out, which gives a count of 2 and not 3.
        saved("Pictures/Other/", "c.jpg");
        MainActivity activity = openDownloaded();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The counter is one-based, so the first of two pages reads 1 of 2.
        assertEquals("1 of 2", ((TextView) activity.findViewById(R.id.txtCount)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoItems).getVisibility());
    }

    @Test
    public void withNoneSavedShowsNoItems() {
        MainActivity activity = openDownloaded();
        // With MediaStore empty, only the no-items text is visible, while the counter and
        // linearLayout2 are gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoItems).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtCount).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout2).getVisibility());
    }

    @Test
    public void setMakesTheFullImageTheWallpaper() throws Exception {
        saved("Pictures" + Utils.saveFolderName, "a.jpg");
        MainActivity activity = openDownloaded();
        App.tap(activity, R.id.txtSet);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        // 600 is the width saved above, so the wallpaper came from the full image.
        assertEquals(600, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensTheChooserAndClosesTheDialog() throws Exception {
        saved("Pictures" + Utils.saveFolderName, "a.jpg");
        MainActivity activity = openDownloaded();
        // The dialog check lies in App.tap, which returns only once the progress dialog is hidden
        // and fails after ten seconds.
        App.tap(activity, R.id.txtShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share photo", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }
}
