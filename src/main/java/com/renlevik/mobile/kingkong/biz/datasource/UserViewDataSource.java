/*
 * Sends a user view id to the server in a GET request and tells the adapter only whether the call
 * succeeded. The reply body is ignored, and success always passes null.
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

public class UserViewDataSource extends AbstractDataSource {
    public void recordUserView(String viewid, final DataLoadAdapter adapter){
        MapBuilder builder = MapBuilder.create();
        builder.put("userviewid" , viewid);

        JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.updateUserFaceByMachineUrl, builder.getMap(),
                String.class, new Response.Listener<JupiterResponse<String>>() {
            @Override
            public void onResponse(JupiterResponse<String> response) {
                // The String body is discarded, so callers learn only that the request completed.
                adapter.loadDataFinished(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                // Errors are passed to the adapter unchanged.
                adapter.loadDataFailed(error);
            }
        });


        sendRequest(request,adapter);
    }
}
