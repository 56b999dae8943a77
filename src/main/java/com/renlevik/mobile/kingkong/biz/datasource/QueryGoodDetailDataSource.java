/*
 * Looks up one good by store, commodity code, shop code and sales type and reports the parsed
 * QueryGoodDetailModel through a DataLoadAdapter. The four arguments become the query map of a GET
 * request whose body is parsed into the model. The listeners then choose between loadDataFinished
 * and loadDataFailed.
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
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.QueryGoodDetailModel;

public class QueryGoodDetailDataSource extends AbstractDataSource {

    public void loadGoodDetail(String storeId,String commodityCode,String shopCode, String salesType, final DataLoadAdapter<QueryGoodDetailModel> callback) {
        MapBuilder builder = MapBuilder.create();
        builder.put("storeid", storeId);
        builder.put("commoditycode",  commodityCode);
        builder.put("shopcode", shopCode);
        builder.put("salestype",salesType);
        JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.commodityInfoUrl, builder.getMap(), QueryGoodDetailModel.class, new Response.Listener<JupiterResponse<QueryGoodDetailModel>>() {
                    @Override
                    public void onResponse(JupiterResponse<QueryGoodDetailModel> response) {
                        // A response with no data becomes a "not found" failure with code -1, so
                        // the caller never receives a null model.
                        if (response.getData() != null) {
                            callback.loadDataFinished(response.getData());
                        } else {
                            callback.loadDataFailed(ErrorMsg.build(-1, "没找到该商品，检查一下是否输错了"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorMsg error) {
                        // Network and server errors pass through unchanged.
                        callback.loadDataFailed(error);
                    }

                }
        );

        // The same callback also goes to the base class along with the request.
        sendRequest(request, callback);
    }
}
