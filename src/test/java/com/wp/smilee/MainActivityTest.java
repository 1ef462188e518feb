/*
 * Robolectric tests of MainActivity's drawer and back key. Each test starts a fresh activity with
 * App.start and then checks three things: the fragment in container_body, the drawer entries and
 * the action bar title. Clicks go through pick, which runs the drawer's item listener and then
 * draws frames so the DrawerLayout slide finishes. Back goes through pressBack, which sends a down
 * and an up key event and then drains the main looper.
 */
package com.wp.smilee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.wp.smilee.downloaded.DownloadedFragment;
import com.wp.smilee.home.HomeFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The fragment the last committed transaction placed in container_body.
     */
    private static Object shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Draws frames for a second, as the screen would, so the drawer's slide runs.
     */
    private static void frames(MainActivity activity) {
        View view = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888));
        // Sixty draws, each followed by 16 ms of looper time, make about one second, which is long
        // enough for the open and close checks to see a settled drawer.
        for (int i = 0; i < 60; i++) {
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void pick(MainActivity activity, int position) {
        // performItemClick reaches FragmentDrawer's listener, which calls
        // MainActivity.displayView, and displayView also closes the drawer.
        shadowOf((ListView) activity.findViewById(R.id.drawerList)).performItemClick(position);
        frames(activity);
    }

    private static void pressBack(MainActivity activity) {
        // Both events are needed because Activity starts tracking back on the key-down and calls
        // onBackPressed on the key-up; the idle then runs whatever work the press queued.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheDrawerAndHome() {
        MainActivity activity = App.start();
        ListView drawerList = (ListView) activity.findViewById(R.id.drawerList);
        // There are two entries from nav_drawer_labels, in this order.
        assertEquals(2, drawerList.getCount());
        assertEquals("Home", drawerList.getItemAtPosition(0));
        assertEquals("Downloaded", drawerList.getItemAtPosition(1));
        assertEquals("Home", activity.getActionBar().getTitle());
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void drawerSwapsTheScreens() {
        MainActivity activity = App.start();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);
        frames(activity);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        pick(activity, 1);
        assertTrue(shown(activity) instanceof DownloadedFragment);
        assertEquals("Downloaded", activity.getActionBar().getTitle());
        // displayView stored position 1 in MainActivity.selectedItem.
        assertEquals(1, MainActivity.selectedItem);
        // displayView's closeDrawer, run through by pick's frames, leaves the drawer shut.
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        pick(activity, 0);
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals("Home", activity.getActionBar().getTitle());
    }

    @Test
    public void backOnDownloadedBringsHomeBack() {
        MainActivity activity = App.start();
        pick(activity, 1);
        pressBack(activity);
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals("Home", activity.getActionBar().getTitle());
        // Back on Downloaded relies on MainActivity.onBackPressed returning early when
        // selectedItem is -1, so the activity stays.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnHomeLeaves() {
        MainActivity activity = App.start();
        pressBack(activity);
        // On Home nothing stops the press, so it reaches the default onBackPressed, which finishes
        // the activity.
        assertTrue(activity.isFinishing());
    }
}

