/*
 * Web page activity whose layout has a root_view. Its two extra public methods animate that view's
 * scale on both axes, one from 1.0 down to 0.9 and the other from 0.9 back to 1.0, over 500 ms.
 */
package com.renlevik.mobile.kingkong.biz;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.renlaria.jupiter.hybridbase.JupiterWebActivity;
import com.renlevik.mobile.kingkong.R;

public class KingKongWebActivity extends JupiterWebActivity {
    @Override
    protected int getLayoutId() {
        // The layout must contain root_view, because both animation methods look it up by that id.
        return R.layout.activity_zoom_web_jupiter;
    }

    //  根视图缩小到 0.9 倍
    public void readTitleStyle() {
        View view = findViewById(R.id.root_view);
        // Each animation starts from a fixed value, so a view already at another scale jumps to
        // 1.0 before shrinking.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.9f).setDuration(500);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.9f).setDuration(500);

        AnimatorSet set = new AnimatorSet();
        // with() runs the X and Y animators together, so the view keeps its aspect ratio.
        set.play(scaleXAnim).with(scaleYAnim);
        set.start();
    }

    //  根视图恢复原始大小
    public void applyStatusBarColor() {
        View view = findViewById(R.id.root_view);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.0f).setDuration(500);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.0f).setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.play(scaleXAnim).with(scaleYAnim);
        set.start();
    }
}
