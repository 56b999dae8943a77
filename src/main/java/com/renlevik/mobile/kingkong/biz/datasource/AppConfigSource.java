/*
 * Fetches the remote app configuration with a GET request and passes it on. The response's config
 * field is parsed from JSON into KingKongConfigModel, and several flags are written to preferences
 * or to a decode configuration. The model reaches the caller's adapter as a success only when it
 * carries both a version range and a URL. A network error and an incomplete model both reach the
 * adapter as failures with the same message.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.codescan.DecodeConfiguration;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.AppConfig;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.KingKongConfigModel;

public class AppConfigSource extends AbstractDataSource {

    public void loadAppConfig(final DataLoadAdapter<KingKongConfigModel> adapter) {
        JupiterRequest<AppConfig> request = JupiterRequest.newGetRequest(AppUrls.ApiEndpoints.appVersionUrl, null, AppConfig.class, new Response.Listener<JupiterResponse<AppConfig>>() {
            @Override
            public void onResponse(JupiterResponse<AppConfig> response) {
                // The payload's config field is itself a JSON string, so it is parsed a second
                // time here; if parsing yields null, neither adapter callback is made.
                final KingKongConfigModel result = JSON.parseObject(response.getData().config, KingKongConfigModel.class);
                if (result != null) {
                    // These flags are applied before the version check, so they take effect even
                    // when the model is then reported as a failure.
                    saveAliyunImageUpload(result.aliyunImageUpload);
                    saveBleLocation(result.bleLocation);
                    setScanUpload(result.scanUpload);
                    setPortraitBarcodeSupport(result.codeScanAutoZoomSwitch, result.codeScanPortraitBarcodeSwitch);
                    if (result.versionRange != null && result.url != null) {
                        adapter.loadDataFinished(result);
                    } else {
                        Logger.error("MandatoryUpdate", "强制更新请求返回数据错误");
                        // The failure carries the HTTP status code of a response that arrived, so
                        // the caller can tell this case apart from a network error only by that
                        // code.
                        adapter.loadDataFailed(ErrorMsg.build(response.getStatusCode(), "未检查到新版本"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg msg) {
                Logger.error("MandatoryUpdate", msg.content);
                // The logged text is the server's message, but the adapter receives the fixed
                // message with the original status code.
                adapter.loadDataFailed(ErrorMsg.build(msg.statusCode, "未检查到新版本"));
            }
        });
        sendRequest(request, adapter);
    }

    private void setPortraitBarcodeSupport(final int autoZoomSwitch, final int decodeSwitch) {
        final DecodeConfiguration configuration = new DecodeConfiguration();
        // Only a switch value of exactly 1 enables portrait barcode decoding; 0, 2 or any other
        // value disables it.
        configuration.setSupportPortraitBarcode(decodeSwitch == 1 ? true : false);
    }

    private void setScanUpload(final boolean uploadSwitch) {
        final DecodeConfiguration configuration = new DecodeConfiguration();
        configuration.setScanUploadStatus(uploadSwitch);
    }

    private void saveAliyunImageUpload(final boolean status) {
        // Booleans are stored as ints, 1 for true and 0 for false, under this key in the app's
        // preferences; saveBleLocation below does the same under its own key.
        PrefUtil.putInt(AppConfig2.getAppContext(), "aliyunImageUpload", status ? 1 : 0);
    }

    private void saveBleLocation(final boolean status) {
        PrefUtil.putInt(AppConfig2.getAppContext(), "config_ble_location", status ? 1 : 0);
    }
}
