/*
 * Starts CodeScanActivity for a result and turns the returned "code" extra into the page's reply.
 * The host delivers activity results to this handler through handleActivityResult, and only the
 * scan request code is handled there.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.renlaria.jupiter.codescan.activity.CodeScanActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * scanQRCode: opens the code scanner and answers {"content": code}; 203 when the scan is left
 * without a code. (The app registers its own scanQRCode handler in place of this one.)
 */
public class ScanCodeHandler extends JsHandlerBase {

    /**
     * The request code marks this handler's result, because the host forwards every activity
     * result to all of its handlers.
     */
    private static final int REQUEST_SCAN = 50002;

    @Override
    public void execute() {
        try {
            Intent intent = new Intent(getHybridView().getContext(), CodeScanActivity.class);
            // If the activity cannot be started, for example because it is not declared, the
            // exception becomes an error reply.
            getHybridView().startActivityForResult(intent, REQUEST_SCAN);
        } catch (Exception e) {
            reportError("cannot open scanner");
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to other handlers and are left alone.
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            JSONObject result = new JSONObject();
            try {
                // A missing "code" extra gives null, and JSONObject.put with a null value stores
                // no "content" key.
                result.put("content", data.getStringExtra("code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportSuccess(null, true, result);
        } else {
            // A cancelled scan, or one that returns no data, answers status 203 instead of an
            // error.
            reportHandle(203, null, true, null);
        }
    }
}
