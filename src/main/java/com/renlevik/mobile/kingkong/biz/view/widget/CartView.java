/*
 * Shows an avatar image on a box background with a count label, swapping both images by status and
 * replaying an animator on the avatar. init reads optional drawables from styled attributes,
 * inflates the layout and loads the animator. setCount and setStatus record the state that
 * startAnim checks before it plays.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.KingKongAttrs;
import com.renlevik.mobile.kingkong.R;

public class CartView extends FrameLayout {
    private ImageView avatarImg;
    private RelativeLayout boxRl;
    private TextView countTv;

    private Animator animator;

    /**
     * 数量
     */
    private int count;
    /**
     * Defaults to 10, which matches the able branch of setStatus; startAnim does nothing while it
     * is 20.
     */
    private int status = 10;

    public CartView(Context context) {
        this(context, null);
    }

    public CartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, KingKongAttrs.MenuViewStyleable.CartView, defStyleAttr, 0);

        // Index 1 of the styleable supplies the box background and index 0 the avatar. Each falls
        // back to a bundled mipmap when unset.
        Drawable box = typedArray.getDrawable(1);
        if (box == null) {
            box = context.getResources().getDrawable(R.mipmap.ic_cart_box);
        }
        Drawable avatar = typedArray.getDrawable(0);
        if (avatar == null) {
            avatar = context.getResources().getDrawable(R.mipmap.ic_cart_avatar);
        }

        // Recycled only after both drawables are read, since the TypedArray cannot be used after
        // recycling.
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_cart, this, true);
        boxRl = (RelativeLayout) findViewById(R.id.box_rl);
        boxRl.setBackground(box);
        countTv = (TextView) findViewById(R.id.count_tv);
        avatarImg = (ImageView) findViewById(R.id.avatar_img);
        avatarImg.setImageDrawable(avatar);

        animator = AnimatorInflater.loadAnimator(getContext(), R.animator.cart);
        animator.setTarget(avatarImg);

    }

    public void setCount(int count){
        // Counts above 99 display "99+" while the field keeps the real value, e.g. 150 shows "99+"
        // but count stays 150.
        if(count > 99){
            countTv.setText("99+");
        }else {
            countTv.setText(count+"");
        }
        this.count = count;
    }

    public void setStatus(int status){
        this.status = status;
        if(status == 10){
            boxRl.setBackgroundResource(R.mipmap.ic_r_box_able);
            avatarImg.setImageResource(R.mipmap.ic_cart_avatar);
        }else {
            boxRl.setBackgroundResource(R.mipmap.ic_r_box_disable);
            avatarImg.setImageResource(R.mipmap.ic_cart_avatar_disable);
        }
    }

    public void startAnim(){
        // No animation when status is 20 or the count is zero. Calling end() before start() makes
        // a running animation restart from the beginning.
        if(status == 20 || count == 0){
            return;
        }
        animator.end();
        animator.start();
    }
}
