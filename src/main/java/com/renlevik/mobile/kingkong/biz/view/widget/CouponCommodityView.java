/*
 * Side panel offering a coupon item. It slides in from the right, collapses after five seconds to
 * leave a shrinkWidth strip visible, and a tap while fully shown adds the item to the cart and
 * slides the panel away. Position lives only in translationX and visibility, which isShow reads,
 * while skuCouponTipVO holds the current item. The show animation uses this view as its listener,
 * so its end schedules the collapse through visibiltyHandler; the other animations replace that
 * listener and schedule nothing.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuCouponTipVO;

/**
 * 优惠券
 */
public class CouponCommodityView extends RelativeLayout implements Animator.AnimatorListener, View.OnClickListener {

    private ImageView commodityImg;
    private TextView nameTv, priceTv, unitTv, tipsTv;
    private Add2CartListener add2CartListener;


    /**
     * Delay in milliseconds between the end of a show animation and the automatic collapse.
     */
    private final static int INTERVAL = 5* 1000;

    private final static int MSG_WHAT_VISIBILTY = 0;

    /**
     * 55 dp in pixels. hide moves the view to its width minus this value, so that many pixels stay
     * on screen.
     */
    private int shrinkWidth;

    public SkuCouponTipVO skuCouponTipVO;

    /**
     * Every message collapses the view; only MSG_WHAT_VISIBILTY is ever sent. The handler is bound
     * to the Looper of the thread that constructs the view.
     */
    Handler visibiltyHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hide();
        }
    };

    public CouponCommodityView(Context context) {
        this(context, null);
    }

    public CouponCommodityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponCommodityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_coupon_commodity, this, true);
        commodityImg = (ImageView) findViewById(R.id.coupon_img);
        commodityImg.setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.name_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);
        unitTv = (TextView) findViewById(R.id.unit_tv);

        priceTv.setPaintFlags(priceTv.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);

        tipsTv = (TextView) findViewById(R.id.tips_tv);

        shrinkWidth = DensityUtil.dpToPx(getContext(), 55.0F);

        ((RelativeLayout)findViewById(R.id.root_view)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The root and the image behave the same: a collapsed or hidden panel slides back in, and
        // a fully shown one submits.
        switch (v.getId()){
            case R.id.root_view:
                if(!isShow()){
                    show();
                }else {
                    submit();
                }
                break;
            case R.id.coupon_img:
                if(isShow()){
                    submit();
                }else {
                    show();
                }
                break;
        }
    }

    /**
     * 设置优惠券商品数据
     * @param skuCouponTipVO
     */
    public void updateData(SkuCouponTipVO skuCouponTipVO){
        // Null data or a null item is ignored, keeping the previous data on screen.
        if(skuCouponTipVO == null || skuCouponTipVO.singleItemVO == null){
            return;
        }
        this.skuCouponTipVO = skuCouponTipVO;
        updateView();
    }

    /**
     * 提交加入购物车
     */
    private void submit(){
        //弹窗加
        GAHelper.trackEvent("pop_plus", new EventParams().put("event_source", "pop_plus").put("event_id", "add_to_shopping_cart"), ElementEventType.CLICK);
        // The click is tracked even without a listener, and remove runs in every case, clearing
        // the data. A count of 0 or less is sent as 1.
        if(add2CartListener != null && skuCouponTipVO != null && skuCouponTipVO.singleItemVO != null){
                int count = skuCouponTipVO.count;
                if(count <= 0 ){
                    count = 1;
                }

            add2CartListener.onCommodityAdd2Cart(ItemWrapHelper.wrapItem(ItemAdapter.adapter(skuCouponTipVO.singleItemVO)), count);
        }

        remove();
    }

    /**
     * 更新显示
     */
    public void updateView(){
        if(skuCouponTipVO == null || skuCouponTipVO.singleItemVO == null){
            return;
        }
        Glide.with(getContext()).load(skuCouponTipVO.singleItemVO.skuThumb).placeholder(R.mipmap.ic_def_commdity_bg).dontAnimate()
                .error(R.mipmap.ic_def_commdity_bg) .transform(new BitmapTransformation[]{new GlideRoundTransform(getContext(), 4)})
                .into(commodityImg);
        nameTv.setText(skuCouponTipVO.singleItemVO.skuName);
        priceTv.setText(skuCouponTipVO.singleItemVO.skuOriginalPrice);
        tipsTv.setText(skuCouponTipVO.couponTip);
        // couponTipType 10 shows the struck-through original price and the unit; any other value
        // hides them.
        boolean undistricted = skuCouponTipVO.couponTipType == 10;
        if(undistricted){
            priceTv.setVisibility(View.VISIBLE);
            unitTv.setVisibility(View.VISIBLE);
        }else {
            priceTv.setVisibility(View.GONE);
            unitTv.setVisibility(View.GONE);
        }

    }

    public void setAdd2CartListener(Add2CartListener add2CartListener) {
        this.add2CartListener = add2CartListener;
    }

    public void show(){
        int x = getWidth();
        // Any positive translation starts the slide from the collapsed spot; otherwise it starts
        // from the full width. With width 300 and shrinkWidth 165, a collapsed or fully pushed-out
        // panel slides from 135 to 0. After remove, translation is 0 and the view is GONE, so the
        // slide starts from 300.
        if(getTranslationX() > 0){
            x -= shrinkWidth;
        }
        if(getVisibility() != View.VISIBLE){
            setVisibility(View.VISIBLE);
        }
        setTranslationX(x);

        animate().translationX(0).setListener(this).start();
    }

    public void show(SkuCouponTipVO vo){
        // When the panel is already shown, it slides out and back in with vo rather than swapping
        // the data in place.
        if(isShow()){
            removeAfterShow(vo);
        }else {
            if(vo != null){
                updateData(vo);
            }
            show();
        }
    }

    public boolean isShow(){
        // Only a fully slid-in, visible panel counts as shown; a collapsed panel does not.
        if(getTranslationX() == 0 && getVisibility() == View.VISIBLE){
            return true;
        }
        return false;
    }

    public void removeAfterShow(final SkuCouponTipVO skuCouponTipVO){
        // Cancels a pending collapse and slides fully out. It then resets translation to 0 and
        // GONE so show starts again from the full width. A null vo leaves the old data in place.
        visibiltyHandler.removeMessages(MSG_WHAT_VISIBILTY);
        animate().translationX(getWidth()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setTranslationX(0);
                setVisibility(View.GONE);
                updateData(skuCouponTipVO);
                show();
            }
        }).start();
    }

    public void hide(){
        // There is no start call; a ViewPropertyAnimator starts by itself on the next frame.
        // Replacing the listener keeps the collapse from scheduling another collapse.
        animate().translationX(getWidth() - shrinkWidth).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Overloads the float setter with an int version that animates instead of jumping.
     */
    public void setTranslationY(int y){
        animate().translationY(y).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    public void remove(){
        // Data is cleared first, so updateView does nothing until new data arrives.
        skuCouponTipVO = null;
        visibiltyHandler.removeMessages(MSG_WHAT_VISIBILTY);
        animate().translationX(getWidth()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setTranslationX(0);
                setVisibility(View.GONE);
            }
        }).start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if(getVisibility() != View.VISIBLE){
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        clearAnimation();
        // Removing first keeps at most one collapse pending, so each show restarts the five-second
        // count.
        visibiltyHandler.removeMessages(MSG_WHAT_VISIBILTY);
        visibiltyHandler.sendEmptyMessageDelayed(MSG_WHAT_VISIBILTY, INTERVAL);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public interface Add2CartListener{
        void onCommodityAdd2Cart(BaseItemWrap item, int count);
    }
}
