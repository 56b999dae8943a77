package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renlaria.jupiter.hybridbase.bridge.handler.JsHandlerBase;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.c.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeHandler extends JsHandlerBase {
    @Override
    public void execute() {
        try {
            boolean autoRedirect = getRequest().params.optBoolean("autoRedirect", false);
            Uri uri = Uri.parse("xbl://codescan");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Bundle bundle = new Bundle();
            bundle.putBoolean("autoRedirect", autoRedirect);
            intent.putExtras(bundle);
            // A launch failure is only logged, so the page gets no callback.
            getHybridView().startActivityForResult(intent, 50001);
        } catch (Exception e) {
            Logger.error("BaseJsHandler", "start scan.", e);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        try {
            // Results for any other request code are answered with a scan failure error.
            if (requestCode == 50001) {
                if (resultCode == Activity.RESULT_OK) {
                    // resultType 0 marks a successful scan, with the code sent as content.
                    String result = data.getStringExtra("code");
                    JSONObject errParam = new JSONObject();
                    errParam.put("content", result);
                    errParam.put("resultType", 0);
                    reportSuccess(null, true, errParam);
                } else if (resultCode == 50001) {
                    String result = data.getStringExtra("code");
                    JSONObject errParam = new JSONObject();
                    errParam.put("content", result);
                    errParam.put("resultType", 3);
                    sendCallback("error", 202, "", true, errParam);
                } else {// 返回相机权限状态
                    JSONObject jsonObject = new JSONObject();
                    // resultType 1 means the camera permission is held and 2 that it is not, both
                    // sent as error 202.
                    if (PermissionManager.with((FragmentActivity) getHybridView().getContext()).hasPermission(android.Manifest.permission.CAMERA)) {
                        jsonObject.put("resultType", 1);
                    } else {
                        jsonObject.put("resultType", 2);
                    }
                    sendCallback("error", 202, "", true, jsonObject);
                }
            } else {
                reportError("Scan code fail.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
