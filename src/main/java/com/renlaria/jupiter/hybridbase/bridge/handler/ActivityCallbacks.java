/*
 * Declares the lifecycle hooks that bridge handlers receive from the hosting screen: activity
 * results, permission results and release.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.Intent;

import com.renlaria.jupiter.jsbridge.handler.JsHandler;

public interface ActivityCallbacks extends JsHandler {
    void handleActivityResult(int requestCode, int resultCode, Intent data);
    void handlePermissionResult(int requestCode, String[] permission, int[] results);
    void release();
}
