/*
 * A horizontal menu row built in code, with 15dp of vertical padding: title, an optional tag, a
 * right-aligned one-line description, and an optional image at the far right. The tag and the
 * image start GONE and only appear once setMenuTag or setImgMenu receives non-empty input. Empty
 * input hides them again, so a reused row does not keep an old tag or picture.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.jupiter.image.ImageLoaderProxy;

/**
 * 菜单行：标题、标签、说明文字和右侧的图片，整行可点击。
 */
public class MenuView extends LinearLayout {

    public TextView titleTv;
    public TextView tagTv;
    public TextView contentTv;
    public ImageView menuImg;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The horizontal padding is 0, so the row's edges line up with its parent. Only the top
        // and bottom get 15dp, for example 45 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);

        titleTv = new TextView(context);
        addView(titleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tagTv = new TextView(context);
        tagTv.setVisibility(GONE);
        LayoutParams tagParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A third of the padding separates each element from the one before it.
        tagParams.leftMargin = padding / 3;
        addView(tagTv, tagParams);

        contentTv = new TextView(context);
        contentTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        contentTv.setSingleLine(true);
        contentTv.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 lets the description take whatever space the title, tag and image
        // leave. With END gravity it sits flush right, and when it is too long the text is cut
        // with a trailing ellipsis.
        LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        contentParams.leftMargin = padding / 3;
        addView(contentTv, contentParams);

        menuImg = new ImageView(context);
        menuImg.setVisibility(GONE);
        LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.leftMargin = padding / 3;
        addView(menuImg, imgParams);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * 标题旁的标签，空时隐藏
     */
    public void setMenuTag(String tag) {
        tagTv.setText(tag);
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the tag.
        tagTv.setVisibility(TextUtils.isEmpty(tag) ? GONE : VISIBLE);
    }

    public void setContent(CharSequence content) {
        contentTv.setText(content);
    }

    /**
     * 右侧图片的地址，空时隐藏
     */
    public void setImgMenu(String url) {
        // A null or empty url hides the image and leaves whatever the view last showed untouched.
        if (TextUtils.isEmpty(url)) {
            menuImg.setVisibility(GONE);
        } else {
            menuImg.setVisibility(VISIBLE);
            // The view is made visible before the load is started, so the slot takes its place in
            // the row before the picture arrives.
            ImageLoaderProxy.getInstance().display(menuImg, url);
        }
    }
}
