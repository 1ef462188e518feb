package com.wp.smilee;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.wp.smilee.downloaded.DownloadedFragment;
import com.wp.smilee.firebase.FirebaseMessagingService;
import com.wp.smilee.home.HomeFragment;

/**
 * Hosts the navigation drawer and shows the chosen screen in container_body.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Drawer entry last shown; the fragments' back handlers set -1 (Home brought back, stay) or
     * -2 (leave).
     */
    public static int selectedItem = 0;
    private static ActionBar actionBar;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        actionBar = getActionBar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // On a restore the fragment manager brings back the shown screen itself, and a replace
        // here would throw that state away.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on the first start.
        FirebaseMessagingService.clearNotifications(this);
    }

    /**
     * Works only after onCreate has run, since actionBar is null before that.
     */
    public static void setActionbarTitle(String title) {
        actionBar.setTitle(title);
    }

    /**
     * Shows the screen of a drawer entry: 0 = Home, 1 = Downloaded.
     */
    public void displayView(int position) {
        // Any position other than 0 gives Downloaded, but the position must still index
        // nav_drawer_labels below, so -1 or -2 throws there.
        Fragment fragment = position == 0 ? new HomeFragment() : new DownloadedFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        // The commit runs later on the main thread, so the new screen is not attached yet when
        // this returns.
        fragmentTransaction.commit();
        setActionbarTitle(getResources().getStringArray(R.array.nav_drawer_labels)[position]);
        selectedItem = position;
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // DownloadedFragment has already put Home back; stay in the app.
        if (selectedItem == -1) {
            return;
        }
        // displayView puts nothing on the back stack, so this finishes the activity.
        super.onBackPressed();
    }
}
