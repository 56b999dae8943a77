/*
 * Reports this device's push id to the server with a fire-and-forget GET. The static helper reads
 * the id from JupiterPushManager and sends it through a fresh instance.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.text.TextUtils;

import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.push.JupiterPushManager;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.biz.config.AppUrls.ApiEndpoints;

public class PushRegisterDataSource extends AbstractDataSource {

    /**
     * Does nothing when the push id is null or empty. The type value travels as the token query
     * parameter and is left out when empty. The request has no listeners and sendRequest gets no
     * adapter, so the outcome is reported to nobody.
     */
    public void registerPushId(String pushId,final String type) {
        if (!TextUtils.isEmpty(pushId)) {
            MapBuilder builder = MapBuilder.create();
            builder.put("pushId", pushId);
            if(!TextUtils.isEmpty(type)){
                builder.put("token",type);
            }
            JupiterRequest<Void> request = JupiterRequest.newGetRequest(ApiEndpoints.uploadPushIdUrl, builder.getMap(), null, null, null);
            sendRequest(request, null);
        }
    }

    public static void registerPushToken(final String type ){

        String pushId = JupiterPushManager.getPushId();
        new PushRegisterDataSource().registerPushId(pushId,type);

    }
}
