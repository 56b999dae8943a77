package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;

import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OperateArticleModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.delegate.ArticleImageItemDelegate;
import com.renlevik.mobile.kingkong.biz.view.adapter.delegate.ArticleLinkItemDelegate;
import com.renlevik.mobile.kingkong.biz.view.adapter.delegate.ArticleTextItemDelegate;

import java.util.List;

public class BannerAdapter extends MultiItemTypeAdapter<OperateArticleModel> {
    public BannerAdapter(Context context, List<OperateArticleModel> datas) {
        super(context, datas);
        addItemViewDelegate(new ArticleImageItemDelegate());
        addItemViewDelegate(new ArticleLinkItemDelegate());
        addItemViewDelegate(new ArticleTextItemDelegate());
    }
}
