/*
 * Builds a ViewPager that fills the view, with a title TextView over its bottom edge, and feeds
 * the pager from the view's own item list through an inner adapter. Each page is a GAImageView
 * whose image comes from an ImageLoader set from outside and whose click reports the page index.
 * Setting items or a loader notifies the adapter, which then rebuilds every page. The title
 * follows the selected page and hides when titles are disabled or the index is out of range.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.widget.GAImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每个 BannerItem 一页，图片由外部的 ImageLoader 加载，点击回调页下标，可显示当前页标题。
 */
public class BannerView extends FrameLayout {

    /**
     * The view's own list. setBannerItems copies into it, so later edits to the caller's list are
     * not seen.
     */
    private final List<BannerItem> bannerItems = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnItemClickListener onItemClickListener;
    private boolean titleEnabled = true;

    private ViewPager viewPager;
    private TextView titleTv;
    private BannerAdapter adapter;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        // The pager is added first and the title second, so the title draws on top of the images.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleTv = new TextView(context);
        addView(titleTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);
        // Keeps the title in step with swiping.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
    }

    public void setBannerItems(List<BannerItem> items) {
        bannerItems.clear();
        if (items != null) {
            bannerItems.addAll(items);
        }
        // Because getItemPosition answers POSITION_NONE, this notification destroys and recreates
        // every page.
        adapter.notifyDataSetChanged();
        // The current index may be past the end of the new list; updateTitle then hides the title.
        updateTitle(viewPager.getCurrentItem());
    }

    public List<BannerItem> getBannerItems() {
        // Returns the live list, not a copy. Changing it does not notify the adapter.
        return bannerItems;
    }

    public void setImageLoadder(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        // Notifying rebuilds the existing pages so they load through the new loader.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
        updateTitle(viewPager.getCurrentItem());
    }

    private void updateTitle(int position) {
        // Example: with 3 items, positions 0 to 2 show a title, and an empty list always hides it.
        if (titleEnabled && position >= 0 && position < bannerItems.size()) {
            titleTv.setText(bannerItems.get(position).title);
            titleTv.setVisibility(VISIBLE);
        } else {
            titleTv.setVisibility(GONE);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据或加载器变化时重新生成所有页
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            GAImageView imageView = new GAImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The index is captured when the page is built. Pages are rebuilt on every notify, so
            // the index matches the current list.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // With no loader yet, the page stays blank until setImageLoadder triggers a rebuild.
            if (imageLoader != null) {
                imageLoader.loadImage(imageView, bannerItems.get(position).url);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, which isViewFromObject compares
            // by identity.
            container.removeView((View) object);
        }
    }

    public static class BannerItem {
        public String title;
        public String url;

        public BannerItem(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    public interface ImageLoader {
        void loadImage(GAImageView view, String url);
    }

    public interface OnItemClickListener {
        void onClick(int index);
    }
}
