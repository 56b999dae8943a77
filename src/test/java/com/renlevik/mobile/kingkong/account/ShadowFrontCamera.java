/*
 * Robolectric shadow of android.hardware.Camera whose takePicture fires the shutter callback and
 * then passes the bytes in the static picture field to the JPEG callback. Tests set picture before
 * a capture and the raw callback is never called.
 */
package com.renlevik.mobile.kingkong.account;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's part of the device camera for a photo: Robolectric's camera hands takePicture an
 * empty frame; this one hands the JPEG callback the picture a test puts before the lens.
 */
@Implements(Camera.class)
public class ShadowFrontCamera extends ShadowCamera {

    /** The JPEG the lens sees. */
    static volatile byte[] picture = new byte[0];

    /**
     * Filled in by Robolectric with the Camera being shadowed, so the JPEG callback receives the
     * same instance the code under test called.
     */
    @RealObject
    private Camera camera;

    /**
     * Runs synchronously on the caller's thread, so both callbacks have fired by the time
     * takePicture returns.
     */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Either callback may be null, as the platform API allows, and a null one is skipped.
        if (shutter != null) {
            shutter.onShutter();
        }
        // The array itself is handed over, so a callback that writes into it changes what the next
        // capture returns.
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
