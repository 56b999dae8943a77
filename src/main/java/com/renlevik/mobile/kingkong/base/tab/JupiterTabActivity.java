/*
 * Base activity that shows one fragment per tab inside R.id.fragmentContainer and switches between
 * them from a TabView. onCreate gets the TabPageInfo list from the saved state or from the
 * subclass's createPageInfos, builds the tab views through TabAdapter, and takes the start index
 * from the saved state or the intent's index extra. onResume calls selectTab, and TabView then
 * calls back onTabClick. onTabClick hides the previous fragment, adds or shows the chosen one
 * under a per-index tag, and then hides every other tab's fragment. The page list and current
 * index are saved with the instance state, so a recreated activity rebuilds the same tabs.
 */
package com.renlevik.mobile.kingkong.base.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.renlaria.jupiter.toolbox.IntentParamUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataSource;

import java.util.ArrayList;
import java.util.List;

public abstract class JupiterTabActivity<T extends DataSource> extends JupiterBaseActivity<T> implements TabView.TabClickListener {

    protected TabView tabView;
    protected TabAdapter tabAdapter;

    protected List<String> tabTitles;
    protected List<TabItemData> tabItems;

    protected RelativeLayout rootLayout2;

    /**
     * Source of the tab list: index i here matches index i in tabItems and tabTitles, and the
     * fragment tag for i.
     */
    private ArrayList<TabPageInfo> pageInfos;

    /**
     * Prefix of the fragment tags; getTabTag(2) gives this class name followed by _2.
     */
    private final String tagPrefix = JupiterTabActivity.class.getName();
    private Context context = this;

    /** 当前选中的item序号  */
    protected int currentIndex = 0;

    private boolean restoredState = false;

    /**
     * Starts true, so the first reportPageStats call through this class is skipped.
     * showTabFragment reports through super directly and is not affected by it.
     */
    private boolean skipNextFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initTabs must run before initViews, because the adapter is built from tabItems.
        initTabs(savedInstanceState);

        initViews();

        if (savedInstanceState != null) {
            restoredState = true;
            currentIndex = savedInstanceState.getInt("index", 0);
        } else {
            restoredState = false;
            currentIndex = IntentParamUtil.getIntParam(getIntent(), "index", 0);
        }

        getTitleBar().hide();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_jupiter_tab;
    }

    @Override
    protected void reportPageStats() {
        if (skipNextFinish) {
            skipNextFinish = false;
        } else {
            super.reportPageStats();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. TabView ignores an index that is already selected, so onTabClick
        // is triggered only by the first resume or a changed index.
        selectTab(currentIndex);
    }

    /**
     * 切换到指定index的Tab
     *
     * @param index 自增的int，从0开始
     */
    protected void selectTab(int index) {
        tabView.setSelectedTab(index);
    }

    /**
     * <p>隐藏当前选中tab以外的fragment，然后上报统计数据</p>
     * @param selectedIndex 当前选中的tab的index
     */
    private void showTabFragment(int selectedIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides every fragment other than the selected one, not only the one just left, so no
        // other tab's page stays visible.
        for (int i = 0; i < pageInfos.size(); i++) {
            if (i != selectedIndex) {
                Fragment tabFragment = getSupportFragmentManager().findFragmentByTag(getTabTag(i));
                if (tabFragment != null) {
                    transaction.hide(tabFragment);
                }
            }
        }
        transaction.commitAllowingStateLoss();
        // Runs the commit immediately, so the fragments are settled before the stats are reported.
        getSupportFragmentManager().executePendingTransactions();

        super.reportPageStats();
    }

    protected String getTabTag(int i) {
        return this.tagPrefix + "_" + i;
    }

    /**
     * 获取tab页面的信息及add
     */
    private void initTabs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored from the list written by onSaveInstanceState, so createPageInfos is not
            // called again after recreation.
            this.pageInfos = savedInstanceState.getParcelableArrayList("pages");
        } else {
            this.pageInfos = createPageInfos();
        }

        tabTitles = new ArrayList<>(pageInfos.size());
        tabItems = new ArrayList<>(pageInfos.size());

        for (TabPageInfo info : pageInfos) {
            tabItems.add(info.getTabItem());
            // tabTitles receives fragment class names, not titles; onTabClick passes them to
            // Fragment.instantiate.
            tabTitles.add(info.getFragmentClassName());
        }
    }

    /**
     * 子类提供各tab的页面信息
     */
    protected abstract ArrayList<TabPageInfo> createPageInfos();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("pages", pageInfos);
        outState.putInt("index", currentIndex);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        rootLayout2 = (RelativeLayout) findViewById(R.id.rootView);

        tabView = (TabView) findViewById(R.id.tabLayout);
        tabAdapter = new TabAdapter(context, tabView, tabItems);
        tabView.setTabAdapter(tabAdapter);
        tabView.setTabItemClickListener(this);
    }

    @Override
    public String getPageName() {
        String pageName;
        // Uses the tab at currentIndex; an empty or null title falls back to the base page name.
        TabPageInfo pageInfo = pageInfos.get(currentIndex);
        if (pageInfo != null) {
            pageName = pageInfo.getTitle();
        } else {
            pageName = "";
        }
        return TextUtils.isEmpty(pageName) ? super.getPageName() : pageName;
    }

    @Override
    public void onTabClick(int index) {
        // Out-of-range indices are ignored.
        if (index >= 0 && index < tabItems.size()) {
            tabItems.get(index).selected = false;
            tabAdapter.refresh();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Looked up before currentIndex changes, so this is the fragment of the tab being
            // left; it may be null if that tab's fragment was never created.
            Fragment prevFragment = getSupportFragmentManager().findFragmentByTag(getTabTag(currentIndex));
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(getTabTag(index));

            if (prevFragment != null) {
                transaction.hide(prevFragment);
                if (prevFragment instanceof TabVisibilityListener) {
                    ((TabVisibilityListener) prevFragment).onHide();
                }
            }

            // 更新currentIndex
            currentIndex = index;

            // A tab's fragment is created on its first selection from the class name and args in
            // its TabPageInfo, and after that it is only shown. onShow is called when a fragment
            // is reused, not when it is created.
            if (currentFragment == null) {
                currentFragment = Fragment.instantiate(context, tabTitles.get(index), pageInfos.get(index).getArgs());
                transaction.add(R.id.fragmentContainer, currentFragment, getTabTag(index));
            } else {
                transaction.show(currentFragment);
                if (currentFragment instanceof TabVisibilityListener) {
                    ((TabVisibilityListener) currentFragment).onShow();
                }
            }
            transaction.commitAllowingStateLoss();
            // Executes the commit right away so that the tag lookups in showTabFragment see the
            // newly added fragment.
            getSupportFragmentManager().executePendingTransactions();

            showTabFragment(index);
        }
    }

    /**
     * 取消某个Tab的高亮显示
     */
    public void clearTabHighlight(int index) {
        // The bounds come from the page count, and the adapter refresh then updates every tab
        // view.
        if (index >= 0 && index < getTabCount()) {
            tabItems.get(index).selected = false;
            tabAdapter.refresh();
        }
    }

    /**
     * 高亮某个Tab的显示
     */
    public void highlightTab(int index) {
        if (index >= 0 && index < getTabCount()) {
            tabItems.get(index).selected = true;
            tabAdapter.refresh();
        }
    }

    protected int getTabCount() {
        return pageInfos.size();
    }
}
