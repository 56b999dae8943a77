/*
 * Shows one URL's image in a base view and an overlay view, and plays a swell-then-vanish scale
 * animation on the overlay. setBackgroundUrl loads both views and records the URL. startAnim runs
 * the animator set built once in init, which shows the overlay, hides it when done and hands the
 * recorded URL to the listener. Both calls are posted to the view's queue, so they run in the
 * order they were made.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.renlevik.mobile.kingkong.R;

public class ZoomImageView extends RelativeLayout {

  private static final String TAG = ZoomImageView.class.getSimpleName();

  private ImageView img;
  private ImageView animImg;
  /**
   * Reused by every startAnim call rather than rebuilt.
   */
  private AnimatorSet animatorSet;
  private String skuThumb;
  private ZoomImageAnimListener animationListener;

  public ZoomImageView(Context context) {
    super(context);
    init();
  }

  public ZoomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_scale_img, this, true);
    img = (ImageView) this.findViewById(R.id.img);
    animImg = (ImageView) findViewById(R.id.anim_img);

    // Enlarge the overlay image slightly, then shrink it down to nothing
    ObjectAnimator sEnlargeX_0 = ObjectAnimator.ofFloat(animImg, "scaleX", 1.0f, 1.1f);
    sEnlargeX_0.setDuration(150);
    sEnlargeX_0.setInterpolator(new DecelerateInterpolator());
    ObjectAnimator sEnlargeY_0 = ObjectAnimator.ofFloat(animImg, "scaleY", 1.0f, 1.1f);
    sEnlargeY_0.setInterpolator(new DecelerateInterpolator());
    sEnlargeY_0.setDuration(150);

    ObjectAnimator sZoom_1 = ObjectAnimator.ofFloat(animImg, "scaleX", 1.1f, 0.0f);
    sZoom_1.setDuration(300);
    sZoom_1.setInterpolator(new AccelerateInterpolator());
    ObjectAnimator sZoomy_1 = ObjectAnimator.ofFloat(animImg, "scaleY", 1.1f, 0.0f);
    sZoomy_1.setDuration(300);
    sZoomy_1.setInterpolator(new AccelerateInterpolator());

    animatorSet = new AnimatorSet();
    // Each before() attaches to the played node, so both shrink animators start together once the
    // 150 ms enlarge pair ends, about 450 ms in all.
    animatorSet.play(sEnlargeX_0).with(sEnlargeY_0).before(sZoom_1).before(sZoomy_1);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        animImg.clearAnimation();
        // The overlay ends gone at scale 0, yet a rerun still works because onAnimationStart shows
        // it again and the enlarge animators start from an explicit 1.0.
        animImg.setVisibility(View.GONE);
        if (animationListener != null) {
          animationListener.onAnimationEnd(skuThumb);
        }
      }

      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        animImg.setVisibility(View.VISIBLE);
      }
    });

  }

  public void setBackgroundUrl(final String url) {
    // Runs later on the UI thread, so getSkuThumb called right after this may still return the
    // previous URL.
    this.post(new Runnable() {
      @Override public void run() {
        Glide.with(getContext()).load(url).into(animImg);
        Glide.with(getContext()).load(url).into(img);
        skuThumb = url;
      }
    });
  }

  public String getSkuThumb() {
    return skuThumb;
  }

  public void setAnimationListener(ZoomImageAnimListener animationListener) {
    this.animationListener = animationListener;
  }

  /**
   * Reads false between startAnim and the moment its posted task starts the set.
   */
  public boolean isAnimRunning() {
    return animatorSet.isRunning();
  }

  public void startAnim() {
    this.post(new Runnable() {
      @Override public void run() {
        animatorSet.start();
      }
    });

  }

  public interface ZoomImageAnimListener {
    void onAnimationEnd(String skuThumb);
  }
}
