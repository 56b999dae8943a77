/*
 * Fetches one commodity's detail with a GET request and reports it through a DataLoadAdapter. The
 * caller's four strings become the query map and the framework parses the body into
 * CommodityDetailModel. The anonymous listeners then turn the outcome into exactly one call,
 * either loadDataFinished or loadDataFailed.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CommodityDetailModel;

public class CommodityDetailDataSource2  extends AbstractDataSource {
    public void loadCommodityDetail(String itemId,String itemType,String bizType,String cityCode,final DataLoadAdapter<CommodityDetailModel> callback) {
        MapBuilder builder = MapBuilder.create();
        builder.put("storeid", itemId);
        builder.put("itemid", itemType);
        builder.put("itemtype", bizType);
        builder.put("biztype", cityCode);
        JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.commodityDetailUrl, builder.getMap(), CommodityDetailModel.class, new Response.Listener<JupiterResponse<CommodityDetailModel>>() {

            @Override
            public void onResponse(JupiterResponse<CommodityDetailModel> response) {
                CommodityDetailModel commodityDetailModel = response.getData();
                // A missing body and a model whose isEmpty() returns true both count as failure
                // with code -1, so the callback never receives an empty detail.
                if (null == commodityDetailModel || commodityDetailModel.isEmpty()) {
                    callback.loadDataFailed(ErrorMsg.build(-1, "商品详情数据读取错误，请重新进入"));
                } else {
                    callback.loadDataFinished(commodityDetailModel);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                // Transport and server errors are forwarded unchanged; only the empty-data case
                // builds its own message.
                callback.loadDataFailed(error);
            }

        });

        // The callback goes to the base class along with the request, besides being held by the
        // listeners above.
        sendRequest(request, callback);
    }

}
