/*
 * Autofocus callback whose onAutoFocus ignores both the result and the camera.
 */
package com.renlaria.jupiter.codescan.camera;

import android.hardware.Camera;

public class SensorFocusCallback implements Camera.AutoFocusCallback {

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

}
