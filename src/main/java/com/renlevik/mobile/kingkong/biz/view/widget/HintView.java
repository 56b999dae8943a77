/*
 * Small bold badge-style TextView placed over a target view. On construction, it wraps the target
 * in a new FrameLayout inserted at the target's slot with the target's layout params, and adds
 * itself, hidden, after the target in that frame. show builds a rounded-rectangle background from
 * the corner radii and hint color the first time, applies the gravity and margins as frame layout
 * params and makes the badge visible. hide only sets it GONE. The color, gravity, radius and
 * margin setters take effect at the next show, and an existing background is not rebuilt.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

public class HintView extends TextView {

    private static final int MARGIN_DIP = 5;

    /**
     * 是否显示
     */
    private boolean isShown;
    /**
     * 颜色
     */
    private int hintColor;
    /**
     * 被提示的View
     */
    private View target;
    /**
     * 布局位置
     */
    private int layoutGravity;
    /**
     * setTarget uses this from init, so it is assigned first there.
     */
    private Context context;
    /**
     * 半径 dip
     */
    private int leftTopCornerRadiusDip;
    private int leftBottomCornerRadiusDip;
    private int rightTopCornerRadiusDip;
    private int rightBottomCornerRadiusDip;

    /**
     * Margins in pixels, copied into the layout params on show; all start at 0.
     */
    private int leftMargin, rightMargin, topMargin,
            bottomMargin;

    public HintView(Context context, AttributeSet attrs, int defStyle, View target) {
        super(context, attrs, defStyle);
        // Defaults are 5 dip on every corner, bottom-right gravity and no margins.
        this.leftTopCornerRadiusDip = 5;
        this.leftBottomCornerRadiusDip = 5;
        this.rightTopCornerRadiusDip = 5;
        this.rightBottomCornerRadiusDip = 5;
        leftMargin = rightMargin = topMargin = bottomMargin = 0;
        layoutGravity = Gravity.BOTTOM | Gravity.RIGHT;
        this.target = target;
        init(context, target);
    }

    public HintView(Context context, View target) {
        // Uses the platform text view style attribute as defStyle.
        this(context, null, android.R.attr.textViewStyle, target);
        this.target = target;
    }

    /**
     * 初始化
     */
    private void init(Context context, View target) {
        this.context = context;
        setTypeface(Typeface.DEFAULT_BOLD);
        // Horizontal padding of 5 dip, converted to pixels with the application context. There is
        // no vertical padding.
        int padding = DensityUtil.dip2px(AppConfig2.getAppContext(), MARGIN_DIP);
        setPadding(padding, 0, padding, 0);
        // The size is 10 in scaled pixels, the default unit of setTextSize.
        setTextSize(10);
        isShown = false;
        setTarget(target);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param target 设置目标
     */
    private void setTarget(View target) {
        // The target must already have a parent ViewGroup, because the cast below relies on it.
        ViewParent vp = target.getParent(); //获取父View
        FrameLayout container = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) vp;
        HintView hintView;
        // Removes HintView children found directly in the target's parent.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof HintView) {
                hintView = (HintView) view;
                parent.removeView(hintView);
            }
        }
        // The index is read after those removals, so the frame takes the target's current slot.
        // Reusing the target's layout params sizes the frame as the target was.
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        parent.addView(container, index, target.getLayoutParams());
        // The target is added before this view, so the hint draws above it.
        container.addView(target);
        this.setVisibility(View.GONE);
        container.addView(this);
    }

    /**
     * 显示提示
     */
    public void show() {
        if (this.getBackground() == null) {
            // The background is built once, from the radii and color that are current at the first
            // show.
            this.setBackground(getHintBackground());
        }
        setLayoutParams();
        this.setVisibility(View.VISIBLE);
        isShown = true;
        ((ViewGroup) target.getParent()).invalidate();
    }

    /**
     * 隐藏提示
     */
    public void hide() {
        this.setVisibility(View.GONE);
        isShown = false;
    }

    /**
     * 设置提示背景
     */
    private ShapeDrawable getHintBackground() {
        int leftTopCornerRadiusPx = DensityUtil.dip2px(AppConfig2.getAppContext(), leftTopCornerRadiusDip);
        int leftBottomCornerRadiusPx = DensityUtil.dip2px(AppConfig2.getAppContext(), leftBottomCornerRadiusDip);
        int rightTopCornerRadiusPx = DensityUtil.dip2px(AppConfig2.getAppContext(), rightTopCornerRadiusDip);
        int rightBottomCornerRadiusPx = DensityUtil.dip2px(AppConfig2.getAppContext(), rightBottomCornerRadiusDip);
        // RoundRectShape takes x/y radius pairs clockwise from top-left: top-left, top-right,
        // bottom-right, bottom-left.
        float[] outer = new float[]{
                leftTopCornerRadiusPx, leftTopCornerRadiusPx,
                rightTopCornerRadiusPx, rightTopCornerRadiusPx,
                rightBottomCornerRadiusPx, rightBottomCornerRadiusPx,
                leftBottomCornerRadiusPx, leftBottomCornerRadiusPx
        };
        RoundRectShape roundRect = new RoundRectShape(outer, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRect);
        // hintColor is 0 unless setHintBackgroundColor ran before the first show.
        drawable.getPaint().setColor(hintColor);
        return drawable;
    }

    /**
     * 设置布局参数，位置
     */
    private void setLayoutParams() {
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = layoutGravity;
        lp.topMargin = topMargin;
        lp.leftMargin = leftMargin;
        lp.rightMargin = rightMargin;
        lp.bottomMargin = bottomMargin;
        this.setLayoutParams(lp);
    }

    /**
     * @return 是否显示
     */
    @Override
    public boolean isShown() {
        // Overrides View.isShown to report only this flag, regardless of ancestor visibility.
        return isShown;
    }

    /**
     * @param hintColor 提示背景颜色 Color.R.Color
     */
    public void setHintBackgroundColor(int hintColor) {
        // Passes the argument through ResourceUtil.getColor and stores the result, which
        // getHintBackground paints with.
        this.hintColor = ResourceUtil.getColor(hintColor);
    }


    /**
     * @param layoutGravity 设置布局位置
     */
    public void setLayoutGravity(int layoutGravity) {
        this.layoutGravity = layoutGravity;
    }

    /**
     * Values are in dip and converted at show time. The argument order is leftTop, leftBottom,
     * rightTop, rightBottom, which differs from the clockwise order of the shape array.
     */
    public void setRadiusDip(int leftTopCornerRadiusDip,
                             int leftBottomCornerRadiusDip,
                             int rightTopCornerRadiusDip,
                             int rightBottomCornerRadiusDip) {
        this.leftTopCornerRadiusDip = leftTopCornerRadiusDip;
        this.leftBottomCornerRadiusDip = leftBottomCornerRadiusDip;
        this.rightTopCornerRadiusDip = rightTopCornerRadiusDip;
        this.rightBottomCornerRadiusDip = rightBottomCornerRadiusDip;
    }

    /**
     * 设置距离
     */
    public void setMargin(int left, int top, int right, int bottom) {
        // Pixel values are used as given and applied at the next show.
        this.leftMargin = left;
        this.rightMargin = right;
        this.topMargin = top;
        this.bottomMargin = bottom;
    }
}
