/*
 * Stand-in for PhotoView (com.bm.library.PhotoView, a zoomable ImageView library that no repository
 * serves): a plain ImageView with the two members the app calls; zoom gestures are not rebuilt.
 */
package com.bm.library;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public void setMaxScale(float maxScale) {
    }

    public void enable() {
    }
}
