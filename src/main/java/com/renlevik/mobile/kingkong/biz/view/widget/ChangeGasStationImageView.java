/*
 * Image view that clips its drawing to a rectangle with rounded top corners and square bottom
 * corners. The corner radius is 9 dp, converted to pixels once in init.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.renlaria.jupiter.toolbox.DensityUtil;

public class ChangeGasStationImageView extends AppCompatImageView {

    private float radius;
    private float[] radii;


    public ChangeGasStationImageView(Context context) {
        super(context, null);
    }

    public ChangeGasStationImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ChangeGasStationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        radius = DensityUtil.dpToPx(getContext(), 9.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the first two corners are rounded.
        radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};

        Path path = new Path();
        int width = getWidth();
        int height = getHeight();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        // Clipping before super.onDraw makes the image itself follow the rounded path.
        canvas.clipPath(path);

        super.onDraw(canvas);

    }

}
