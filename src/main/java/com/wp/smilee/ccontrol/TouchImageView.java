/*
 * An ImageView subclass whose two constructors only forward to ImageView and add no behaviour of
 * their own.
 */
package com.wp.smilee.ccontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that shows one wallpaper page.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
