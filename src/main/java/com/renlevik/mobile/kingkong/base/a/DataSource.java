/*
 * Lifecycle contract for a page's data source: argument setup, state save and restore, and
 * attach/detach binding. AbstractDataSource implements it, and JupiterBlockFragment hands it to
 * blocks.
 */
package com.renlevik.mobile.kingkong.base.a;

import android.os.Bundle;

/**
 * 数据源
 */
public interface DataSource {

    /**
     * 保存状态
     */
    public void saveState (Bundle outState);

    /**
     * 恢复状态
     */
    public void restoreState (Bundle savedInstanceState);

    /**
     * 解除绑定
     */
    public  void  detach();
    /**
     * 绑定
     */
    public void  attach();


    public void initArguments(Bundle arguments);

}
