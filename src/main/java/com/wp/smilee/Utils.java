package com.wp.smilee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shared settings and helpers of the screens: server addresses, fonts, messages and dialogs.
 */
public class Utils {

    /**
     * Base address of the wallpaper web API; the system property "smilee.server" points it
     * elsewhere.
     */
    public static String SERVER_URL = System.getProperty("smilee.server",
            "http://localhost:8080/");
    /**
     * Both paths are built once when the class loads, so a later change of SERVER_URL does not
     * move them; the tests swap API_PATH itself.
     */
    public static String API_PATH = SERVER_URL + "api/wallpapers";
    public static String IMAGE_PATH = SERVER_URL;
    public static String menu_id = "1";

    /**
     * Saved wallpapers go to external storage plus this folder.
     */
    public static String saveFolderName = "/Smilee/";

    /**
     * Both fields hold the same system sans-serif face, and nothing is read from assets.
     */
    public static Typeface fontCalibri = Typeface.SANS_SERIF;
    public static Typeface fontSegoeui = Typeface.SANS_SERIF;

    /**
     * With false, neither back nor a tap outside closes the error dialogs; only OK does.
     */
    public static boolean isDialogCancelable = false;
    public static String internetErrorTitle = "No Internet Connection";
    public static String internetErrorMessage = "Please check your internet connection and try again.";
    public static String exceptionErrorTitle = "Error";
    public static String exceptionErrorMessage = "Something went wrong. Please try again later.";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null; isConnected is false while a link is only
        // connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showErrorDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isDialogCancelable)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Puts a banner ad into the layout at the given index and loads it.
     */
    public static void showBannerAds(LinearLayout layout, Activity activity, int index) {
        AdView adView = new AdView(activity);
        // index -1 adds the banner at the end; otherwise it must lie between 0 and the child
        // count, or addView throws.
        layout.addView(adView, index);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The one-argument form is deprecated on newer versions; it keeps legacy parsing on all of
     * them.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }
}
