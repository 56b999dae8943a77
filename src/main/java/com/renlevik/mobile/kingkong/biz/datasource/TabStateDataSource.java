/*
 * Holds a public tab-selected flag, false by default, and a fixed tab index key string.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;

public class TabStateDataSource extends AbstractDataSource{

    private final String tabIndexKey = "select_tab_index";

    public boolean tabSelected = false;
}
