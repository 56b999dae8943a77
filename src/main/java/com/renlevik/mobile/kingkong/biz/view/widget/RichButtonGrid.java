/*
 * Shows one grid cell in one of two sizes, chosen once when it is built, and fills it from a media
 * resource. The constructors inflate either the half-width or one-third layout into this view and
 * cache its container, image and text views. assembleLayout then applies title, subtitle, colors,
 * background and image, and it can be called again to show new data in the same cell.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlaria.jupiter.toolbox.ColorUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceDetailsVO;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The single grid view in grid block.
 */
public class RichButtonGrid extends RelativeLayout {
    /**
     * Both layouts use the rich_button_container id, so this view receives the background
     * whichever size was inflated.
     */
    private RelativeLayout mRichButtonHalfContainer;
    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mRichImage;
    private int mType;

    /**
     * SOURCE retention drops this annotation at compile time. It only marks the int parameters for
     * lint checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
        int HALF = 1;
        int ONE_THIRD = 2;
    }

    public RichButtonGrid(Context context, @ViewType int type) {
        super(context);
        init(type);
    }

    public RichButtonGrid(Context context, AttributeSet attrs, @ViewType int type) {
        super(context, attrs);
        init(type);
    }

    @SuppressLint("InflateParams")
    private void init(int type) {
        mType = type;
        // Only HALF picks the half-width layout. ONE_THIRD and any other int fall through to the
        // one-third layout.
        if (mType == RichButtonGrid.ViewType.HALF) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_rich_button_half, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_rich_button_one_third, this);
        }

        mRichButtonHalfContainer = (RelativeLayout) findViewById(R.id.rich_button_container);
        mRichImage = findViewById(R.id.rich_image);
        mTitle = findViewById(R.id.title);
        mSubTitle = findViewById(R.id.sub_title);
    }

    /**
     * A null argument or a null mediaResourceBase returns early, so the cell keeps whatever it
     * showed before.
     */
    public void assembleLayout(MediaResourceDetailsVO mediaDetails) {
        if (mediaDetails == null) {
            return;
        }

        MediaResourceBaseVO mediaBase = mediaDetails.mediaResourceBase;
        if (mediaBase == null) {
            return;
        }

        String title = mediaBase.resourceTitle;
        String titleColor = mediaBase.resourceTitleColor;
        // An empty title clears the text, so a reused cell shows no stale title. The title color
        // is only replaced when one is given, so otherwise the earlier color stays.
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        } else {
            mTitle.setText("");
        }

        if (!TextUtils.isEmpty(titleColor)) {
            mTitle.setTextColor(ColorUtil.parseColor(titleColor));
        }

        String subTitle = mediaBase.resourceSubTitle;
        String subTitleColor = mediaBase.resourceSubTitleColor;
        // An empty subtitle is cleared like the title. A given subtitle color is applied in either
        // case by the check below.
        if (!TextUtils.isEmpty(subTitle)) {
            mSubTitle.setText(subTitle);
            mSubTitle.setTextColor(ColorUtil.parseColor(subTitleColor));
        } else {
            mSubTitle.setText("");
        }
        if (!TextUtils.isEmpty(subTitleColor)) {
            mSubTitle.setTextColor(ColorUtil.parseColor(subTitleColor));
        }

        String backgroundColor = mediaBase.backgroundColor;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 2.0F));
        // Without a background color the container falls back to white, still with 2dp rounded
        // corners.
        if (!TextUtils.isEmpty(backgroundColor)) {
            gradientDrawable.setColor(ColorUtil.parseColor(backgroundColor));
            mRichButtonHalfContainer.setBackgroundDrawable(gradientDrawable);
        }else {
            gradientDrawable.setColor(ColorUtil.parseColor("#FFFFFF"));
            mRichButtonHalfContainer.setBackgroundDrawable(gradientDrawable);
        }

        String imgPath = mediaBase.resourcePic;
        // An empty image path skips loading, so the image view keeps its earlier picture. A set
        // path loads center-cropped with the square placeholder showing while it loads.
        if (!TextUtils.isEmpty(imgPath)) {
            Glide.with(getContext())
                    .load(imgPath)
                    .centerCrop()
                    .placeholder(R.mipmap.place_holder_square)
                    .fallback(R.mipmap.place_holder_square)
                    .into(mRichImage);
        }
    }


}
