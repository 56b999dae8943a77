/*
 * Callback contract for screens that react to commodity items: navigation requests with a type and
 * bundle, clicks on item wraps, and readiness of commodity detail data.
 */
package com.renlevik.mobile.kingkong.biz.view.activity.callback;

import android.os.Bundle;
import android.view.View;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;

public interface ItemActionListener {
    //导航
    public void onNavigate(int type, Bundle bundle);

    //点击
    void onItemAction(BaseItemWrap wrap, int actionType, View view, int itemType);

    public void onDetailReady(DetailInput input, GaCommodityModel itemWrap);
}
