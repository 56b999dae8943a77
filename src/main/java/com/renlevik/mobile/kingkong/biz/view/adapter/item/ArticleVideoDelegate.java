/*
 * Adapter delegate for article models whose articleType is 3. It binds the title, tag and
 * thumbnail into item_operate_article_news; no subtitle is shown.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter.item;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ItemViewDelegate;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OperateArticleModel;

public class ArticleVideoDelegate implements ItemViewDelegate<OperateArticleModel> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_operate_article_news;
    }

    @Override
    public boolean isForViewType(OperateArticleModel item, int position) {
        return item.articleType == 3;
    }

    @Override
    public void convert(ViewHolder holder, OperateArticleModel item, int position) {
        holder.setText(R.id.news_title_tv, item.articleTitle);
        holder.setText(R.id.news_tag_tv, item.articleTag);
        // Uses the same default image as the other article delegates, but the last argument is 2
        // here, where they pass 4.
        holder.setImageUrl(
                R.id.news_img,
                item.articleThumb,
                R.mipmap.ic_def_news_bg,
                R.mipmap.ic_def_news_bg,
                2
        );
    }
}
