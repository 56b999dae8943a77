/*
 * Image view that clips what it draws to its own bounds with only the top two corners rounded. The
 * radius is stored in pixels, converted from dp, and defaults to 9 dp in the two constructors that
 * call initRadius. With the one-argument constructor the radius stays 0 until setRid is called.
 */
package com.renlevik.mobile.kingkong;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.renlaria.jupiter.toolbox.DensityUtil;

public class ChangeGasStationImageView extends AppCompatImageView {

    private float radius;
    private float[] cornerRadii;

    public ChangeGasStationImageView(Context context) {
        super(context, null);
    }

    public ChangeGasStationImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initRadius();
    }

    public ChangeGasStationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRadius();
    }

    public void initRadius() {
        radius = DensityUtil.dp2px(getContext(), 9.0F);
    }

    /**
     * Takes the radius in dp and stores it in pixels. onDraw reads the field on every pass, so the
     * new value applies from the next draw.
     */
    public void setRid(int radius) {
        this.radius = DensityUtil.dp2px(getContext(), radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // only the top-left and top-right corners are rounded
        cornerRadii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        // addRoundRect reads the array as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the first two corners get the radius.
        path.addRoundRect(new RectF(0, 0, w, h), cornerRadii, Path.Direction.CW);
        // The clip must come before super.onDraw so the image is painted only inside the rounded
        // path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
