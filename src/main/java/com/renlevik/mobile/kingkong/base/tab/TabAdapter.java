/*
 * Creates one TabItemView for each TabItemData and keeps them in list order; TabView reads them by
 * index through getCount and getTabView.
 */
package com.renlevik.mobile.kingkong.base.tab;

import android.content.Context;

import com.renlaria.jupiter.toolbox.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * tab适配器
 *
 */
public class TabAdapter {

    private Context context;
    private List<TabItemData> tabInfos;
    private List<TabItemView> tabViews;

    public TabAdapter(Context context) {
        this.context = context;
        tabViews = new ArrayList<>();
    }

    public TabAdapter(Context context, TabView tabView, List<TabItemData> tabInfos) {
        this(context);
        setTabInfos(tabInfos);
    }

    public void setTabInfos(List<TabItemData> tabInfos) {
        this.tabInfos = tabInfos;
        refresh();
    }

    public TabItemView getTabView(int index) {
        return tabViews.get(index);
    }

    public int getCount() {
        return tabInfos.size();
    }

    /**
     *  还没有TabItemView时，用tab数据为每个tab创建TabItemView
     *  在已经有TabItemView的情况下，只需要刷新样式即可
     */
    public void refresh() {
        if (CollectionUtil.isEmpty(tabInfos)) {
            return;
        }
        // Views are built only on the first refresh that has data. Later calls, including
        // setTabInfos with a different list, only refresh the existing views, so the number of
        // views never changes after that.
        if (tabViews.size() == 0) {
            for (TabItemData info : tabInfos) {
                TabItemView tab = new TabItemView(context);
                tab.setTabData(info);
                tabViews.add(tab);
            }
        } else {
            for (TabItemView tab : tabViews) {
                tab.refresh();
            }
        }
    }

}
