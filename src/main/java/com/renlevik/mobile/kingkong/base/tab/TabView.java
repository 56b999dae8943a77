/*
 * LinearLayout that inflates layout_tab, places the TabAdapter's item views side by side in its
 * container and tracks which one is selected. User clicks go through the listener set in
 * setTabAdapter, which restyles the old and new tabs, records currentIndex, sends the tab's
 * statistics event and then notifies TabClickListener. setSelectedTab makes the same selection
 * from code but sends no statistics event. currentIndex starts at -1, so the first selection of
 * any valid index is always handled.
 */
package com.renlevik.mobile.kingkong.base.tab;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 通用tab容器
 * 1、子item布局由TabItemView控制
 * 2、解耦了Tab的处理，通过addTabToView(tabItemView, index)给tabView添加子item
 *
 */
public class TabView extends LinearLayout{

    protected LinearLayout containerLayout;
    private TabClickListener clickListener;
    protected TabAdapter tabAdapter;

    /**
     * Holds the same TabItemView objects as the adapter, in the same order; the click handler
     * finds a tab's index by looking it up here.
     */
    protected List<TabItemView> tabsList;

    /** 当前选中tab的index */
    protected int currentIndex = -1;

    public TabView(Context context) {
        super(context);
        init(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(getTabViewLayoutId(), this);
        containerLayout = (LinearLayout) findViewById(R.id.container);
        tabsList = new ArrayList<>();
    }

    protected int getTabViewLayoutId() {
        return R.layout.layout_tab;
    }

    public void setTabItemClickListener(TabClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 添加tabItemView
     *
     */
    public void addTabToView(TabItemView tabItemView, int index) {
        // Width 0 with weight 1 gives every tab an equal share; with four tabs, each takes a
        // quarter of the container.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        containerLayout.addView(tabItemView, lp);
    }

    /**
     * tabItem对应的GA埋点事件，通过tabItem的statisticsEvent字段处理
     */
    private void tabItemGA() {
        // Reads the tab at currentIndex, so it must run after currentIndex is updated; an empty
        // statisticsEvent sends nothing.
        String statisticsEvent = tabsList.get(currentIndex).getTabItem().statisticsEvent;
        if (!TextUtils.isEmpty(statisticsEvent)) {
            GAHelper.trackEvent(statisticsEvent, ElementEventType.CLICK);
        }
    }

    /**
     * 改变tab的选中样式
     */
    protected void updateView(int lastIndex, int newIndex) {
        // lastIndex is -1 before the first selection, and then only the new tab is restyled.
        if (lastIndex >= 0) {
            tabAdapter.getTabView(lastIndex).setIsSelected(false);
            tabsList.get(lastIndex).refresh();
        }
        tabAdapter.getTabView(newIndex).setIsSelected(true);
        tabsList.get(newIndex).refresh();
    }

    /**
     * 切换到指定index的tab
     */
    public void setSelectedTab(int index) {
        // 非法输入 || 和当前选中tab的index一致，不处理
        if (index < 0 || index >= tabsList.size() || index == currentIndex) {
            return;
        }
        // Deselects every other tab, not only the previous one.
        for (int i = 0; i < tabsList.size(); i++) {
            if (i != index) {
                TabItemView tabItemView = tabsList.get(i);
                tabItemView.setIsSelected(false);
                tabItemView.refresh();
            }
        }
        tabsList.get(index).setIsSelected(true);
        tabsList.get(index).refresh();
        if (null != clickListener) {
            clickListener.onTabClick(index);
        }
        // currentIndex is updated after the listener runs, so during onTabClick it still holds the
        // old index.
        currentIndex = index;
    }

    /**
     * 设置tab适配器
     */
    public void setTabAdapter(TabAdapter tabAdapter) {
        this.tabAdapter = tabAdapter;

        for (int i = 0; i < tabAdapter.getCount(); i++) {
            TabItemView tabItemView = tabAdapter.getTabView(i);
            addTabToView(tabItemView, i);
            tabsList.add(tabItemView);

            tabItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the tab that is already selected are ignored.
                    int index = tabsList.indexOf(v);
                    if (index >= 0 && index != currentIndex) {
                        // UI操作
                        updateView(currentIndex, index);
                        // 改变当前 item 选中状态
                        currentIndex = index;
                        // GA埋点上报
                        tabItemGA();

                        if (clickListener != null) {
                            clickListener.onTabClick(index);
                        }
                    }
                }
            });
        }
    }

    /**
     * tab点击监听事件
     */
    public interface TabClickListener {
        void onTabClick(int index);
    }

    /**
     * 返回tabView的大小
     */
    public int getSize() {
        return tabsList.size();
    }
}
