/*
 * Draws a scanning-line bitmap that grows and slides down the view, repainting itself every 10 ms.
 * On the first draw with a non-zero size, the bitmap is decoded and scaled to the view width, and
 * the step is set to one hundredth of the height; none of these are recomputed if the view later
 * changes size. When the line passes half the height, the optional listener is notified. After the
 * line passes the bottom, it restarts from the top following a 500 ms pause.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlevik.mobile.kingkong.R;

public class ScanningLineView extends View {

    private static int SCANNER_LINE_MOVE_DISTANCE = 5;

    private static final long ANIMATION_DELAY = 10;

    private Bitmap scanBitmap = null;

    private int bitmapRealWidth;
    private int bitmapRealHeight;

    private Paint paint = null;

    private float startPosition = 0.0487f;

    private int yDelta = 0;

    private OnChangeAnimationListener onChangeAnimationListener = null;

    public ScanningLineView(Context context) {
        super(context);
    }

    public ScanningLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationChangeListener(OnChangeAnimationListener listener) {
        onChangeAnimationListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top, bottom;
        //画布宽高
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        if (null == scanBitmap) {
            scanBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.acquire_face_scanning_line);
            calculateParams(width, height);
        }
        if (yDelta <= height) {
            // With a height of 1000 the step is 10, so the listener fires once per pass, on the
            // frame where yDelta is 490: the only value below 500 whose next step reaches 500.
            if (yDelta < height / 2 && yDelta + SCANNER_LINE_MOVE_DISTANCE >= height / 2) {
                if (onChangeAnimationListener != null) {
                    onChangeAnimationListener.onChange();
                }
            }

            // The drawn area runs from a fixed top margin (4.87 % of the height) down to yDelta
            // until the line reaches the scaled bitmap height, after which it stays one
            // bitmap-height tall and slides. Example: a 500x100 bitmap in a 1000-wide view scales
            // to 200 high, so at yDelta 600 the area spans 400 to 600.
            top = (int) (startPosition * height);
            bottom = yDelta;
            if (yDelta >= bitmapRealHeight) {
                top = yDelta - bitmapRealHeight;
            }
            RectF rect = new RectF(0, top, width, bottom);
            // The source rectangle takes the bottom rows of the bitmap, matching the destination
            // height, so the bitmap's lower edge stays on the moving line.
            Rect src = new Rect(0, (int) (scanBitmap.getHeight() - rect.height()), scanBitmap.getWidth(), scanBitmap.getHeight());
            canvas.drawBitmap(scanBitmap, src, rect, paint);
            yDelta += SCANNER_LINE_MOVE_DISTANCE;
            postInvalidateDelayed(ANIMATION_DELAY, 0, 0, width, height);
        } else {
            yDelta = 0;
            postInvalidateDelayed(500, 0, 0, width, height);
        }
    }

    private void calculateParams(int width, int height) {
        bitmapRealWidth = width;
        // The height is scaled by the same factor as the width so the bitmap keeps its aspect
        // ratio.
        bitmapRealHeight = (int) (scanBitmap.getHeight() * bitmapRealWidth / (float) scanBitmap.getWidth());
        SCANNER_LINE_MOVE_DISTANCE = (int) (height / 100f);
    }

    public interface OnChangeAnimationListener {
        void onChange();
    }
}
