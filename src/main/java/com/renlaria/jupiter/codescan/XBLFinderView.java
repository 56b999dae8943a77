package com.renlaria.jupiter.codescan;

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

import com.renlaria.jupiter.toolbox.DensityUtil;

/**
 * 这个自定义控件是用来绘制扫描背景的.
 *
 */
public final class XBLFinderView extends View {

    /** 每次扫描线的刷新间隔. */
    private static final long ANIMATION_DELAY = 10L;

    /** 扫描框四角的高度. */
    private static final int CORNER_RECT_HEIGHT = 40;

    /** 扫描线的高度. */
    private static final int SCANNER_LINE_HEIGHT = 200;

    /** 每次刷新扫描线的移动距离, 单位: 像素. */
    private static final int SCANNER_LINE_MOVE_DISTANCE = 5;

    /** 不透明. */
    private static final int OPAQUE = 0xFF;

    /** 扫描线可移动的顶部y坐标. */
    public static int scannerStart = 0;

    /** 扫描线可移动的底部y坐标. */
    public static int scannerEnd = 0;

    /** 扫描框边框的颜色. */
    private final int frameColor;

    /** 扫描线颜色. */
    private final int laserColor;

    /** 扫描框四角颜色. */
    private final int cornerColor;

    /** 扫描框之外的背景颜色, 即调整相机时, 看到的扫描框以外的蒙层颜色. */
    private final int maskColor;

    /** 扫描完成后的背景颜色. */
    private final int resultColor;

    /** 底部文字的颜色. */
    private final int labelTextColor;

    /** 底部文字. */
    private final String labelText;

    /** 底部文字的字体大小. */
    private final float labelTextSize;

    /** 可以外部设置的扫描线图片. */
    private Bitmap lineBitmap;

    /** 扫描结果图片. 如果为 null, 说明还未扫描出结果; 如果不为 null, 则是扫描结果图片. */
    private Bitmap resultBitmap;

    /** 扫描框. */
    private Rect rectFrame;

    /** 画笔. */
    private final Paint paint;

    /**
     * Corner images for the top-left, bottom-left, top-right and bottom-right, loaded once in the
     * constructor from ic_scan_1, ic_scan_3, ic_scan_2 and ic_scan_4.
     */
    private Bitmap leftTopBitmap;

    private Bitmap leftBottomBitmap;

    private Bitmap rightTopBitmap;

    private Bitmap rightBottomBitmap;

    public XBLFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XBLFinderView);

        // 获取自定义属性
        laserColor = typedArray.getColor(R.styleable.XBLFinderView_laser_color, 0x0000FF00);
        // This default, like the laser default above and the frame default below, has a zero alpha
        // byte, so these colors are fully transparent unless the layout sets the attributes.
        cornerColor = typedArray.getColor(R.styleable.XBLFinderView_corner_color, 0x0000FF00);
        frameColor = typedArray.getColor(R.styleable.XBLFinderView_frame_color, 0x00FFFFFF);
        maskColor = typedArray.getColor(R.styleable.XBLFinderView_mask_color, 0x60000000);
        resultColor = typedArray.getColor(R.styleable.XBLFinderView_result_color, 0xB0000000);
        labelTextColor = typedArray.getColor(R.styleable.XBLFinderView_label_text_color, 0x90FFFFFF);
        labelText = typedArray.getString(R.styleable.XBLFinderView_label_text);
        labelTextSize = typedArray.getFloat(R.styleable.XBLFinderView_label_text_size, 12.0f);
        int lineDrawableId = typedArray.getResourceId(R.styleable.XBLFinderView_line_drawable, 0);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Requests RGB_565, a 16-bit format without an alpha channel, as the preferred decode
        // config for every bitmap loaded here.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Recycled only after every attribute has been read, because the TypedArray must not be
        // used afterwards.
        typedArray.recycle();

        if (lineDrawableId != 0) {
            lineBitmap = BitmapFactory.decodeResource(getResources(), lineDrawableId, options);
        }

        paint = new Paint();
        paint.setAntiAlias(true);

        leftTopBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_scan_1, options);
        leftBottomBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_scan_3, options);
        rightTopBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_scan_2, options);
        rightBottomBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_scan_4, options);

    }

    /**
     * 更新扫描框.
     */
    public void updateFrame(Rect rect) {
        // The rect must be non-null; setting scannerStart to its top restarts the scan line from
        // the top edge.
        rectFrame = rect;
        scannerStart = rectFrame.top;
        scannerEnd = rectFrame.bottom;
    }

    /**
     * The delayed invalidation at the end of the else branch drives the animation, since each pass
     * schedules the next one only while no result bitmap is set.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if (rectFrame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        drawExterior(canvas, rectFrame, width, height);

        // 根据是否有扫描结果图像, 决定绘制扫描框, 四角, 文字说明, 还是直接绘制结果图像.
        if (resultBitmap != null) {
            // 如果有扫描结果图像, 则直接绘制
            paint.setAlpha(OPAQUE);
            // Alpha is forced to opaque because the shared paint still carries the color, and its
            // alpha, from the last draw step.
            canvas.drawBitmap(resultBitmap, rectFrame.left, rectFrame.top, paint);
        } else {
            // 绘制扫描框边框
            drawFrame(canvas, rectFrame);

            // 绘制四个角
            drawCorner(canvas, rectFrame);

            // 绘制底部说明文字
            drawTextInfo(canvas, rectFrame);
            // 绘制扫描线
            drawLaserScanner(canvas, rectFrame);

            // 只刷新扫描框的内容, 即刷新框里的相机预览的区域
            postInvalidateDelayed(ANIMATION_DELAY, rectFrame.left, rectFrame.top, rectFrame.right, rectFrame.bottom);
        }
    }

    private void drawTextInfo(Canvas canvas, Rect rect) {
        // The label attribute is optional; without it there is no text to draw.
        if (labelText == null) {
            return;
        }
        paint.setColor(labelTextColor);
        paint.setTextSize(DensityUtil.spToPx(labelTextSize, getContext()));
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is centered on the frame's horizontal middle with its baseline 80 px below the
        // frame's bottom edge; the size is given in sp and converted to pixels on every draw.
        canvas.drawText(labelText, rect.left + rect.width() / 2, rect.bottom + 80, paint);
    }

    private void drawCorner(Canvas canvas, Rect rect) {
        paint.setColor(cornerColor);

        // Each corner image is pushed 7.5 px outward on both axes so it overlaps the border; the
        // right and bottom placements subtract the bottom-left image's width and height to align
        // the image's far edge with the frame.
        canvas.drawBitmap(leftTopBitmap, rect.left - 7.5f, rect.top - 7.5f, paint);

        canvas.drawBitmap(leftBottomBitmap, rect.left - 7.5f, rect.bottom - leftBottomBitmap.getHeight() + 7.5f, paint);

        canvas.drawBitmap(rightTopBitmap, rect.right - leftBottomBitmap.getWidth() + 7.5f, rect.top - 7.5f, paint);

        canvas.drawBitmap(rightBottomBitmap, rect.right - leftBottomBitmap.getWidth() + 7.5f, rect.bottom - leftBottomBitmap.getHeight() + 7.5f, paint);

    }


    private void drawLaserScanner(Canvas canvas, Rect rect) {
        paint.setColor(laserColor);

        if (lineBitmap == null) {
            int middle = rect.left + rect.width() / 2;
            int radius = 360;

            // The gradient is centred 100 px below scannerStart, which is half of
            // SCANNER_LINE_HEIGHT and so the oval's middle. It fades over a radius of 360 from
            // laserColor to the same color at alpha 0x20 and mirrors beyond that.
            Shader radialGradient = new RadialGradient(middle, scannerStart + 100, radius, laserColor, shadeColor(laserColor), Shader.TileMode.MIRROR);
            paint.setShader(radialGradient);

            if (scannerStart <= scannerEnd) {
                // The oval is inset 400 px from each side and is 200 px tall. With a frame from
                // y=300 to y=900 it is drawn at 300, 305, ..., 900 (121 passes); on the next pass
                // scannerStart is 905, so nothing is drawn and the line resets to the top.
                RectF scanRectF = new RectF(rect.left + 400, scannerStart, rect.right - 400, scannerStart + SCANNER_LINE_HEIGHT);
                canvas.drawOval(scanRectF, paint);
                scannerStart += SCANNER_LINE_MOVE_DISTANCE;
            } else {
                scannerStart = rect.top;
            }
            // Cleared so the shader does not carry over into later fills that share this paint.
            paint.setShader(null);
        } else {
            // Image mode compares against rect.bottom instead of scannerEnd and reveals a region
            // that grows from the frame top down to scannerStart.
            if (scannerStart <= rect.bottom) {
                RectF scanRectF = new RectF(rect.left, rect.top, rect.right, scannerStart);
                // Takes the bottom slice of the image that matches the revealed height: for a 500
                // px image and a 100 px region, source rows 400 to 500 are stretched to the frame
                // width.
                Rect rect1 = new Rect(0, (int) (lineBitmap.getHeight() - scanRectF.height()), lineBitmap.getWidth(), lineBitmap.getHeight());
                canvas.drawBitmap(lineBitmap, rect1, scanRectF, paint);
                scannerStart += SCANNER_LINE_MOVE_DISTANCE;
            } else {
                scannerStart = rect.top;
            }
        }
    }

    /**
     * 将颜色的透明度替换为 0x20.
     */
    public int shadeColor(int color) {
        // Formats the color as eight hex digits, using the two's-complement form for negative
        // ints, then swaps the first two digits: 0xFF00FF00 becomes "ff00ff00", then "2000ff00",
        // which parses to 0x2000FF00 and always fits a positive int.
        String hax = String.format("%08x", color);
        String result = "20" + hax.substring(2);
        return Integer.valueOf(result, 16);
    }

    /**
     * Each border strip is about two pixels thick and reaches one pixel past rect.right and
     * rect.bottom, matching the +1 offsets that drawExterior leaves unmasked.
     */
    private void drawFrame(Canvas canvas, Rect rect) {
        // 绘制扫描框边框
        paint.setColor(frameColor);
        //上
        canvas.drawRect(rect.left, rect.top, rect.right + 1, rect.top + 2, paint);
        //左
        canvas.drawRect(rect.left, rect.top + 2, rect.left + 2, rect.bottom - 1, paint);
        //右
        canvas.drawRect(rect.right - 1, rect.top, rect.right + 1, rect.bottom - 1, paint);
        //下
        canvas.drawRect(rect.left, rect.bottom - 1, rect.right + 1, rect.bottom + 1, paint);
    }

    private void drawExterior(Canvas canvas, Rect rect, int width, int height) {
        // While a result image is shown, the surrounding mask uses resultColor instead of
        // maskColor.
        paint.setColor(resultBitmap != null ? resultColor : maskColor);

        // Four bands cover the top, left, right and bottom, leaving the frame plus one pixel on
        // its right and bottom uncovered.
        canvas.drawRect(0.0f, 0.0f, width, rect.top, paint);
        canvas.drawRect(0.0f, rect.top, rect.left, rect.bottom + 1, paint);
        canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
        canvas.drawRect(0.0f, rect.bottom + 1, width, height, paint);
    }

    /**
     * 显示默认的蒙层和取景框
     */
    public void drawViewfinder() {
        // postInvalidate may be called off the UI thread, unlike the plain invalidate in
        // drawResultBitmap, which has to run on the UI thread.
        resultBitmap = null;
        // 请求重绘
        postInvalidate();
    }

    /**
     * 显示扫描结果的 bitmap.
     */
    public void drawResultBitmap(Bitmap bitmap) {
        // Setting a bitmap stops the scan-line animation, because onDraw only reschedules itself
        // while resultBitmap is null.
        resultBitmap = bitmap;
        // 让系统调用onDraw()方法
        invalidate();
    }

}
