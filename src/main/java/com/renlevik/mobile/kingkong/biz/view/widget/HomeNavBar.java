/*
 * Navigation bar that inflates its layout into itself during construction and shows a bold shop
 * name. It also exposes a click hook for one inner view. updateShopName and setMyViewClickListener
 * depend on the views found in init.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;

/**
 * @desc 主页导航条控件
 */
public class HomeNavBar extends FrameLayout {
    private static final String TAG = "HomeNavBar";

    private TextView shopNameTv;
    private View myView;

    public HomeNavBar(Context context) {
        super(context);
        init();
    }

    public HomeNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeNavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 控件初始化
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_nav_bar_home, this, true);
        shopNameTv = (TextView) findViewById(R.id.tv_shopname);
        // Fake bold makes the paint draw the text bolder without changing the typeface.
        shopNameTv.getPaint().setFakeBoldText(true);
        myView = findViewById(R.id.text_my);
        // A clickable bar consumes touches on itself, so they do not reach views behind it.
        setClickable(true);
    }

    /**
     * @param shopName 更新店铺名称
     */
    public void updateShopName(String shopName) {
        // A null or empty name falls back to a fixed welcome text.
        if (TextUtils.isEmpty(shopName)) {
            shopNameTv.setText("欢迎光临示例商店");
        } else {
            shopNameTv.setText(shopName);
        }
    }

    public void setMyViewClickListener(View.OnClickListener listener) {
        myView.setOnClickListener(listener);
    }

}
