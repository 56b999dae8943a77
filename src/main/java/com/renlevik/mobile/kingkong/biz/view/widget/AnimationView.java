/*
 * A FrameLayout that inflates the animation layout, clears its content background to transparent,
 * and ties the image's frame animation to visibility. Setting VISIBLE starts the animation, and
 * any other value stops it.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlevik.mobile.kingkong.R;

public class AnimationView extends FrameLayout {

    private ImageView imageView;

    public AnimationView(Context context) {
        super(context);
        init(context);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dialog_non_global_banana, AnimationView.this, true);
        imageView = (ImageView) findViewById(R.id.image_dialog_animator);
        findViewById(R.id.content_ll).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The image's drawable must be an AnimationDrawable, or this cast throws. The super call
        // comes first, so the view's visibility is already updated when the animation is started
        // or stopped.
        if (visibility == VISIBLE) {
            ((AnimationDrawable) imageView.getDrawable()).start();
        } else {
            ((AnimationDrawable) imageView.getDrawable()).stop();
        }
    }
}
