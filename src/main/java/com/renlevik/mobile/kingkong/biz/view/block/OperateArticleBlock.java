/*
 * Shows a vertical list of operations articles and opens a tapped article in the in-app web route.
 * The article list is read from HomePageDataSource once, when the adapter is built in onCreate.
 * Later messages only redraw the list and show or hide the block by its item count. Each tap also
 * logs a click event.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;
import com.renlevik.mobile.kingkong.base.block.BlockMessage;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OperateArticleModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.OperateArticleAdapter;

import java.util.List;

/**
 * 运营文章列表
 */
public class OperateArticleBlock extends BaseBlock {
    private OperateArticleAdapter articleAdapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.operate_article;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerType(1000);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.operate_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list is read only here; onMessage never fetches it again.
        List<OperateArticleModel> articleModels = ((HomePageDataSource) getDataSource()).getOperateArticles();
        articleAdapter = new OperateArticleAdapter(context, articleModels);
        articleAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Ignores taps whose position falls outside the adapter's current items.
                if (position >= 0 && position < articleAdapter.getItemCount()) {
                    OperateArticleModel articleModel = articleAdapter.getData().get(position);
                    // The article URL is appended to the web route as it is, without encoding.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("xbl://web?url=" + articleModel.articleUrl));
                    context.startActivity(intent);
                    // articleType 1 is logged as "banner" and every other type as "articlelist",
                    // together with the row index and the URL.
                    GAHelper.trackEvent(articleModel.articleType == 1 ? "banner" : "articlelist",
                            new EventParams()
                                    .put("index", position)
                                    .put("articleUrl", articleModel.articleUrl),
                            ElementEventType.CLICK);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(articleAdapter);
    }

    @Override
    protected void onMessage(BlockMessage message) {
        // Every delivered message triggers this refresh, because the type is not checked here; an
        // empty list hides the block.
        super.onMessage(message);
        if (articleAdapter.getItemCount() == 0)
            hide();
        else
            show();
        articleAdapter.notifyDataSetChanged();
    }
}
