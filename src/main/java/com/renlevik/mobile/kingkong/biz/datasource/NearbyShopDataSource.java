/*
 * Finds the shop nearest the device by sending the current longitude and latitude from
 * LocationManager to the location-shop endpoint. An invalid location fails at once without a
 * request. A null payload and a transport error give the same -1 failure, so callers cannot tell
 * these causes apart.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;

/**
 * 获取最近门店的数据
 */
public class NearbyShopDataSource extends AbstractDataSource {
    /**
     * Coordinates are sent in their default string form, e.g. a longitude of 120.15 becomes
     * "120.15".
     */
    public void loadShopInfo(final DataLoadAdapter<ShopInfoModel> listener) {

        JupiterLocation location = LocationManager.getInstance().getLocation();
        if (!location.isValid()) {
            listener.loadDataFailed(ErrorMsg.build(-1, "获取门店信息失败"));
        } else {
            MapBuilder builder = MapBuilder.create();
            builder.put("userlng", "" + location.getLongitude());
            builder.put("userlat", "" + location.getLatitude());

            JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.locationShopUrl, builder.getMap(), ShopInfoModel.class, new Response.Listener<JupiterResponse<ShopInfoModel>>() {
                @Override
                public void onResponse(JupiterResponse<ShopInfoModel> result) {
                    ShopInfoModel infoModel = result.getData();
                    if (infoModel != null) {
                        listener.loadDataFinished(infoModel);
                    } else {
                        listener.loadDataFailed(ErrorMsg.build(-1, "获取门店信息失败"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(ErrorMsg errorMsg) {
                    // The server's ErrorMsg is replaced by the fixed -1 message.
                    listener.loadDataFailed(ErrorMsg.build(-1, "获取门店信息失败"));
                }
            });

            sendRequest(request, listener);
        }
    }
}
