/*
 * Shows OperateArticleModel entries through a multi-type adapter that has image, video and text
 * delegates.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;

import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OperateArticleModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.item.ArticleImageDelegate;
import com.renlevik.mobile.kingkong.biz.view.adapter.item.ArticleVideoDelegate;
import com.renlevik.mobile.kingkong.biz.view.adapter.item.ArticleTextDelegate;

import java.util.List;

public class BannerAdapter extends MultiItemTypeAdapter<OperateArticleModel> {
    public BannerAdapter(Context context, List<OperateArticleModel> datas) {
        super(context, datas);
        // The three delegates decide which articles they render, and this class only registers
        // them with the base adapter.
        addItemViewDelegate(new ArticleImageDelegate());
        addItemViewDelegate(new ArticleVideoDelegate());
        addItemViewDelegate(new ArticleTextDelegate());
    }
}
