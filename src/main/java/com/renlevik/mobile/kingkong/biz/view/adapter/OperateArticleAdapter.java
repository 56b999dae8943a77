/*
 * Shows operation article models through three delegates registered here, one each for text, image
 * and video entries. The multi-type base adapter decides which delegate draws each model.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;

import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OperateArticleModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.item.ArticleImageDelegate;
import com.renlevik.mobile.kingkong.biz.view.adapter.item.ArticleTextDelegate;
import com.renlevik.mobile.kingkong.biz.view.adapter.item.ArticleVideoDelegate;

import java.util.List;

public class OperateArticleAdapter extends MultiItemTypeAdapter<OperateArticleModel>{
    public OperateArticleAdapter(Context context, List<OperateArticleModel> datas) {
        super(context, datas);

        addItemViewDelegate(new ArticleTextDelegate());
        addItemViewDelegate(new ArticleImageDelegate());
        addItemViewDelegate(new ArticleVideoDelegate());
    }
}
