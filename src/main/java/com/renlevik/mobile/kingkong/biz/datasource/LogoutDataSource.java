/*
 * Sends a parameterless GET to the logout endpoint and reports the outcome to the caller's
 * listener. Only HTTP status 200 counts as success. Any other status becomes a -101 failure, and a
 * transport error passes the server's ErrorMsg through unchanged.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadListener;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.LogoutModel;

public class LogoutDataSource extends AbstractDataSource {

    /**
     * The listener receives the whole JupiterResponse rather than the LogoutModel, and no local
     * account state is cleared here.
     */
    public void logout(final DataLoadListener listener) {

        // The parameter map is null here, where the other requests pass a MapBuilder map.
        JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.logoutUrl, null, LogoutModel.class, new Response.Listener<JupiterResponse<LogoutModel>>() {
            @Override
            public void onResponse(JupiterResponse<LogoutModel> result) {
                if (result.getStatusCode() == 200) {
                    listener.loadDataFinished(result);
                }else {
                    listener.loadDataFailed(ErrorMsg.build(-101, "登出失败"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg errorMsg) {
                listener.loadDataFailed(errorMsg);
            }
        });

        sendRequest(request, listener);
    }
}
