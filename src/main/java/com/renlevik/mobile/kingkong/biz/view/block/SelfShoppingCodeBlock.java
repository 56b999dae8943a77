/*
 * Lists self-shopping codes from the home page data source and opens a tapped code's page through
 * the in-app web route. The block starts hidden and binds the adapter to the data source's order
 * list in onCreate. On each message it redraws and shows itself only when the adapter has items.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;
import com.renlevik.mobile.kingkong.base.block.BlockMessage;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OrderSelfModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.SelfShoppingCodeAdapter;

import java.util.List;

/**
 * 自助购码展示
 */
public class SelfShoppingCodeBlock extends BaseBlock implements MultiItemTypeAdapter.OnItemClickListener {
    private SelfShoppingCodeAdapter codeAdapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.block_self_shopping_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerType(1000);
        // Hidden until a message shows there is at least one code.
        hide();
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.order_self_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        codeAdapter = new SelfShoppingCodeAdapter(context, R.layout.item_self_shopping_code, ((HomePageDataSource) getDataSource()).getOrderSelfModels());
        codeAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(codeAdapter);
    }

    @Override
    protected void onMessage(BlockMessage blockMessage) {
        super.onMessage(blockMessage);
        if (codeAdapter != null) {
            codeAdapter.notifyDataSetChanged();
        }
        // Visibility follows the adapter's item count after the refresh.
        if (codeAdapter.getItemCount() == 0) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Reads the data source's list again to find the tapped entry.
        List<OrderSelfModel> selfModels = ((HomePageDataSource) getDataSource()).getOrderSelfModels();
        // Uri.encode percent-escapes the jump URL so its own ? and & stay inside the url
        // parameter; for example, a&b becomes a%26b.
        String result = Uri.encode(selfModels.get(position).jumpUrl);
        navigate("xbl://web?url=" + result);
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }
}
