/*
 * Builds a shelf for one fast-food group: a horizontal list of SKUs the user taps to pick, a
 * reversed horizontal strip of thumbnails for picked items, and a title plus a colored subtitle
 * that counts picks. init must run first, because every other method reads fastFoodGroup, the
 * adapters and subTitleTv that it sets up. Required SKUs are pre-selected with count 1, and their
 * thumbnails are seeded before the lists are built. Taps update the wrapper flags,
 * fastFoodGroup.selectedSkus and the thumbnail strip, then refresh the subtitle and notify the
 * outside listener. A newly picked thumbnail joins the strip only when its fly-in animation ends.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SkuWrapper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.FastFoodGroup;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.adapter.FastFoodAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.FastFoodImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 快餐店货架融合自定义控件
 */
public class FastFoodView extends LinearLayout implements FastFoodAdapter.OnItemClickListener, ZoomImageView.ZoomImageAnimListener {

    private TextView subTitleTv;
    private FastFoodAdapter adapter;
    private FastFoodImageAdapter imgAdapter;
    private FastFoodGroup fastFoodGroup;
    private OnCheckChangeListener onCheckChangeListener;
    /**
     * Rows shown by FastFoodAdapter, filled from fastFoodGroup.skus in init.
     */
    private List<SkuWrapper> skuWrappers = new ArrayList<>();
    /**
     * Thumbnail URLs for the strip. queryNeededCommodity seeds this list before the image adapter
     * is created on it.
     */
    private List<String> images = new ArrayList<>();

    public FastFoodView(Context context) {
        super(context);
    }

    public FastFoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastFoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(FastFoodGroup fastFoodGroup) {
        this.fastFoodGroup = fastFoodGroup;
        // Runs before inflation so that required SKUs are already selected and their thumbnails
        // are already in images when both adapters are created below.
        queryNeededCommodity(this.fastFoodGroup.skus);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_fast_food_shelf, this, true);
        RecyclerView goodsRv = (RecyclerView) findViewById(R.id.goods_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        goodsRv.setLayoutManager(llm);
        skuWrappers.addAll(this.fastFoodGroup.skus);
        adapter = new FastFoodAdapter(getContext(), skuWrappers);
        adapter.setListener(this);
        goodsRv.setAdapter(adapter);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        subTitleTv = (TextView) findViewById(R.id.sub_title_tv);
        titleTv.setText(this.fastFoodGroup.title);
        subTitleTv.setText(this.fastFoodGroup.subtitle);
        RecyclerView imgRv = (RecyclerView) findViewById(R.id.img_rv);
        // The third argument reverses the layout, so the strip fills from the end side.
        imgRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        imgRv.setItemAnimator(new ScaleItemAnimator());
        imgAdapter = new FastFoodImageAdapter(getContext(), R.layout.item_fast_food_img, images);
        imgRv.setAdapter(imgAdapter);
        // Replaces the raw subtitle set just above with the pick-count text.
        setSubTitle();
    }

    /**
     * @desc 查找必选的商品
     */
    private void queryNeededCommodity(List<SkuWrapper> wrappers) {
        // A null list leaves nothing pre-selected. Each required wrapper is forced to selected
        // with count 1 and appended to selectedSkus, so two required SKUs make selectedSkus start
        // with two entries.
        if (wrappers != null) {
            for (SkuWrapper wrapper : wrappers) {
                if (wrapper.isNeeded) {
                    wrapper.selected = true;
                    wrapper.count = 1;
                    fastFoodGroup.selectedSkus.add(wrapper);
                    images.add(wrapper.skuModel.skuThumb);
                }
            }
        }
    }

    /**
     * Returns the same group object this view mutates, so callers see the current selectedSkus and
     * wrapper flags.
     */
    public FastFoodGroup getResult() {
        return fastFoodGroup;
    }

    @Override
    public void onItemClickListener(ZoomImageView view, SkuWrapper wrapper) {
        // Ignores taps while this item's fly-in animation runs, so a second tap cannot restart it
        // or toggle the item mid-flight.
        if (view.isAnimRunning()) {
            return;
        }
        try {
            if (wrapper.selected) {
                // Required items cannot be deselected; only a toast is shown, and the subtitle
                // refresh and listener call below still run.
                if (wrapper.isNeeded) {
                    ToastUtil.showToast(wrapper.skuModel.skuName + "是必选商品");
                } else {
                    // indexOfSku locates the wrapper in selectedSkus. A result of -1 means the
                    // wrapper is not there, and then nothing changes.
                    int index = fastFoodGroup.indexOfSku(wrapper);
                    if (index != -1) {
                        wrapper.selected = false;
                        fastFoodGroup.selectedSkus.get(index).count--;
                        fastFoodGroup.selectedSkus.remove(index);
                        // After a removal the group is below capacity, so the adapter is told to
                        // keep unselected items visible.
                        adapter.setKeepUnselectedVisible(true);
                        adapter.notifyDataSetChanged();
                        // Deselection removes the thumbnail at once, while selection waits for the
                        // animation to end.
                        imgAdapter.removeImage(wrapper.skuModel.skuThumb);
                    }
                }
            } else {
                // Full means selectedSkus has exactly availableCount + haveToSelected entries.
                // Tapping an unselected item at that point only shows a toast.
                if (isFull()) {
                    ToastUtil.showToast(fastFoodGroup.title + "已经选满咯");
                } else {
                    int count = fastFoodGroup.indexOfSku(wrapper);
                    // The item is added only if the wrapper is not already in selectedSkus.
                    // Example: with availableCount 2, haveToSelected 1 and 2 already picked, this
                    // pick makes 3 == 2 + 1, so the adapter gets setKeepUnselectedVisible(false).
                    if (count == -1) {
                        wrapper.selected = true;
                        wrapper.count++;
                        fastFoodGroup.selectedSkus.add(wrapper);
                        if (isFull()) {
                            adapter.setKeepUnselectedVisible(false);
                        } else {
                            adapter.setKeepUnselectedVisible(true);
                        }
                        /// 图片飞入动画
                        view.setAnimationListener(this);
                        view.startAnim();

                        adapter.notifyDataSetChanged();
                    }
                }
            }
            setSubTitle();
            if (onCheckChangeListener != null) {
                onCheckChangeListener.onCheckChange();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFull() {
        // Capacity is availableCount + haveToSelected; for example, 2 + 1 = 3 picks.
        return fastFoodGroup.selectedSkus.size() == fastFoodGroup.availableCount + fastFoodGroup.haveToSelected;
    }

    /**
     * @desc 设置标题数量
     */
    public void setSubTitle() {
        StringBuilder subtitle = new StringBuilder();
        int color;
        // Covers three cases. With nothing picked, it shows the optional count. At exact capacity,
        // it shows either the required count or the full count. Otherwise, it shows how many
        // remain; for example, haveToSelected 1, availableCount 2 and 1 picked gives 1 + 2 - 1 =
        // 2.
        if (fastFoodGroup.selectedSkus.isEmpty()) {
            color = getResources().getColor(R.color.available_color);
            subtitle.append("可选 ").append(fastFoodGroup.availableCount).append(" 件");
        } else if (fastFoodGroup.selectedSkus.size() == fastFoodGroup.haveToSelected + fastFoodGroup.availableCount) {
            // With no optional slots, a full group is labeled with its required count in the
            // normal color instead of in the select_full color.
            if (fastFoodGroup.availableCount == 0) {
                subtitle.append("必选 ").append(fastFoodGroup.haveToSelected).append(" 件");
                color = getResources().getColor(R.color.available_color);
            } else {
                color = getResources().getColor(R.color.select_full);
                subtitle.append("已选满 ").append(fastFoodGroup.selectedSkus.size()).append(" 件");
            }
        } else {
            color = getResources().getColor(R.color.available_color);
            int selected = fastFoodGroup.haveToSelected + fastFoodGroup.availableCount - fastFoodGroup.selectedSkus.size();
            subtitle.append("再选 ").append(selected).append(" 件");
        }
        subTitleTv.setText(subtitle.toString());
        subTitleTv.setTextColor(color);
    }

    @Override
    public void onAnimationEnd(String imageUrl) {
        imgAdapter.addImage(imageUrl);
    }

    /**
     * Fired after each tap that passes the animation check, including taps that only show a toast.
     */
    public interface OnCheckChangeListener {
        void onCheckChange();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

}
