/*
 * Paints a colored rectangle behind a run of text and centers the text in it. getSize stores the
 * measured width in mWidth, which draw reuses, so draw relies on getSize having measured the same
 * text first.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * 带背景色的span
 */
public class BorderSpan extends ReplacementSpan {

    private int mBackgroundColor;
    /**
     * Width in pixels from the last getSize call. draw uses it as the rectangle's right edge and
     * to find the text's horizontal center.
     */
    private int mWidth;

    // 设置背景样式 就设置背景颜色
    public BorderSpan(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {


        mWidth = (int) paint.measureText(text, start, end);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

        if (fm != null) {
            fm.top = fontMetricsInt.top;
            fm.ascent = fontMetricsInt.ascent;
            fm.descent = fontMetricsInt.descent;
            fm.bottom = fontMetricsInt.bottom;
        }
        return mWidth;

    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        int color = paint.getColor();
        paint.setColor(mBackgroundColor);
        paint.setAntiAlias(true);

        int adjustTop = (int) (y + paint.getFontMetrics().bottom);
        canvas.drawRect(x, (adjustTop - top) / 2, x + mWidth, adjustTop, paint);
        // The original color is restored before the text is drawn, so only the rectangle uses
        // mBackgroundColor. Center alignment is set on the shared paint and stays set, so the text
        // is drawn around x + mWidth / 2.
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, start, end, x + mWidth / 2, y, paint);
    }

}
