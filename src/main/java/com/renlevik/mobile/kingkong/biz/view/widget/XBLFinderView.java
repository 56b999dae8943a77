/*
 * Renders a barcode-scanner overlay: onDraw darkens everything outside the frame set by
 * updateFrame. It then either shows a captured result bitmap over the frame or draws the border,
 * corner images, label, a moving laser and candidate points. updateFrame must be called first;
 * until then onDraw returns at once. Points arrive through addPossibleResultPoint into a
 * synchronized set, which each live draw swaps out, so new points are drawn large and the previous
 * batch small and faded. While no result bitmap is set, each draw schedules a redraw of the frame
 * area after 10 ms, advancing the laser position kept in the static scannerStart.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.renlaria.jupiter.codescan.R;
import com.renlaria.jupiter.codescan.interfaces.IFinderViewCallBack;
import com.renlaria.jupiter.toolbox.DensityUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Draws the viewfinder rectangle and a darkened mask outside it, as well as the laser scanner
 * animation and result points.
 */
public final class XBLFinderView extends View implements IFinderViewCallBack
{

    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};

    private static final long ANIMATION_DELAY = 10L;

    private static final int OPAQUE = 0xFF;

    private final Paint paint;

    private Bitmap resultBitmap;

    private final int maskColor;

    private final int resultColor;

    private final int resultPointColor;

    private Collection<ResultPoint> possibleResultPoints;

    /**
     * Holds the batch drawn in the previous frame, or null when that frame had no points.
     */
    private Collection<ResultPoint> lastPossibleResultPoints;

    private Rect rectFrame;

    private Bitmap lineBitmap;

    private Bitmap rightTopBitmap;

    private Bitmap rightBottomBitmap;

    /**
     * Static, so every instance shares it; it is the laser's current y position in canvas pixels,
     * reset to the frame top by updateFrame and whenever it passes its limit.
     */
    public static int scannerStart = 0;

    /**
     * Limit for the gradient laser only; the bitmap laser compares scannerStart against
     * rectFrame.bottom instead.
     */
    public static int scannerEnd = 0;

    private final int laserColor;

    private final int frameColor;

    private final int cornerColor;

    private final int labelTextColor;

    private final String labelText;

    private final float labelTextSize;

    private Bitmap leftTopBitmap;

    private Bitmap leftBottomBitmap;

    private static final int SCANNER_LINE_MOVE_DISTANCE = 5;

    private static final int SCANNER_LINE_HEIGHT = 200;

    private static final int CORNER_RECT_HEIGHT = 40;

    private static final int CORNER_RECT_WIDTH = 8;

    // This constructor is used when the class is built from an XML resource.
    public XBLFinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Attributes are read by index into the XBLFinderView styleable, and each default applies
        // when the XML gives no value.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XBLFinderView);

        // 激光线的颜色
        laserColor = array.getColor(1, 0x00ff00);

        // 矩形四角的颜色
        cornerColor = array.getColor(0, 0x00ff00);

        // 矩形四边的颜色
        frameColor = array.getColor(2, 0xffffff);

        // 点的颜色
        resultPointColor = array.getColor(4, 0xc0ffff00);

        // 遮罩层颜色
        maskColor = array.getColor(3, 0x60000000);

        // 结果图片的颜色
        resultColor = array.getColor(5, 0xb0000000);

        // 文字颜色
        labelTextColor = array.getColor(6, 0x90ffffff);

        // 文字
        labelText = array.getString(7);

        // 文字大小
        labelTextSize = array.getFloat(8, 12.0f);

        // 激光线bitmap
        int scannerResourceId = array.getResourceId(9, 0);
        // Without a scanner resource, lineBitmap stays null and drawLaserScanner falls back to a
        // gradient oval.
        if (scannerResourceId != 0)
        {
            lineBitmap = BitmapFactory.decodeResource(getResources(), scannerResourceId);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        possibleResultPoints = Collections.synchronizedSet(new HashSet<ResultPoint>(5));

        // 取景框四个角bitmap
        leftTopBitmap = BitmapFactory.decodeResource(getResources(), com.renlevik.mobile.kingkong.R.mipmap.ic_scan_1);
        leftBottomBitmap = BitmapFactory.decodeResource(getResources(), com.renlevik.mobile.kingkong.R.mipmap.ic_scan_3);
        rightTopBitmap = BitmapFactory.decodeResource(getResources(), com.renlevik.mobile.kingkong.R.mipmap.ic_scan_2);
        rightBottomBitmap = BitmapFactory.decodeResource(getResources(), com.renlevik.mobile.kingkong.R.mipmap.ic_scan_4);
    }

    public void updateFrame(Rect rectFrame)
    {
        this.rectFrame = rectFrame;
        // For a frame with top 300 and bottom 900, the laser starts at y 300 and the gradient
        // laser wraps once it passes 900.
        scannerStart = rectFrame.top;
        scannerEnd = rectFrame.bottom;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (rectFrame == null)
        { // Not ready yet, early draw before done configuring
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        drawExterior(canvas, rectFrame, width, height);

        if (resultBitmap != null)
        {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, rectFrame.left, rectFrame.top, paint);
        }
        else
        {
            // Draw the frame, corners, label and the laser scanner
            drawFrame(canvas, rectFrame);
            drawCorner(canvas, rectFrame);
            drawTextInfo(canvas, rectFrame);
            drawLaserScanner(canvas, rectFrame);

            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            // With no new points, the previous batch is dropped, so faded dots last only one extra
            // frame.
            if (currentPossible.isEmpty())
            {
                lastPossibleResultPoints = null;
            }
            else
            {
                // The set is replaced before drawing, so points added after this go into the next
                // frame, and the batch being drawn becomes the faded one next time.
                possibleResultPoints = Collections.synchronizedSet(new HashSet<ResultPoint>(5));
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(OPAQUE);
                paint.setColor(resultPointColor);
                Collection<ResultPoint> temp = new HashSet<>(5);
                temp.addAll(currentPossible);
                for (ResultPoint point : temp)
                {
                    // Point coordinates are relative to the frame: a point at (50, 20) in a frame
                    // whose top-left is (100, 300) is drawn at (150, 320).
                    canvas.drawCircle(rectFrame.left + point.getX(), rectFrame.top + point.getY(), 6.0f, paint);
                }
            }
            if (currentLast != null)
            {
                // The older batch is drawn at alpha 127 (integer half of 255) with radius 3
                // instead of 6.
                paint.setAlpha(OPAQUE / 2);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentLast)
                {
                    canvas.drawCircle(rectFrame.left + point.getX(), rectFrame.top + point.getY(), 3.0f, paint);
                }
            }

            // Request another update at the animation interval, repainting only the frame area.
            postInvalidateDelayed(ANIMATION_DELAY, rectFrame.left, rectFrame.top, rectFrame.right, rectFrame.bottom);
        }
    }

    /**
     * 绘制文字
     */
    private void drawTextInfo(Canvas canvas, Rect rectFrame)
    {
        if (labelText == null)
        {
            return;
        }
        paint.setColor(labelTextColor);
        // labelTextSize is taken as sp and converted to pixels on each draw; the text is centred
        // on the frame with its baseline 80 px below the frame bottom.
        paint.setTextSize(DensityUtil.spToPx(labelTextSize, getContext()));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(labelText, rectFrame.left + rectFrame.width() / 2, rectFrame.bottom + 80, paint);
    }

    /**
     * 绘制取景框四个角
     */
    private void drawCorner(Canvas canvas, Rect rectFrame)
    {
        paint.setColor(cornerColor);
        // Each corner image is placed 7.5 px outside the frame edges; the right and bottom
        // placements subtract a corner image's width or height so the image ends 7.5 px past that
        // edge.
        canvas.drawBitmap(leftTopBitmap, rectFrame.left - 7.5f,
            rectFrame.top - 7.5f, paint);
        canvas.drawBitmap(leftBottomBitmap, rectFrame.left - 7.5f,
            rectFrame.bottom - leftBottomBitmap.getHeight() + 7.5f, paint);
        canvas.drawBitmap(rightTopBitmap, rectFrame.right - leftBottomBitmap.getWidth() + 7.5f,
            rectFrame.top - 7.5f, paint);
        canvas.drawBitmap(rightBottomBitmap, rectFrame.right - leftBottomBitmap.getWidth() + 7.5f,
            rectFrame.bottom - leftBottomBitmap.getHeight() + 7.5f, paint);
    }

    private void drawLaserScanner(Canvas canvas, Rect rectFrame)
    {
        paint.setColor(laserColor);
        if (lineBitmap == null)
        {
            // Centred horizontally on the frame and 100 px below the laser position with radius
            // 360, the gradient fades from laserColor to the same colour at alpha 0x20; MIRROR
            // repeats it beyond the radius.
            RadialGradient radialGradient =
                new RadialGradient(rectFrame.left + rectFrame.width() / 2, scannerStart + 100, 360, laserColor,
                    shadeColor(laserColor), Shader.TileMode.MIRROR);
            paint.setShader(radialGradient);

            // The oval is 200 px tall and inset 400 px from each side; for a frame from 300 to 900
            // it is drawn at 300, 305 and so on up to 900, then one draw at 905 only resets
            // without drawing.
            if (scannerStart <= scannerEnd)
            {
                canvas.drawOval(new RectF(rectFrame.left + 400, scannerStart, rectFrame.right - 400, scannerStart
                    + SCANNER_LINE_HEIGHT), paint);
                scannerStart += SCANNER_LINE_MOVE_DISTANCE;
            }
            else
            {
                scannerStart = rectFrame.top;
            }
            // Clearing the shader matters because the same paint is reused for the frame, text and
            // points.
            paint.setShader(null);
        }
        else
        {
            if (scannerStart <= rectFrame.bottom)
            {
                // The strip runs from the frame top down to the laser position, and the source
                // takes that many rows from the bottom of the bitmap: for top 300, scannerStart
                // 350 and a bitmap 400 px tall, source rows 350 to 400 fill a 50 px strip.
                RectF lineRect =
                    new RectF(rectFrame.left, rectFrame.top, rectFrame.right, (float) (scannerStart));
                Rect bitmapRect =
                    new Rect(0, (int) (lineBitmap.getHeight() - lineRect.height()), lineBitmap.getWidth(),
                        lineBitmap.getHeight());
                canvas.drawBitmap(lineBitmap, bitmapRect, lineRect, paint);
                scannerStart += SCANNER_LINE_MOVE_DISTANCE;
            }
            else
            {
                scannerStart = rectFrame.top;
            }
        }
    }

    // Replaces the alpha byte of the color with 0x20.
    public int shadeColor(int color)
    {
        // For 0x0000ff00 the string is "0000ff00", giving "2000ff00" and 0x2000ff00; negative
        // colours also format to eight digits, so the result always fits an int.
        String hax = String.format("%08x", color);
        String result = "20" + hax.substring(2);
        return Integer.valueOf(result, 16);
    }

    private void drawFrame(Canvas canvas, Rect frame)
    {
        // 上四边
        paint.setColor(frameColor);
        // Borders are 2 px thick, and right and bottom extend 1 px so they meet the mask, which
        // starts at right + 1 and bottom + 1.
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        // 左临边
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        // 右临边
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        // 下四边
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);
    }

    /**
     * 绘制整个遮罩
     */
    private void drawExterior(Canvas canvas, Rect frame, int width, int height)
    {
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four bands tile around the frame without overlap: full-width top and bottom bands,
        // with side bands between top and bottom + 1.
        canvas.drawRect(0, 0, width, frame.top, paint);// 上临边
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);// 左临边
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);// 右临边
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);// 下临边
    }

    public void drawViewfinder()
    {
        // postInvalidate may be called off the UI thread, unlike invalidate in drawResultBitmap;
        // clearing the bitmap brings back the live frame, laser and points.
        resultBitmap = null;
        postInvalidate();
    }

    /**
     * Draws the given bitmap instead of the live scanning display.
     *
     * @param barcode the bitmap to draw over the scanning rectangle
     */
    public void drawResultBitmap(Bitmap barcode)
    {
        resultBitmap = barcode;
        invalidate();
    }

    @Override
    public void addPossibleResultPoint(ResultPoint point)
    {
        // Null points are dropped; the rest wait in the set until the next live draw picks them
        // up.
        if (point != null && possibleResultPoints != null)
        {
            possibleResultPoints.add(point);
        }
    }
}
