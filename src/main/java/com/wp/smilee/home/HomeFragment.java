/*
 * Shows a server-provided list of wallpapers in a swipeable pager and lets the user set, save or
 * share the page currently in view. On creation it reuses the static wallpaperItem if it already
 * holds entries, otherwise getWallpaper POSTs to the API, parseWallpaperResponse fills
 * wallpaperItem with Gson and setWallpaperAdapter binds it to the ViewPager. Each action button
 * records its choice in selectedItem and starts getBitmap, which downloads the current page's
 * image into shareBitmap; its onPostExecute then calls setWallpaper, saveWallpaper or
 * shareWallpaper, each of which reports through a toast and dismisses the shared progressDialog. A
 * page transformer keeps the "n of total" counter current and animates pages according to
 * mTransformType.
 */
package com.wp.smilee.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.PageTransformer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.wp.smilee.FragmentDrawer;
import com.wp.smilee.MainActivity;
import com.wp.smilee.R;
import com.wp.smilee.Utils;
import com.wp.smilee.ccontrol.TouchImageView;
import com.wp.smilee.home.WallpaperItem.Data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HomeFragment extends Fragment {

    /**
     * Page animation styles handled by the switch in setPagerTransformation; each constant selects
     * one branch.
     */
    private enum TransformType {
        FLOW, DEPTH, ZOOM, SLIDE_OVER, SCALE_IN_OUT_TRANSFORMER, NORMAL, SCALING_EFFECT
    }

    /**
     * Smallest size a page shrinks to in the DEPTH effect.
     */
    private static final float MIN_SCALE_DEPTH = 0.75f;
    /**
     * ZOOM keeps pages at least this big, and its alpha formula maps this size to MIN_ALPHA_ZOOM.
     */
    private static final float MIN_SCALE_ZOOM = 0.85f;
    private static final float MIN_ALPHA_ZOOM = 0.5f;
    private static final float SCALE_FACTOR_SLIDE = 0.85f;
    /**
     * Lower bound on opacity for a page sliding out in SLIDE_OVER.
     */
    private static final float MIN_ALPHA_SLIDE = 0.35f;
    private WallpaperAdapter myPagerAdapter;
    /**
     * Reassigned every time the adapter inflates a page, so it refers to the most recently created
     * page, which may be a neighbour of the visible one.
     */
    public TouchImageView imageView;
    /**
     * Written by the DEPTH, ZOOM and SLIDE_OVER branches and read by the common block after the
     * switch; as fields they keep their last values between calls.
     */
    private float alpha, scale, translationX;
    private ViewPager viewPager;
    private TextView txtSet, txtSave, txtShare, txtCount;
    /**
     * Filled by getBitmap and read by all three actions; null signals a failed download or decode,
     * and each action then shows its error toast.
     */
    private Bitmap shareBitmap = null;
    private LinearLayout adView;
    /**
     * Which action runs after the download: 1 set, 2 save, 3 share; any other value makes
     * getBitmap do nothing with the image.
     */
    private int selectedItem = -1;
    /**
     * Created by getBitmap before the download and dismissed at the end of whichever action runs.
     */
    private Dialog progressDialog = null;
    /**
     * Starts as SCALING_EFFECT, the branch that runs in transformPage unless this field is
     * reassigned.
     */
    private TransformType mTransformType = TransformType.SCALING_EFFECT;
    /**
     * Static, so the fetched list outlives this fragment; a later onCreateView finds it populated
     * and skips the network request.
     */
    public static WallpaperItem wallpaperItem = new WallpaperItem();

    public static Dialog dialog;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container,
                false);

        // item selected
        FragmentDrawer.selectedItem = 0;
        // Refreshes the drawer list so the home entry shows as selected once selectedItem is 0.
        FragmentDrawer.adapter.notifyDataSetChanged();

        // Load ads
        adView = (LinearLayout) view.findViewById(R.id.adView);
        Utils.showBannerAds(adView, getActivity(), 0);

        // TextView set
        txtSet = (TextView) view.findViewById(R.id.txtSet);
        txtSet.setTypeface(Utils.fontCalibri, Typeface.BOLD);
        txtSet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // selectedItem must be set before the task starts because getBitmap reads it only
                // in onPostExecute to choose the action.
                selectedItem = 1;
                new getBitmap().execute();
            }
        });

        // TextView save
        txtSave = (TextView) view.findViewById(R.id.txtSave);
        txtSave.setTypeface(Utils.fontCalibri, Typeface.BOLD);
        txtSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedItem = 2;
                new getBitmap().execute();
            }
        });

        // TextView share
        txtShare = (TextView) view.findViewById(R.id.txtShare);
        txtShare.setTypeface(Utils.fontCalibri, Typeface.BOLD);
        txtShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedItem = 3;
                new getBitmap().execute();
            }
        });

        // Total count of wallpaper
        txtCount = (TextView) view.findViewById(R.id.txtCount);
        txtCount.setTypeface(Utils.fontCalibri, Typeface.BOLD);

        // ViewPager
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Installed before any adapter exists; the transformer reads wallpaperItem.data each time
        // it runs, so it relies on the list being present once pages are laid out.
        setPagerTransformation();

        try {
            // Fetch only when there is nothing cached; otherwise bind the existing list directly.
            if (wallpaperItem == null || wallpaperItem.data == null || wallpaperItem.data.size() == 0) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    new getWallpaper().execute(Utils.API_PATH);
                } else {
                    Utils.showErrorDialog(getActivity(),
                            Utils.internetErrorTitle,
                            Utils.internetErrorMessage);
                }
            } else {
                setWallpaperAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The root view has to be focusable and focused to receive the key events handled below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button relinquish focus or leave fragment
                        MainActivity.setActionbarTitle("Home");
                        MainActivity.selectedItem = -2;
                    }
                }
                // Returning false leaves the back press unconsumed, so normal back handling still
                // runs after the title update.
                return false;
            }
        });
        return view;
    }

    /**
     * Relies on getBitmap having filled shareBitmap; a null bitmap, an IOException from
     * WallpaperManager or any other exception each produce the same error toast.
     */
    private void setWallpaper() {
        try {
            if (shareBitmap == null) {
                Toast.makeText(getActivity(), "Error to set the Wallpaper",
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    WallpaperManager.getInstance(getActivity()).setBitmap(
                            shareBitmap);
                    Toast.makeText(getActivity(),
                            "Wallpaper set successfully.", Toast.LENGTH_SHORT)
                            .show();
                } catch (IOException e) {
                    Toast.makeText(getActivity(),
                            "Error to set the Wallpaper", Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error to set the Wallpaper",
                    Toast.LENGTH_SHORT).show();
        }
        // Reached on every path, so the progress dialog closes whether or not the wallpaper was
        // set.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @SuppressLint("SdCardPath")
    private void saveWallpaper(String fileName) {
        try {
            if (shareBitmap == null) {
                Toast.makeText(getActivity(), "Error to Save the Wallpaper",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Utils.saveFolderName is appended straight onto the storage root string, with no
                // separator added here.
                String root = Environment.getExternalStorageDirectory()
                        .toString();
                File myDir = new File(root + Utils.saveFolderName);
                // The return value is not checked; if the folder cannot be created the write below
                // fails and the outer catch shows the error.
                myDir.mkdirs();
                File file = new File(myDir, fileName);
                // The canonical check rejects any name that resolves outside the folder, e.g.
                // "../x.jpg" resolves to the parent directory, does not start with dirPath and
                // raises the IOException; a null name already fails in new File and also ends in
                // the outer catch.
                String dirPath = myDir.getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                // A file with the same name is replaced, so saving the same wallpaper twice leaves
                // one copy.
                if (file.exists())
                    file.delete();
                try {

                    FileOutputStream out = new FileOutputStream(file);
                    // JPEG at quality 90, whatever extension the server's photo name carries.
                    shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    Toast.makeText(getActivity(),
                            "Saved the Wallpaper Successful",
                            Toast.LENGTH_SHORT).show();

                    // Asks the media scanner to index the new file so gallery apps can list it;
                    // the completion callback does nothing.
                    MediaScannerConnection.scanFile(getActivity(),
                            new String[]{file.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                    // The outer catch shows the error toast.
                    throw e;
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error to Save the Wallpaper",
                    Toast.LENGTH_SHORT).show();
        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Writes the bitmap to a temporary PNG in the app's external cache and offers it to other apps
     * through a chooser.
     */
    private void shareWallpaper() {
        try {
            if (shareBitmap == null) {
                Toast.makeText(getActivity(), "Error to Share the Wallpaper",
                        Toast.LENGTH_SHORT).show();
            } else {
                File path = getActivity().getExternalCacheDir(); // context being
                // the Activity
                // pointer
                File file = new File(path, Calendar.getInstance().getTimeInMillis()
                        + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // No share intent for a file that was not written.
                    throw e;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
                        + file));
                try {
                    // A failure to show the chooser is only logged; no error toast appears for it.
                    startActivity(Intent.createChooser(shareIntent,
                            "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error to Share the Wallpaper",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void setPagerTransformation() {

        viewPager.setPageTransformer(false, new PageTransformer() {

            @SuppressLint("SetTextI18n")
            @Override
            public void transformPage(View view, float position) {
                // Runs for every page on every scroll frame, so the counter follows the current
                // item, e.g. item 0 of 12 entries shows "1 of 12".
                int count = viewPager.getCurrentItem() + 1;
                txtCount.setText(count + " of " + wallpaperItem.data.size());
                switch (mTransformType) {
                    case SCALING_EFFECT:
                        // local to the switch; the later cases assign this local, not the field
                        float scale = Math.abs(Math.abs(position) - 1) / 2
                                + 0.5f;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        return;
                    case NORMAL:
                        // Fully opaque at the centre and transparent at one page away, e.g.
                        // position 0.3 gives alpha 0.7.
                        view.setAlpha(Math.abs(Math.abs(position) - 1));
                        return;
                    case DEPTH:
                        // Only a page to the right of centre is changed; it fades and shrinks
                        // while translationX cancels its slide so it stays in place, e.g. position
                        // 0.5 gives alpha 0.5, a computed size of 0.875 and translationX of minus
                        // half the width.
                        if (position > 0 && position < 1) {
                            // Fade the page out.
                            alpha = 1 - position;

                            scale = MIN_SCALE_DEPTH
                                    + (1 - Math.abs(position))
                                    * (1 - MIN_SCALE_DEPTH);

                            translationX = -position * view.getWidth();

                        } else {
                            alpha = 1;
                            scale = 1;

                            translationX = 0;
                        }
                        // break instead of return, so the common block after the switch applies
                        // alpha and translationX.
                        break;
                    case FLOW: {
                        // Turns pages about the vertical axis, e.g. position 1 turns the right
                        // neighbour by -30 degrees and position -1 the left one by 30.
                        float rotation = -30f * position;
                        view.setRotationY(rotation);
                        return;
                    }
                    case ZOOM: {
                        if (position < -1 || position > 1) { // [-Infinity,-1)
                            // (1,+Infinity]
                            // This page is way off-screen.
                            alpha = 1;
                            scale = 1;

                            translationX = 0;
                        } else { // [-1,1]
                            // Size falls with distance but never below 0.85, e.g. position 0.1
                            // gives 0.9 and position 0.5 gives 0.85.
                            scale = Math.max(MIN_SCALE_ZOOM,
                                    1 - Math.abs(position));

                            // Fade the page relative to its size.
                            alpha = MIN_ALPHA_ZOOM
                                    + (((scale - MIN_SCALE_ZOOM) / (1 - MIN_SCALE_ZOOM)) * (1 - MIN_ALPHA_ZOOM));

                            // to move the page.
                            float vMargin = view.getHeight() * (1 - scale) / 2;
                            float hMargin = view.getWidth() * (1 - scale) / 2;
                            // Pages left of centre move right and pages right of centre move left
                            // by the horizontal margin less half the vertical one, pulling shrunk
                            // pages toward the middle.
                            if (position < 0) {
                                translationX = hMargin - vMargin / 2;
                            } else {
                                translationX = -hMargin + vMargin / 2;
                            }
                        }
                        break;
                    }
                    case SLIDE_OVER: {
                        // The incoming page at or right of centre keeps full opacity and its
                        // normal slide.
                        if (position >= 0) {
                            alpha = 1;

                            translationX = 0;
                        } else if (position > -1) {
                            scale = (1 - Math.abs(Math.abs(position) - 1)) / 2
                                    + 0.5f;

                            // Fade the page relative to its size.
                            alpha = Math.max(MIN_ALPHA_SLIDE, 1 - Math.abs(position));

                            // For a page leaving to the left, e.g. width 1000 and position -0.4:
                            // tempX = -1000 * -0.4 = 400, which exceeds -1000, so the page is
                            // pushed 400 right and stays put while the next one slides over it,
                            // with alpha 0.6.
                            float width = -view.getWidth();

                            float tempX = width * (position);

                            if (tempX > width) {
                                translationX = tempX; // tempX > width because
                                // "tempX" is a negative value
                            } else {
                                translationX = 0;
                            }
                        } else {
                            alpha = 1;

                            translationX = 0;
                        }

                        break;
                    }
                    case SCALE_IN_OUT_TRANSFORMER: {
                        // Pages left of centre shrink toward their left edge and pages right of
                        // centre toward their right edge, both about the vertical middle.
                        view.setPivotX(position < 0 ? 0 : view.getWidth());
                        view.setPivotY(view.getHeight() / 2.0f);
                        // The local size is 1 minus the distance, e.g. position -0.25 or 0.25 both
                        // give 0.75, and it is applied directly below.
                        scale = position < 0 ? 1f + position : 1f - position;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        return;
                    }
                    default:
                        return;
                }

                // Apply the transformations to the view.
                view.setAlpha(alpha);
                view.setTranslationX(translationX);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
    }

    /*
     * parse JSON Response from API response.
     */
    private void parseWallpaperResponse(String responseString) {
        try {
            Gson gson = new Gson();
            // Replaces the static cache even when the response is unusable; malformed JSON makes
            // Gson throw, which leads to the error dialog.
            wallpaperItem = gson.fromJson(responseString, WallpaperItem.class);
            // Setting Adapter according to data size
            if (wallpaperItem != null && wallpaperItem.data != null) {
                // Only a "success" status binds the pager; any other status leaves it empty with
                // no message, and a null status throws into the catch.
                if (wallpaperItem.status.equals("success")) {
                    setWallpaperAdapter();
                    // Sets the counter right away so "1 of N" shows before any scroll triggers the
                    // transformer.
                    txtCount.setText(1 + " of " + wallpaperItem.data.size());
                }
            }
        } catch (Exception e) {
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle,
                    Utils.exceptionErrorMessage);
            e.printStackTrace();
        }
    }

    /*
     * Setting wallpaper Adapter to the ViewPager
     */
    private void setWallpaperAdapter() {
        // A new adapter each time; the pager then lays out pages from the first entry.
        myPagerAdapter = new WallpaperAdapter(wallpaperItem.data);
        viewPager.setAdapter(myPagerAdapter);
    }

    /*
     * Setting wallpaper Adapter
     */
    private class WallpaperAdapter extends PagerAdapter {

        private ArrayList<Data> dataArrayList = new ArrayList<Data>();
        private LayoutInflater mLayoutInflater;

        public WallpaperAdapter(ArrayList<Data> dataArrayList) {
            // Keeps the passed list itself, here wallpaperItem.data, so pages and getBitmap index
            // the same entries.
            this.dataArrayList = dataArrayList;
            mLayoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page key is the inflated view returned by instantiateItem.
            return view == obj;
        }

        @SuppressLint({"InflateParams", "ViewHolder"})
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            imageView = (TouchImageView) itemView.findViewById(R.id.imageView);

            try {
                // The URL is IMAGE_PATH + "category_list/logo/" + id + "/" + photo, the same one
                // getBitmap builds at the same position, so the downloaded image matches the page
                // shown; failures show img_error.
                Picasso.with(getActivity())
                        .load(Utils.IMAGE_PATH + "category_list/logo/" + dataArrayList.get(position).id + "/" + dataArrayList.get(position).photo)
                        .error(R.drawable.img_error)
                        .placeholder(R.drawable.img_loading).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of pager_item to be a LinearLayout, otherwise removal
            // throws ClassCastException.
            container.removeView((LinearLayout) object);
        }
    }

    /*
     * Getting wallpaper data from server
     */
    private class getWallpaper extends AsyncTask<String, Void, Boolean> {

        /**
         * Its own dialog, separate from the fragment's progressDialog field, so a running download
         * action is unaffected by this one.
         */
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(getActivity(),
                    android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether the user can dismiss the spinner is decided by Utils.isDialogCancelable.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog
                    .findViewById(R.id.txtPleaseWait);

            txtPleaseWait.setTypeface(Utils.fontSegoeui, Typeface.BOLD);
            txtPleaseWait.setText("Please Wait");
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(urls[0]);
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(
                        1);
                // The single form field sent is menu_id, taken from Utils.
                nameValuePairs.add(new BasicNameValuePair("menu_id",
                        Utils.menu_id));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                        nameValuePairs);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                HttpResponse response = client.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                // fetching all data
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpEntity);
                    // True only when a response body was read; a missing entity or any exception,
                    // including network failure, gives false.
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so parsing and binding the adapter happen there after the
            // spinner closes.
            progressDialog.dismiss();
            if (result) {
                parseWallpaperResponse(responseString);
            } else {
                Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle,
                        Utils.exceptionErrorMessage);
            }
        }
    }

    private class getBitmap extends AsyncTask<String, Void, Boolean> {

        /**
         * Captured when the button is clicked, so swiping during the download does not change
         * which wallpaper is acted on.
         */
        private int position = viewPager.getCurrentItem();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared first so a failed download cannot leave the previous page's bitmap to be
            // set, saved or shared.
            shareBitmap = null;
            // Stored in the fragment field because the action methods dismiss it, not this task.
            progressDialog = new Dialog(getActivity(),
                    android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog
                    .findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.fontSegoeui, Typeface.BOLD);
            txtPleaseWait.setText("Please Wait");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(Utils.IMAGE_PATH + "category_list/logo/" + wallpaperItem.data.get(position).id + "/" + wallpaperItem.data.get(position).photo);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream inputStream = connection.getInputStream();

                // decodeStream returns null for data it cannot decode; the task still reports
                // true, and the action then finds shareBitmap null and shows its error toast.
                shareBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                connection.disconnect();

            } catch (Exception e) {
                // Any failure while opening or reading the connection ends here; only the save
                // branch reads result, the others rely on shareBitmap being null.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            switch (selectedItem) {
                case 1:
                    setWallpaper();
                    break;
                case 2:
                    // The server's photo name becomes the saved file name, subject to the folder
                    // check in saveWallpaper.
                    // A failed download has no name to save under; saveWallpaper shows the error.
                    saveWallpaper(result ? wallpaperItem.data.get(position).photo : null);
                    break;
                case 3:
                    shareWallpaper();
                    break;
                default:
                    break;
            }
        }
    }

}
