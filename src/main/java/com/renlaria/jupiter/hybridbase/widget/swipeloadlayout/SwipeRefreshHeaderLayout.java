/*
 * FrameLayout header for pull-to-refresh that switches between an arrow with tip text, a spinner
 * and a success icon. Child views are looked up after inflation, so the inflated layout must
 * contain views with the four ids before any callback runs. onPullProgress turns the arrow up or
 * down with rotate animations, depending on whether the pull is past refreshHeight. arrowFlipped
 * remembers the current direction, so each animation starts only when the pull crosses the
 * threshold. startLoading, showSuccess and reset each set the visibility of the arrow, spinner and
 * success views directly.
 */
package com.renlaria.jupiter.hybridbase.widget.swipeloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlaria.jupiter.hybridbase.R;

public class SwipeRefreshHeaderLayout extends FrameLayout implements HeaderLoadingStarter, RefreshHeaderCallback {

    private TextView tipText;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private ImageView successView;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    /**
     * True while the arrow is in the rotated-up release pose; showSuccess and reset set it back to
     * false.
     */
    private boolean arrowFlipped = false;
    /**
     * Threshold in pixels compared against scrollDistance; it stays 0 in the layout editor because
     * the constructor skips loading it.
     */
    private int refreshHeight;

    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor preview, the resource and animation loading is skipped, so both
        // animations stay null there.
        if (!isInEditMode()) {
            refreshHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_def);
            rotateUpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
            rotateDownAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are found only here, so every callback depends on inflation having finished first.
        tipText = findViewById(R.id.tv_refresh);
        arrowView = findViewById(R.id.iv_arrow);
        successView = findViewById(R.id.iv_success);
        progressBar = findViewById(R.id.progressbar);
    }

    @Override
    public void startLoading() {
        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        tipText.setText("正在刷新...");
    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPullProgress(int scrollDistance, boolean isDragging, boolean onReleaseEvent) {
        // Only updates while not dragging; when isDragging is true, the call changes nothing.
        if (!isDragging) {
            arrowView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            successView.setVisibility(GONE);
            // Example with refreshHeight 100: a value of 150 shows the release tip and flips the
            // arrow up once; 80 flips it back if it was flipped. Exactly 100 matches neither
            // branch and leaves the tip and arrow as they were.
            if (scrollDistance > refreshHeight) {
                tipText.setText("释放立即刷新");
                if (!arrowFlipped) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUpAnimation);
                    arrowFlipped = true;
                }
            } else if (scrollDistance < refreshHeight) {
                if (arrowFlipped) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateDownAnimation);
                    arrowFlipped = false;
                }
                tipText.setText("下拉刷新");
            }
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void showSuccess() {
        // Clearing the flag means the next pull past the threshold plays the up rotation again.
        arrowFlipped = false;
        successView.setVisibility(VISIBLE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        tipText.setText("刷新成功");
    }

    @Override
    public void reset() {
        // Leaves tipText unchanged; only the three state views are hidden.
        arrowFlipped = false;
        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

}
