/*
 * Requests the takeaway gift package with a parameterless GET and passes the outcome to the
 * caller's adapter. On success the adapter gets the whole JupiterResponse, not only its data, so
 * callers can read the other response fields too.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayPackageModel;

public class TakeawayPackageSource extends AbstractDataSource {

    public void loadTakeawayPackage(final DataLoadAdapter<JupiterResponse<TakeawayPackageModel>> adapter) {
        JupiterRequest<TakeawayPackageModel> request = new JupiterRequest<>(Request.GET, AppUrls.ApiEndpoints.firstTicketUrl,
                null, TakeawayPackageModel.class, new Response.Listener<JupiterResponse<TakeawayPackageModel>>() {
            @Override
            public void onResponse(JupiterResponse<TakeawayPackageModel> response) {
                TakeawayPackageModel result = response.getData();
                // A response without data is reported as a failure with the local code -101.
                if (result != null) {
                    JupiterResponse<TakeawayPackageModel> jupiterResponse = response;
                    adapter.loadDataFinished(jupiterResponse);
                } else {
                    adapter.loadDataFailed(ErrorMsg.build(-101, "获取外卖大礼包失败"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg msg) {
                // Server and network errors are rewrapped with the same -101 code, keeping only
                // the message text, so the original status code does not reach the adapter.
                adapter.loadDataFailed(ErrorMsg.build(-101, msg.content));
            }
        });
        sendRequest(request, adapter);
    }
}
