/*
 * Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee.view), which is not on the class
 * path. Written from the app's callers only: an ImageView whose setImageURI(Uri) is the plain
 * ImageView one.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A network URI shows nothing here, where Fresco would download it.
 */
public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
