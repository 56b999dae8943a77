/*
 * Shows a horizontally scrolling strip of take-meal order cards with a row of page dots beneath
 * it, and keeps the strip current by polling. The block starts hidden. Each block message redraws
 * the list from the adapter's data, rebuilds the dots, and shows or hides the block, starting the
 * poll when there are items. Every 30 seconds while resumed and visible, the order view ids in the
 * current list are sent to the home page data source. The reply is diffed against the current list
 * so only changed cards are notified. Scrolling and every diff update resync which dot is
 * highlighted.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.timer.AbstractTimerTask;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;
import com.renlevik.mobile.kingkong.base.block.BlockMessage;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OrderQueueModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.TakeMealOrderAdapter;
import com.renlevik.mobile.kingkong.biz.view.fragment.HomeFragment;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class TakeMealOrderBlock extends BaseBlock {

    private final static String TAG = TakeMealOrderBlock.class.getSimpleName();

    // 轮询间隔
    protected final int pollIntervalMs = 30 * 1000;

    // 业务变量
    protected HashSet<String> orderViewIds = new HashSet<>();

    /**
     * The deduplicated ids copied into a List for loadOrderQueues; their order follows HashSet
     * iteration, not the order of the cards.
     */
    protected LinkedList<String> orderViewIdList = new LinkedList<>();

    // 轮询任务
    protected AbstractTimerTask pollTask;

    /**
     * A single diff callback reused for every poll; its old and new list fields are overwritten
     * right before each diff.
     */
    protected OrderDiffCallback diffData = new OrderDiffCallback();

    protected AdapterUpdateCallback diffCallback = new AdapterUpdateCallback();

    @Override
    protected int getLayoutRes() {
        return com.renlevik.mobile.kingkong.R.layout.block_take_meal_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays hidden until onMessage finds at least one order.
        hide();

        registerType(1000);

        setupRecyclerView();
    }

    /**
     * Does nothing when the list is empty, so a running poll sends no request while there are no
     * cards.
     */
    protected void refreshOrderQueue() {
        if (!adapter.getData().isEmpty()) {
            orderViewIds.clear();
            orderViewIdList.clear();

            for (OrderQueueModel queueModel : adapter.getData()) {
                orderViewIds.add(queueModel.orderViewId);
            }

            // Duplicate ids collapse to one entry here, e.g. three cards sharing one orderViewId
            // send a single id.
            orderViewIdList.addAll(orderViewIds);

            ((HomePageDataSource) ((HomeFragment) fragment).presenter)
                    .loadOrderQueues(orderViewIdList, new DataLoadAdapter() {
                        @Override
                        public void loadDataFinished(Object o) {
                            // The loader hands back an untyped Object, which is cast to the order
                            // list before it replaces the displayed data.
                            List<OrderQueueModel> result = (List<OrderQueueModel>) o;

                            applyOrderList(result);
                        }
                    });
            }
    }

    /**
     * The diff is calculated on the old contents before the adapter's list is cleared and
     * refilled. The data is replaced before dispatchUpdatesTo so that the item count, and the dots
     * rebuilt in each callback, already match the new list. Passing false skips move detection.
     */
    protected void applyOrderList(List<OrderQueueModel> orderQueueModels) {
        diffData.oldList = adapter.getData();
        diffData.newList = orderQueueModels;

        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffData, false);

        adapter.getData().clear();
        adapter.getData().addAll(orderQueueModels);

        result.dispatchUpdatesTo(diffCallback);
    }

    protected void startPolling() {
        // Schedules at most one task, and only when the block's view is visible, so a hidden block
        // with no orders is not polled.
        if (pollTask == null && getView().getVisibility() == View.VISIBLE) {
            pollTask = new AbstractTimerTask() {
                @Override
                public void run() {
                    refreshOrderQueue();

                }

                @Override
                public boolean needRunOnMainThread() {
                    return true;
                }

                @Override
                public long taskInterval() {
                    return pollIntervalMs;
                }
            };

            pollTask.enqueue();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops polling while paused; dropping the reference lets onResume start a fresh task.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        startPolling();
    }

    // 取餐号列表
    private RecyclerView recyclerView;

    // 小圆点容器
    private LinearLayout pointContainer;

    private TakeMealOrderAdapter adapter;

    protected void setupRecyclerView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.take_meal_order_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, diff notifications update the cards without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Keeps the highlighted dot in step with the scroll position on every scroll step.
                syncPointWithScroll();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The adapter is built on the data source's order list; refreshOrderQueue and
        // applyOrderList later read and replace adapter.getData().
        List<OrderQueueModel> takingMealOrderList = ((HomePageDataSource) getDataSource()).getOrderQueues();

        adapter = new TakeMealOrderAdapter(context, R.layout.item_take_meal_order, takingMealOrderList);
        recyclerView.setAdapter(adapter);

        pointContainer = (LinearLayout) view.findViewById(R.id.point_ll);
    }

    /**
     * Clamps the index to the last item, e.g. with 3 items a position of 5 highlights dot 2. It
     * then gives that dot the selected background and every other dot the normal one.
     */
    private void updateSelectedPoint(int position) {
        final int size = adapter.getItemCount();
        int selectedPos = 0;
        if (position > size - 1)
            selectedPos = size - 1;
        else
            selectedPos = position;

        Drawable normalDrawable = context.getResources().getDrawable(R.drawable.take_meal_point_bg);
        Drawable selectedDrawable = context.getResources().getDrawable(R.drawable.take_meal_sel_point_bg);
        ImageView view;
        for (int i = 0, s = pointContainer.getChildCount(); i < s; i++) {
            view = (ImageView) pointContainer.getChildAt(i);

            if (i == selectedPos){
                view.setBackground(selectedDrawable);
            }else {
                view.setBackground(normalDrawable);
            }
        }
    }

    @Override
    protected void onMessage(BlockMessage message) {
        super.onMessage(message);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Dots are rebuilt on every message because the item count may have changed.
        rebuildPoints();// 每次更新

        if (adapter.getItemCount() == 0) {
            hide();
        } else {
            show();

            // Called after show() because startPolling only schedules when the view is visible; a
            // task that is already running is kept.
            startPolling();
        }
    }

    /**
     * Creates one dot per item, each with a 5dp right margin; with zero or one item the row is
     * hidden because there is nothing to page through. The highlight is then restored from the
     * scroll position, since new dots all start unselected.
     */
    protected void rebuildPoints(){
        pointContainer.removeAllViews();

        if (adapter.getItemCount() <= 1){
            pointContainer.setVisibility(View.GONE);
        }else {
            pointContainer.setVisibility(View.VISIBLE);

            int marginLeft = DensityUtil.dp2px(context, 5.0F);

            for (int i = 0; i < adapter.getItemCount() ; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, marginLeft, 0);
                ImageView view = new ImageView(context);
                view.setBackground(context.getResources().getDrawable(R.drawable.take_meal_point_bg));
                view.setLayoutParams(params);
                pointContainer.addView(view);
            }

            // 跟随滚动更新点
            syncPointWithScroll();
        }
    }

    /**
     * Picks the highlighted dot from the last visible card. If that card's left edge lies left of
     * the screen centre it counts as current; otherwise the card before it does. E.g. on a
     * 1080px-wide screen mid is 540, so a last card starting at 300 selects its own dot and one
     * starting at 700 selects the previous dot. Nothing changes when no view is laid out for that
     * position.
     */
    protected void syncPointWithScroll(){
        LinearLayoutManager lm = ((LinearLayoutManager)recyclerView.getLayoutManager());
        int lastVisiblePos = lm.findLastVisibleItemPosition();
        View lastVisibleView = recyclerView.getLayoutManager().findViewByPosition(lastVisiblePos);
        int mid = ((Integer) DeviceUtil.getScreenSize(context).getFirst()).intValue() / 2;

        if (lastVisibleView != null) {
            if (lastVisibleView.getLeft() < mid) {
                updateSelectedPoint(lastVisiblePos);
            }else{
                int selPos = lastVisiblePos - 1;
                if (selPos >= 0){
                    updateSelectedPoint(selPos);
                }
            }
        }
    }

    /**
     * Each callback rebuilds the dots before notifying the adapter, so the dot count follows the
     * item count that applyOrderList has already set.
     */
    class AdapterUpdateCallback implements ListUpdateCallback {
        @Override
        public void onInserted(int position, int count) {
            rebuildPoints();

            adapter.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            rebuildPoints();

            adapter.notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            rebuildPoints();

            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count, Object o) {
            rebuildPoints();

            adapter.notifyItemRangeChanged(position, count, o);
        }
    }

    class OrderDiffCallback extends DiffUtil.Callback {
        public List<OrderQueueModel> oldList;

        public List<OrderQueueModel> newList;

        @Override
        public int getOldListSize() {
            // A null or empty list counts as size 0.
            return CollectionUtil.isEmpty(oldList) ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return CollectionUtil.isEmpty(newList) ? 0 : newList.size();
        }

        /**
         * Cards are matched by orderViewId, so a changed order with the same id is reported as a
         * change rather than a removal plus an insertion.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            OrderQueueModel oldOrderQueueModel = oldList.get(oldItemPosition);
            OrderQueueModel newOrderQueueModel = newList.get(newItemPosition);

            return oldOrderQueueModel.equals("") || newOrderQueueModel.equals("") ?
                    true : oldOrderQueueModel.orderViewId.equals(newOrderQueueModel.orderViewId);
        }

        /**
         * When isSameOrder returns false, the diff reports onChanged for that position.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            OrderQueueModel oldOrderQueueModel = oldList.get(oldItemPosition);
            OrderQueueModel newOrderQueueModel = newList.get(newItemPosition);

            return oldOrderQueueModel.isSameOrder(newOrderQueueModel);
        }
    }
}
