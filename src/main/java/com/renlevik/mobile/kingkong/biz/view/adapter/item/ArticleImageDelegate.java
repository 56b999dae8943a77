/*
 * Adapter delegate that claims article models whose articleType is 2. It fills the
 * item_operate_article_news_big layout with the title, subtitle, tag and thumbnail.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter.item;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ItemViewDelegate;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OperateArticleModel;

public class ArticleImageDelegate implements ItemViewDelegate<OperateArticleModel> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_operate_article_news_big;
    }

    @Override
    public boolean isForViewType(OperateArticleModel item, int position) {
        // Returns true only for articleType 2, so this layout is used only for those items.
        return item.articleType == 2;
    }

    @Override
    public void convert(ViewHolder holder, OperateArticleModel item, int position) {
        holder.setText(R.id.news_big_title_tv, item.articleTitle);
        holder.setText(R.id.big_news_sub_title_tv, item.articleSubtitle);
        holder.setText(R.id.bit_tag_tv, item.articleTag);
        // ic_def_news_bg is passed for both image fallback arguments.
        holder.setImageUrl(
                R.id.big_news_img,
                item.articleThumb,
                R.mipmap.ic_def_news_bg,
                R.mipmap.ic_def_news_bg,
                4
        );
    }
}
