/*
 * Helpers for view animations: a marker image that flies along a curve from a tapped view to a
 * target view, and sliding a view in from or out to below itself. flyToCart attaches the image to
 * the window's decor view and moves it by translation along a quadratic path. It removes the image
 * when the animation set ends, and flyToCartNewView builds a small marker image before calling it.
 * The slide distance is the view's own height, so showWithSlide waits for layout when the view has
 * no height yet.
 */
package com.renlevik.mobile.kingkong.biz.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlevik.mobile.kingkong.R;

/**
 * des 视图动画效果辅助类
 */

public class CartAnimHelper {

    /**
     * 购物车飞入动画
     * @param view 触发点
     * @param toView 最终到达点
     * @param activity
     */
    public static void flyToCart(final View view, View toView, final Activity activity, final ImageView imageView, boolean withScale) {
        // The image is added to the decor view so it can travel across the whole window. It must
        // not already have a parent, or addView throws.
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(imageView);

        final float[] pos = new float[2];
        // decorView 在窗口中的位置
        int[] decorViewLeftTop = new int[2];
        // Both views' positions are shifted by the decor view's window position, making them
        // relative to the decor view, where the translations are applied.
        decorView.getLocationInWindow(decorViewLeftTop);

        // view 的位置
        int[] centerLeftTop = new int[2];
        view.getLocationOnScreen(centerLeftTop);

        int[] toLeftTop = new int[2];
        toView.getLocationOnScreen(toLeftTop);

        // 起点为 view 中心稍作偏移
        float x = (centerLeftTop[0] - decorViewLeftTop[0] + view.getWidth() / 2) + DensityUtil.dip2px(activity, 9);
        float y = (centerLeftTop[1] - decorViewLeftTop[1] + view.getHeight() / 2) - DensityUtil.dip2px(activity, 5);

        float toX = (toLeftTop[0] - decorViewLeftTop[0]) + toView.getWidth() / 5;
        float toY = (toLeftTop[1] - decorViewLeftTop[1]);

        // 构造贝塞尔曲线路径
        Path path = new Path();
        path.moveTo(x, y);
        // The control point lies halfway across at the start height, so the path leaves
        // horizontally and bends toward the target.
        path.quadTo((x + toX) / 2, y, toX, toY);
        final PathMeasure pathMeasure = new PathMeasure(path, false);

        // 构造属性值动画， 根据时间百分比
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setDuration(600);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (Float) animation.getAnimatedValue();

                // 获取当前点坐标封装到pos
                // 该实例会随着动画进度变化
                pathMeasure.getPosTan(value, pos, null);

                imageView.setTranslationX(pos[0]);
                imageView.setTranslationY(pos[1]);

            }
        });
        // Shrinks the marker to 60 percent while it flies, but only when withScale is true.
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.6f);
        ObjectAnimator scaleAniY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 0.6f);

        AnimatorSet animatorSet = new AnimatorSet();
        if (withScale) {
            animatorSet.playTogether(scaleAnimX, scaleAniY, valueAnimator);
        } else {
            animatorSet.playTogether(valueAnimator);
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Taking the marker off the decor view ends its life; each call adds its own
                // image.
                decorView.removeView(imageView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The set's 700 ms duration is applied to every child, so it overrides the 600 ms given to
        // the value animator.
        animatorSet.setDuration(700);
        animatorSet.start();
    }

    public static void flyToCartNewView(View view, View toView, final Activity activity) {
        final ImageView imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.add_car_anim_bg);
        // 20dp is used as both the width and the height of the marker.
        int radius = DensityUtil.dip2px(AppConfig2.getAppContext(), 20);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(radius, radius);
        imageView.setLayoutParams(lp);
        flyToCart(view, toView, activity, imageView, false);
    }

    /**
     * create image view.
     */
    public static ImageView createImageView(Context context, final int resId) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    // 滑出滑入动画
    public static void showWithSlide(final View view) {
        view.setVisibility(View.VISIBLE);
        // A height of 0 means the view is not measured yet. Posting runs the slide later on the
        // view's message queue, so that layout can first give it a real height.
        if (view.getHeight() > 0) {
            slideInFrom(view);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    slideInFrom(view);
                }
            });
        }
    }

    // 滑出滑入动画
    public static ViewPropertyAnimator hideWithSlide(final View view) {
        return hideWithSlide(view, null);
    }

    // 滑出滑入动画
    public static ViewPropertyAnimator hideWithSlide(final View view, final AnimatorListenerAdapter listener) {
        // Slides down by the view's own height, then sets it GONE and resets the translation, so a
        // later showWithSlide starts from its normal place. The optional listener is told at the
        // end.
        ViewPropertyAnimator animator =
                view.animate()
                        .translationY(view.getHeight())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.setVisibility(View.GONE);
                                view.setTranslationY(0);
                                if (listener != null) {
                                    listener.onAnimationEnd(animation);
                                }
                            }
                        });
        return animator;
    }

    private static ViewPropertyAnimator slideInFrom(final View view) {
        return slideInFrom(view, null);
    }

    private static ViewPropertyAnimator slideInFrom(final View view, final AnimatorListenerAdapter listener) {
        // Starts one view height below its place and animates the translation back to 0.
        view.setTranslationY(view.getHeight());
        ViewPropertyAnimator animator =
                view.animate()
                        .translationY(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.setVisibility(View.VISIBLE);
                                if (listener != null) {
                                    listener.onAnimationEnd(animation);
                                }
                            }
                        });
        return animator;
    }
}
