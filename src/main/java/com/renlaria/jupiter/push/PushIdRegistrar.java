/*
 * Sends the third-party registration id to the server and reports back the push id it returns.
 * register builds a GET request from ServerConfig.baseUrl plus registerBindPath, with
 * devicesbindid, thirduniontype and appid as parameters, and adds it to the JupiterVolley queue. A
 * response whose data holds a non-empty pushId stores that id in JupiterPushManager.pushId and
 * then calls listener.onSuccess. Missing data, an empty pushId or an error response calls
 * onFailure.
 */
package com.renlaria.jupiter.push;

import android.text.TextUtils;

import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.push.callback.RegistrationListener;
import com.renlaria.jupiter.toolbox.MapBuilder;

public class PushIdRegistrar {

    static void register(String devicesBindId, String appId, String thirdUnionType,
                         final RegistrationListener listener) {
        MapBuilder mapBuilder = MapBuilder.create();
        mapBuilder.put("devicesbindid", devicesBindId).
                put("thirduniontype", thirdUnionType).
                put("appid", appId);
        // baseUrl is read when register runs, so a later setDebug does not redirect a request that
        // is already queued.
        JupiterRequest request = JupiterRequest.newGetRequest(ServerConfig.baseUrl
                                                                      + ServerConfig.registerBindPath,
                                                              mapBuilder.getMap(), PushIdModel.class,
                                                              new Response.Listener() {
                                                                  @Override
                                                                  public void onResponse(Object response) {
                                                                      // The cast relies on the request having been created
                                                                      // with PushIdModel.class as its response type.
                                                                      handleResponse((JupiterResponse<PushIdModel>) response);
                                                                  }

                                                                  public void handleResponse(JupiterResponse<PushIdModel> response) {
                                                                      if (response.getData() != null && !TextUtils.isEmpty(response.getData().pushId)) {
                                                                          // Stored before the listener runs, so getPushId
                                                                          // already returns the new id inside onSuccess.
                                                                          JupiterPushManager.pushId = response.getData().pushId;
                                                                          listener.onSuccess(response.getData().pushId);
                                                                      } else {
                                                                          listener.onFailure();
                                                                      }
                                                                  }
                                                              }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                listener.onFailure();
            }
        });
        request.setTag("registerPushId");
        JupiterVolley.getQueue().add(request);
    }
}
