/*
 * Home-page headline block: a story image beside a HeadLineView that cycles through the articles
 * of the first story resource. onMessage hides the block, cancels pending rotation, checks the
 * data, binds views, installs a HeadLineAdapter and a click handler, and then shows the block.
 * With more than one article it starts rotateTask on a static main-thread handler, which reposts
 * itself every adapter interval. buildTitleSpan renders titles, and RoundBackgroundSpan draws the
 * category as a rounded tag. onPause stops rotation; only a later onMessage starts it again.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.ColorUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;
import com.renlevik.mobile.kingkong.base.block.BlockMessage;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ArticleMediaDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaModelVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceDetailsVO;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.view.fragment.HomeFragment;
import com.renlevik.mobile.kingkong.biz.view.widget.GlideRoundTransform;
import com.renlevik.mobile.kingkong.biz.view.widget.HeadLineView;

import java.util.List;

public class HeadLineBlock extends BaseBlock {

    /**
     * Static, so it is shared by every HeadLineBlock; clearing it with
     * removeCallbacksAndMessages(null) removes rotations posted by any instance.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    public ImageView headLineImage;
    public ImageView backgroundImage;
    public HeadLineView headLine;
    private HeadLineAdapter adapter;

    /**
     * Advances the headline, then reposts itself after adapter.getInterval(), which is 3600 ms, so
     * it keeps running until the handler's callbacks are removed.
     */
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (headLine != null) {
                headLine.next();
            }
            if (adapter != null) {
                handler.postDelayed(this, adapter.getInterval());
            }
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.block_head_line;
    }

    @Override
    protected void onCreate(Bundle saveInstatnceState) {
        super.onCreate(saveInstatnceState);
        registerType(1000);
        hide();
    }

    @Override
    protected void onMessage(BlockMessage message) {
        // Each message starts hidden and with no rotation, so any early return below leaves the
        // block hidden and idle.
        hide();
        // 先取消滚动
        handler.removeCallbacksAndMessages(null);

        MediaModelVO story = getHomePageDataSource().getMediaStory();
        // 检查是否能正常显示这个块
        if (null != story
                && null != story.mediaResourceDetails
                && 0 != story.mediaResourceDetails.size()) {

            MediaResourceDetailsVO data = story.mediaResourceDetails.get(0);
            // The first detail needs a picture and at least one article; otherwise the block stays
            // hidden.
            if (null == data
                    || TextUtils.isEmpty(data.mediaResourceBase.resourcePic)
                    || null == data.articleMediaDetails
                    || 0 == data.articleMediaDetails.size()) {
                return;
            }

            // 设置信息
            bindViews();
            // Views are bound again and the background resized on each accepted message, just
            // before the story picture loads with a square placeholder.
            Glide.with(context)
                    .load(data.mediaResourceBase.resourcePic)
                    .placeholder(R.mipmap.place_holder_square)
                    .into(headLineImage);

            // A new adapter is created on each message from the first detail's articles;
            // rotateTask reads its interval through this field.
            adapter = new HeadLineAdapter(context, data.articleMediaDetails);
            headLine.setAdapter(adapter);

            // The click handler is set only for a non-empty jump URL; it navigates first and then
            // tracks the click with that URL.
            final String url = data.mediaResourceBase.resourceJumpUrl;
            if (!TextUtils.isEmpty(url)) {
                headLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigate(url);
                        GAHelper.trackEvent("xblnews", new EventParams().put("url", url), ElementEventType.CLICK);
                    }
                });
            }
            show();

            // 启动自动滚动
            if (adapter.getItemCount() > 1) {
                // Rotation starts only with two or more articles. The first advance comes one
                // interval, 3600 ms, after the block is shown.
                handler.postDelayed(rotateTask, adapter.getInterval());
            }

            ((HomeFragment) fragment).scrollView.addGAViews(headLine);
        }
    }

    private HomePageDataSource getHomePageDataSource() {
        return (HomePageDataSource) getDataSource();
    }

    private void bindViews() {
        headLineImage = (ImageView) view.findViewById(R.id.img_headline);
        backgroundImage = (ImageView) view.findViewById(R.id.image_bg);
        headLine = (HeadLineView) view.findViewById(R.id.head_line);
        adjustImageSize();
    }

    private void adjustImageSize() {

        // Width is 710/750 of the first screen dimension, and height keeps a 156:696 ratio to that
        // width, both using integer division; for 1080 this gives a width of 1022 and a height of
        // 229.
        int screenWidth = ((Integer) DeviceUtil.getScreenSize(this.context).getFirst()).intValue();
        int more = screenWidth * 710 / 750;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
        layoutParams.width = more;
        layoutParams.height = 156 * more / 696;
    }

    private static SpannableString buildTitleSpan(String classify, String title) {
        // Builds ' #classify#   title'. Both spans cover 0 to 4 + classify.length, which takes in
        // the leading space, both '#' marks, the category and the first space after it. For 'Tech'
        // this is ' #Tech# ', 8 characters, drawn at 12dp on a rounded #4D4D4D tag.
        String text = " #" + classify + "#   " + title;
        SpannableString span = new SpannableString(text);
        span.setSpan(
                new AbsoluteSizeSpan(12, true),
                0,
                4 + classify.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        span.setSpan(
                new RoundBackgroundSpan(ColorUtil.parseColor("#4D4D4D"), 2),
                0,
                4 + classify.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return span;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the handler is static, this stops rotation for every instance; onResume does not
        // restart it.
        cancelRotation();
    }

    /**
     * Clears all pending work on the shared handler, not only rotateTask.
     */
    public static void cancelRotation() {
        handler.removeCallbacksAndMessages(null);
    }

    public static class HeadLineAdapter extends HeadLineView.Adapter {
        public ArticleMediaDetailVO currentItem;
        Context context;
        List<ArticleMediaDetailVO> items;

        HeadLineAdapter(Context context, List<ArticleMediaDetailVO> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_head_line;
        }

        @Override
        protected void onBindView(View view, int position) {
            // currentItem is overwritten on each bind and holds the last article bound.
            currentItem = items.get(position);
            // The holder is cached in the view's tag, so the findViewById lookups run only the
            // first time a view is bound.
            HeadLineViewHolder holder = (HeadLineViewHolder) view.getTag();
            if (holder == null) {
                holder = new HeadLineViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.img);
                holder.title = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            }

            holder.title.setText(buildTitleSpan(currentItem.articleClassifyName, currentItem.articleArticleTitle));
            // Image-loading errors are logged and swallowed, so the title still shows.
            try {
                Glide.with(context)
                        .load(currentItem.articleImgUrl)
                        .dontAnimate()
                        .override(DensityUtil.dp2px(context, 60.0f), DensityUtil.dp2px(context, 34.0f))
                        .transform(new GlideRoundTransform(context, 2))
                        .into(holder.image);
            }catch (Exception e) {
                Logger.error("headlineblock" , e);
            }

        }

        @Override
        protected int getItemCount() {
            return items.size();
        }

        @Override
        protected long getInterval() {
            // rotateTask passes this to postDelayed, so it is in milliseconds.
            return 3600;
        }

        @Override
        protected long getDuration() {
            return 600;
        }

    }

    private static class HeadLineViewHolder {
        ImageView image;
        TextView title;
    }

    /**
     * Replacement span that draws its text in white over a rounded rectangle of the given colour,
     * with radius of padding on each side.
     */
    public static class RoundBackgroundSpan extends ReplacementSpan {
        private int textWidth;
        private int color;
        private int radius;

        public RoundBackgroundSpan(int color, int radius) {
            this.color = color;
            this.radius = radius;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Stores the padded width for draw, which depends on getSize having run first; text 60
            // px wide with radius 2 gives 64.
            textWidth = (int) (paint.measureText(text, start, end) + radius * 2);
            return textWidth;
        }

        @Override
        public void draw(
                Canvas canvas,
                CharSequence text,
                int start,
                int end,
                float x,
                int top,
                int y,
                int bottom,
                Paint paint) {
            paint.setColor(color);
            paint.setAntiAlias(true);

            // The rectangle runs from ascent to descent around the baseline, so it fits the font's
            // height rather than the line's top and bottom.
            canvas.drawRoundRect(
                    new RectF(
                            x,
                            y + paint.ascent(),
                            textWidth + x,
                            y + paint.descent()),
                    radius,
                    radius,
                    paint
            );
            paint.setColor(ResourceUtil.getColor(R.color.white));

            // The text is shifted right by radius so that it sits inside the left padding.
            canvas.drawText(text, start, end, x + radius, y, paint);
        }
    }

}
