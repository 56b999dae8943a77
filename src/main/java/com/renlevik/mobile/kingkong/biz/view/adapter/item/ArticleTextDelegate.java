/*
 * Adapter delegate for article models whose articleType is 1. It inflates item_operate_article_img
 * and binds only the thumbnail, leaving title, subtitle and tag unset.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter.item;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ItemViewDelegate;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OperateArticleModel;

public class ArticleTextDelegate implements ItemViewDelegate<OperateArticleModel> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_operate_article_img;
    }

    @Override
    public boolean isForViewType(OperateArticleModel item, int position) {
        // Matches articleType 1 only; types 2 and 3 are matched by the image and video delegates.
        return item.articleType == 1;
    }

    @Override
    public void convert(ViewHolder holder, OperateArticleModel item, int position) {
        holder.setImageUrl(
                R.id.img,
                item.articleThumb,
                R.mipmap.ic_def_news_bg,
                R.mipmap.ic_def_news_bg,
                4
        );
    }
}
