/*
 * Handles the face-image calls to the server. uploadFace sends a local image file through the Bee
 * upload library, and fetchUserFace queries the stored face with a POST through the base class's
 * sendRequest. Both report to a DataLoadAdapter, calling loadDataFinished on success and
 * loadDataFailed otherwise; every failure built here uses code -101. No state is kept between
 * calls, because each upload creates its own Bee and listener.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlaria.jupiter.bee.Bee;
import com.renlaria.jupiter.bee.BeeHive;
import com.renlaria.jupiter.bee.BeeListener;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.config.AppUrls.ApiEndpoints;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.UploadFaceModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.UserFaceModel;

import java.io.File;

import org.json.JSONObject;

public class FaceDataSource extends AbstractDataSource {

    /**
     * Builds a Bee aimed at the update-face endpoint, attaches the token and the file's absolute
     * path, and fires it. The outcome arrives only through the listener's flyEnd, and success is
     * reported as loadDataFinished(null), so callers get no payload.
     */
    public void uploadFace(File file, final DataLoadAdapter<JupiterResponse<UploadFaceModel>> adapter) {

        // Runs before the line is fetched by name below.
        BeeHive.eatablishImageUploadBeeLine();
        //创建一个特殊用途的接口请求Bee飞信
        Bee bee = BeeHive.getBeeLine("beeline_imageupload").catchABee();
        bee.setDestUrl(ApiEndpoints.updateUserFaceUrl);
        // The token is read from the AccountService singleton when uploadFace is called, so the
        // upload carries the account info that is current at that moment.
        bee.addInfo("token", AccountService.instance().getAccountInfo().getToken());
        bee.setFileUrl(file.getAbsolutePath());
        bee.setBeeListener(new BeeListener() {
            @Override
            public boolean flyPrepare(Bee bee) {
                return true;
            }

            @Override
            public void flyStart(Bee bee) {

            }

            @Override
            public void flying(Bee bee, int progress, int total){

            }

            // Success is checked at two levels: first the transport result from isSuccess, then
            // the code field of the JSON body. Only code 200 counts. For example, a body with code
            // 500 and an errMsg reaches loadDataFailed with that message, and a body with no
            // errMsg gets the fixed fallback text. Each branch also records an analytics event.
            @Override
            public void flyEnd(Bee bee) {
                //收到服务响应之后，可以访问到response的内容
                if (bee.getUploadResponse().isSuccess()) {

                    GAHelper.trackEvent("faceupload_success", ElementEventType.CLICK);
                    JSONObject jsonObject = bee.getUploadResponse().getJsonResult();
                    if(jsonObject.optInt("code") == 200){
                        adapter.loadDataFinished(null);
                    }else {
                        adapter.loadDataFailed(ErrorMsg.build(-101,jsonObject.optString("errMsg","采集失败")));
                    }

                } else {
                    // When the transport fails, the body is not read and a fixed upload-error
                    // message is reported.
                    GAHelper.trackEvent("faceupload_fail", ElementEventType.CLICK);
                    adapter.loadDataFailed(ErrorMsg.build(-101,"上传错误"));
                }
            }
        });

        //发射出去
        bee.fly();
    }

    /**
     * Posts with no parameters and expects a UserFaceModel. A response whose faceUrl is null
     * counts as a failure carrying the server message, so loadDataFinished is reached only with a
     * non-null faceUrl.
     */
    public void fetchUserFace(final DataLoadAdapter<JupiterResponse<UserFaceModel>> adapter) {
        sendRequest(
                new JupiterRequest<UserFaceModel>(
                        Request.POST,
                        ApiEndpoints.queryUserFaceUrl,
                        null, UserFaceModel.class,
                        new Response.Listener<JupiterResponse<UserFaceModel>>() {
                            @Override
                            public void onResponse(JupiterResponse<UserFaceModel> userFaceModelJupiterResponse) {
                                if (userFaceModelJupiterResponse.getData().faceUrl != null) {
                                    adapter.loadDataFinished(userFaceModelJupiterResponse);
                                } else {
                                    adapter.loadDataFailed(ErrorMsg.build(-101, userFaceModelJupiterResponse.getMessage()));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(ErrorMsg error) {
                                // Errors from the request layer are passed to the adapter
                                // unchanged.
                                adapter.loadDataFailed(error);
                            }
                        }),
                adapter);
    }
}
