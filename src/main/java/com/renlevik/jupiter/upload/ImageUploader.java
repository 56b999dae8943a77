/*
 * Checks that the path names an existing file, then takes a Bee from the hive's image upload line,
 * fills in the destination, token, scene and file, and starts it. An anonymous BeeListener turns
 * progress and the end of the flight into UploadListener calls: progress, the url on success, or a
 * message on failure. A static debug flag, shared by every upload, picks the server each time
 * upload runs. The listener may be null; the upload still runs, but its result is dropped.
 */
package com.renlevik.jupiter.upload;

import android.content.Context;
import android.text.TextUtils;

import com.renlaria.jupiter.bee.Bee;
import com.renlaria.jupiter.bee.BeeHive;
import com.renlaria.jupiter.bee.BeeListener;
import com.renlaria.jupiter.bee.UploadResponse;
import com.renlaria.jupiter.toolbox.c.Logger;

import org.json.JSONObject;

import java.io.File;

/**
 * Uploads an image file through the app's Bee image upload line. The server answers
 * {"code":200,"data":"<image url>"}; the url is handed to the listener. Listener calls run on the
 * main thread (Bee posts them there).
 */
public final class ImageUploader {
    private static final String TAG = "ImageUploader";
    private static final String UPLOAD_SERVER_BETA = "https://images-beta.example/tools/pictures/upload";
    private static final String UPLOAD_SERVER_PROD = "https://images.example/tools/pictures/upload";

    /**
     * Read at each upload call, so changing it affects only uploads started afterwards.
     */
    private static boolean debugMode = false;

    private ImageUploader() {
    }

    /**
     * Debug mode uploads to the beta server.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void upload(Context context, String path, UploadScene scene, String token,
                              final UploadListener listener) {
        // Fails before any network work when the path is empty, missing or a directory. This
        // failure is reported on the caller's thread.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            if (listener != null) {
                listener.onUploadFailed("file not found: " + path);
            }
            return;
        }
        // The hive and its image upload line are set up on every call, before a Bee is taken from
        // that line.
        BeeHive.init();
        BeeHive.eatablishImageUploadBeeLine();
        Bee bee = BeeHive.getBeeLine(BeeHive.BEE_LINE_IMAGE_UPLOAD).catchABee();
        bee.setDestUrl(debugMode ? UPLOAD_SERVER_BETA : UPLOAD_SERVER_PROD);
        bee.addInfo("token", token);
        // A null scene is passed on as a null value for "scene".
        bee.addInfo("scene", scene == null ? null : scene.getValue());
        bee.setFileUrl(path);
        bee.setBeeListener(new BeeListener() {
            @Override
            public boolean flyPrepare(Bee bee) {
                return true;
            }

            @Override
            public void flyStart(Bee bee) {
            }

            @Override
            public void flying(Bee bee, int byteWritten, int total) {
                if (listener != null) {
                    // Note the order: total comes first, then bytes written, matching
                    // onUploadProgress(total, current).
                    listener.onUploadProgress(total, byteWritten);
                }
            }

            @Override
            public void flyEnd(Bee bee) {
                // Without a listener the response is not read at all.
                if (listener == null) {
                    return;
                }
                UploadResponse response = bee.getUploadResponse();
                // A missing or unsuccessful response is reported with a fixed message, without
                // looking at its body.
                if (response == null || !response.isSuccess()) {
                    listener.onUploadFailed("upload request failed");
                    return;
                }
                JSONObject json = response.getJsonResult();
                String url = json.optString("data");
                // Success needs both code 200 and non-empty data. An answer with code 200 and an
                // empty data string goes to onUploadFailed.
                if (json.optInt("code") == 200 && !TextUtils.isEmpty(url)) {
                    listener.onQrUrlReady(url);
                } else {
                    Logger.error(TAG, "upload answer: " + json);
                    // The server's errMsg is passed on when present; otherwise the fixed text is
                    // used.
                    listener.onUploadFailed(json.optString("errMsg", "upload answer without url"));
                }
            }
        });
        // Starts the upload. Results arrive later through the listener set above.
        bee.fly();
    }

    /**
     * Where the image is used; sent with the upload as "scene".
     */
    public enum UploadScene {
        /**
         * The value string, not the constant name, is what is sent.
         */
        ACCOUNT_CENTER("account_center");

        private final String value;

        UploadScene(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public interface UploadListener {
        void onUploadProgress(long total, long current);

        void onQrUrlReady(String url);

        void onUploadFailed(String msg);
    }
}
