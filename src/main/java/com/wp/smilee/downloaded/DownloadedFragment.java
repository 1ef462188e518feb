/*
 * Shows images from the device media store whose file path contains the app's save folder name in
 * a swipeable pager, and lets the user set the current image as the wallpaper or share it.
 * onCreateView binds the views, fills myPhotos through fillDB, and then installs the page
 * transformer and the adapter, both of which read that list. Each action button stores an action
 * code in selectedItem and starts getBitmap, which decodes the current image's file off the main
 * thread into the shared shareBitmap field. Its onPostExecute hands off to setWallpaper or
 * shareWallpaper, and both of those dismiss the shared progressDialog. The back key replaces this
 * fragment with the home fragment.
 */
package com.wp.smilee.downloaded;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wp.smilee.FragmentDrawer;
import com.wp.smilee.MainActivity;
import com.wp.smilee.R;
import com.wp.smilee.Utils;
import com.wp.smilee.ccontrol.TouchImageView;
import com.wp.smilee.home.HomeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class DownloadedFragment extends Fragment {

    private LinearLayout adView, linearLayout2;
    private TextView txtCount, txtNoItems, txtSet, txtSave, txtShare;
    private ViewPager viewPager;
    public TouchImageView imageView;
    private WallpaperAdapter myPagerAdapter;
    private ArrayList<ImageItems> myPhotos;
    private Bitmap shareBitmap = null;
    /**
     * Public and static, so it is shared by every instance of the fragment rather than owned by
     * one.
     */
    public static Dialog dialog;
    /**
     * Action code read by getBitmap.onPostExecute: 1 sets the wallpaper, while 2 and 3 share. It
     * stays -1 until a button is pressed, and -1 matches no case.
     */
    private int selectedItem = -1;
    /**
     * Created anew in each getBitmap.onPreExecute. Only the latest dialog is held here, and
     * setWallpaper or shareWallpaper dismisses it.
     */
    private Dialog progressDialog = null;
    /**
     * Chooses the branch taken in transformPage. Only this default value is ever assigned in the
     * shown code.
     */
    private TransformType mTransformType = TransformType.SCALING_EFFECT;
    /**
     * Scratch values written by the DEPTH, ZOOM and SLIDE_OVER branches and applied to the page
     * after the switch.
     */
    private float alpha, scale, translationX;
    private static final float MIN_SCALE_ZOOM = 0.85f;
    private static final float MIN_SCALE_DEPTH = 0.75f;
    private static final float MIN_ALPHA_SLIDE = 0.35f;
    private static final float MIN_ALPHA_ZOOM = 0.5f;
    private static final float SCALE_FACTOR_SLIDE = 0.85f;

    public DownloadedFragment() {
    }

    private enum TransformType {
        FLOW,
        DEPTH,
        ZOOM,
        SLIDE_OVER,
        SCALE_IN_OUT_TRANSFORMER,
        NORMAL,
        SCALING_EFFECT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloaded, container, false);

        // Marks drawer entry 0 as selected and refreshes the drawer list so its highlight matches
        // this screen.
        FragmentDrawer.selectedItem = 0;
        FragmentDrawer.adapter.notifyDataSetChanged();

        adView = (LinearLayout) rootView.findViewById(R.id.adView);
        Utils.showBannerAds(adView, getActivity(), 0);

        linearLayout2 = (LinearLayout) rootView.findViewById(R.id.linearLayout2);

        txtCount = (TextView) rootView.findViewById(R.id.txtCount);
        txtCount.setTypeface(Utils.fontCalibri, Typeface.BOLD);

        txtNoItems = (TextView) rootView.findViewById(R.id.txtNoItems);
        txtNoItems.setTypeface(Utils.fontCalibri, Typeface.BOLD);

        // Must run after txtNoItems, txtCount and linearLayout2 are found, because it toggles
        // their visibility. It must also run before the adapter and transformer are set up, since
        // both call myPhotos.size().
        fillDB();

        txtSet = (TextView) rootView.findViewById(R.id.txtSet);
        txtSet.setTypeface(Utils.fontCalibri, Typeface.BOLD);
        txtSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = 1;
                new getBitmap().execute();
            }
        });

        txtSave = (TextView) rootView.findViewById(R.id.txtSave);
        txtSave.setTypeface(Utils.fontCalibri, Typeface.BOLD);
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = 2;
                new getBitmap().execute();
            }
        });
        
        txtShare = (TextView) rootView.findViewById(R.id.txtShare);
        txtShare.setTypeface(Utils.fontCalibri, Typeface.BOLD);
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = 3;
                new getBitmap().execute();
            }
        });
        
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        setPagerTransformation();
        setWallpaperAdapter();
        
        // The root view has to be focusable and focused to receive the key events that the
        // listener below handles.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one back press triggers a single replacement
                // instead of firing on both key down and key up.
                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Fragment fragment = new HomeFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container_body, fragment);
                            fragmentTransaction.commit();
                            MainActivity.setActionbarTitle("Home");
                            MainActivity.selectedItem = -1;
                        }
                        // Returning false leaves the event unconsumed, even after the home
                        // fragment has been committed.
                        return false;
                    default:
                        break;
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Runs the decode for the image shown when the task was created. The outcome reaches the UI
     * through shareBitmap and selectedItem, not through the Boolean result.
     */
    private class getBitmap extends AsyncTask<String, Void, Boolean> {
        /**
         * A field initializer, so it runs on the main thread when the click handler constructs the
         * task. Swiping while the decode runs does not change which image is used.
         */
        private int position = viewPager.getCurrentItem();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared first, so a failed decode leaves null rather than the previous image. The
            // handlers then report an error on null.
            shareBitmap = null;
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.fontSegoeui, Typeface.BOLD);
            txtPleaseWait.setText("Please Wait");
        }

        @Override
        protected Boolean doInBackground(String... param) {

            try {
                // The full image is read from the saved file's path, so the wallpaper and shared
                // image are the saved picture, not its reduced thumbnail.
                shareBitmap = BitmapFactory.decodeFile(myPhotos.get(position).getPath());
            } catch (Exception e) {
                // Returning false does not stop onPostExecute, which still dispatches. The
                // handlers detect the failure because shareBitmap is null.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // 1 (set) sets the wallpaper; 2 (save) and 3 (share) run the share flow, which also
            // dismisses the progress dialog.
            switch (selectedItem) {
                case 1:
                    setWallpaper();
                    break;
                case 2:
                case 3:
                    shareWallpaper();
                    break;
            }
        }
    }

    /**
     * Applies shareBitmap as the system wallpaper and reports the result in a toast. A null
     * bitmap, an IOException from WallpaperManager and any other exception each show the same
     * error text.
     */
    private void setWallpaper() {
        try {

            if (shareBitmap == null) {
                Toast.makeText(getActivity(), "Error to set the Wallpaper", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                    wallpaperManager.setBitmap(shareBitmap);
                    Toast.makeText(getActivity(), "Wallpaper set successfully.", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "Error to set the Wallpaper", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error to set the Wallpaper", Toast.LENGTH_SHORT).show();
        }

        // Runs on success and on every error path, so the spinner from onPreExecute never stays on
        // screen after a finished task.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Writes shareBitmap as a PNG into the app's external cache directory and offers it to other
     * apps through a chooser. Failures to write or to build the file show an error toast.
     */
    private void shareWallpaper() {
        try {

            if (shareBitmap == null) {
                Toast.makeText(getActivity(), "Error to Share the Wallpaper", Toast.LENGTH_SHORT).show();
            } else {
                File cache = getActivity().getExternalCacheDir();
                Calendar cal = Calendar.getInstance();
                // The current time in milliseconds keeps each shared file name distinct, e.g.
                // 1700000000000.png; two shares in the same millisecond would overwrite each
                // other.
                File sharefile = new File(cache, "" + cal.getTimeInMillis() + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(sharefile);
                    // The data is PNG, as the name says; the quality argument 100 has no effect
                    // on PNG.
                    shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // No share intent for a file that was not written.
                    throw e;
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                Uri uri = Uri.parse("file://" + sharefile);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // An exception from starting the chooser is only printed, so the user sees no
                // error toast in that case.
                try {
                    startActivity(Intent.createChooser(share, "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error to Share the Wallpaper", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Dismissed for both outcomes, as in setWallpaper.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void setPagerTransformation() {
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // getCurrentItem is zero-based, so one is added for display. For example, the
                // first of 5 items reads "1 of 5".
                int currentPosition = viewPager.getCurrentItem() + 1;

                // transformPage runs for every visible page on each scroll step, so this counter
                // is refreshed continuously while swiping.
                txtCount.setText(currentPosition + " of " + myPhotos.size());

                // FLOW, SCALE_IN_OUT_TRANSFORMER, SCALING_EFFECT and NORMAL transform the page themselves
                switch (mTransformType) {
                    case FLOW:
                        // Rotates each page around its vertical axis by up to 30 degrees. At
                        // position 1 it is -30 degrees and at -0.5 it is 15 degrees.
                        page.setRotationY(position * -30);
                        return;

                    case DEPTH:
                        // Only a page entering from the right (0 < position < 1) is faded and
                        // shifted back by its own offset. For example, at 0.25 alpha is 0.75 and
                        // translationX is -0.25 × width, so the page holds still while the current
                        // page moves off it.
                        if (position > 0 && position < 1) {
                            alpha = 1 - position;
                            translationX = page.getWidth() * -position;

                        } else {
                            alpha = 1;
                            translationX = 0;
                        }
                        break;

                    case ZOOM:
                        // Scale shrinks with distance but never below 0.85. Alpha maps the scale
                        // range 0.85..1 onto 0.5..1. At position 0.1, scale is 0.9 and alpha is
                        // 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.667. At 0.5, scale is clamped to 0.85 and
                        // alpha is 0.5.
                        if (position >= -1 && position <= 1) {
                            float scale = Math.max(MIN_SCALE_ZOOM, 1 - Math.abs(position));
                            alpha = MIN_ALPHA_ZOOM +
                                    (scale - MIN_SCALE_ZOOM) / (1 - MIN_SCALE_ZOOM) * (1 - MIN_ALPHA_ZOOM);
                            float vMargin = page.getHeight() * (1 - scale) / 2;
                            float hMargin = page.getWidth() * (1 - scale) / 2;

                            // Nudges the shrunken page toward the centre so the gap between
                            // neighbours stays narrow. The sign depends on which side the page
                            // sits.
                            if (position < 0) {
                                translationX = hMargin - vMargin / 2;
                            } else {
                                translationX = -hMargin + vMargin / 2;
                            }

                        } else {
                            alpha = 1;
                            translationX = 0;
                        }
                        break;

                    case SLIDE_OVER:
                        // Only a page leaving to the left is faded, with alpha kept at 0.35 or
                        // above. Its translation cancels the pager's scroll, so the next page
                        // slides over it. At -0.5, alpha is 0.5 and translationX is 0.5 × width.
                        if (position < 0 && position > -1) {
                            alpha = Math.max(MIN_ALPHA_SLIDE, 1 - Math.abs(position));

                            float distance = -page.getWidth();
                            float translation = distance * position;
                            if (translation > distance) {
                                translationX = translation;
                            } else {
                                translationX = 0;
                            }
                        } else {
                            alpha = 1;
                            translationX = 0;
                        }
                        break;

                    case SCALE_IN_OUT_TRANSFORMER:
                        float scale1;
                        // The page is pivoted on the edge nearest the centre: the left edge for
                        // pages on the left, the right edge for those on the right. It shrinks
                        // toward that edge, for example to 0.7 at position -0.3.
                        page.setPivotX(position < 0 ? 0 : page.getWidth());
                        page.setPivotY(page.getHeight() / 2.0f);

                        if (position < 0) {
                            scale1 = 1.0f + position;
                        } else {
                            scale1 = 1.0f - position;
                        }

                        page.setScaleX(scale1);
                        page.setScaleY(scale1);
                        return;

                    case SCALING_EFFECT:
                        // Default mode. The centred page (position 0) gets scale 1, and a page one
                        // width away gets 0.5. At 0.5 the value is 0.5 / 2 + 0.5 = 0.75.
                        float absPos = Math.abs(Math.abs(position) - 1);
                        float scale = absPos / 2 + 0.5f;
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                        return;

                    case NORMAL:
                        // Alpha falls linearly with distance: 1 at the centre, 0.5 halfway, 0 one
                        // page away.
                        page.setAlpha(Math.abs(Math.abs(position) - 1));
                        return;

                    default:
                        return;
                }
                // Reached only from DEPTH, ZOOM and SLIDE_OVER. It applies the shared alpha,
                // translationX and scale fields, and scale here is the field, not the ZOOM local.
                page.setAlpha(alpha);
                page.setTranslationX(translationX);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    private void setWallpaperAdapter() {
        myPagerAdapter = new WallpaperAdapter();
        viewPager.setAdapter(myPagerAdapter);
    }

    /**
     * Builds one page per entry in myPhotos, showing the MediaStore mini thumbnail rather than the
     * full file.
     */
    private class WallpaperAdapter extends PagerAdapter {
        private LayoutInflater mLayoutInflater;

        public WallpaperAdapter() {
            mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Zero when fillDB found nothing, so the pager shows no pages.
            return myPhotos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            // Overwritten each time a page is built, so it refers to the most recently
            // instantiated page. The pager builds neighbouring pages too, so that is not always
            // the visible one.
            imageView = (TouchImageView) itemView.findViewById(R.id.imageView);
            // Loads the thumbnail synchronously on the main thread for each page, using the value
            // stored as the item's thumb as the media id.
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(), myPhotos.get(position).getThumb(),
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
            imageView.setImageBitmap(bitmap);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast expects the root of pager_item to be a LinearLayout. instantiateItem
            // returns that inflated root as the page key.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the page view itself, so identity comparison is enough.
            return view == object;
        }
    }

    /**
     * Queries the external image store for rows whose DATA path contains Utils.saveFolderName
     * anywhere. For example, a folder name "Smile" becomes the LIKE pattern "%Smile%", so it also
     * matches any other path that contains that text. The list is rebuilt from scratch on each
     * call.
     */
    private void fillDB() {
        myPhotos = new ArrayList<>();

        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.DATA + " like ? ",
                new String[]{"%" + Utils.saveFolderName + "%"}, null);

        if (cursor != null) {
            try {
                try {
                    // getCount forces the query to run. A RuntimeException closes the cursor and
                    // is rethrown, then caught by the outer handler, which only prints it.
                    cursor.getCount();
                } catch (RuntimeException e) {
                    cursor.close();
                    throw e;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rows are read in the order the provider returns them, since no sort order is passed. The
        // iteration starts at the first row.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each item keeps the image's _ID and its file path. The path is what getBitmap
            // decodes for the full-size image.
            ImageItems imageItem = new ImageItems(cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Images.Media._ID)), ""
                    + cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA)));
            myPhotos.add(imageItem);
            cursor.moveToNext();
        }
        cursor.close();

        // With no matches, only the "no items" text is shown, and the counter and the action bar
        // holding the buttons are hidden. Otherwise the reverse applies.
        if (myPhotos.size() == 0) {
            txtNoItems.setVisibility(View.VISIBLE);
            txtCount.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.GONE);
        } else {
            txtNoItems.setVisibility(View.GONE);
            txtCount.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.VISIBLE);
        }
    }
}
