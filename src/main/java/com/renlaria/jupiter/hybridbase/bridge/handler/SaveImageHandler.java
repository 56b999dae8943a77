/*
 * Turns the page's "url" parameter into a Bitmap and inserts it into the device image store. An
 * empty url is rejected at once on the calling thread. Otherwise a new thread fetches or decodes
 * the image through load() and inserts it. Any exception on that thread is logged and reported as
 * a download failure.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * download: saves the image at "url" (http(s) or a base64 data URL) to the photo gallery, off the
 * main thread; success once it is saved, an error when it cannot be fetched or saved.
 */
public class SaveImageHandler extends JsHandlerBase {

    @Override
    public void execute() {
        final String url = getRequest().params.optString("url");
        if (TextUtils.isEmpty(url)) {
            reportError("url is empty");
            return;
        }
        // The resolver is taken on the calling thread so the worker thread does not need the
        // hybrid view.
        final ContentResolver resolver = getHybridView().getContext().getContentResolver();
        // A plain thread runs the network and decode work off the caller; each call starts its own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = load(url);
                    if (bitmap == null) {
                        reportError("download failed");
                        return;
                    }
                    // The title is "IMG_" plus the current time in milliseconds, so two saves made
                    // in the same millisecond get the same title.
                    String saved = MediaStore.Images.Media.insertImage(resolver, bitmap,
                            "IMG_" + System.currentTimeMillis(), null);
                    // The bitmap is recycled once insertImage returns, whether or not the insert
                    // succeeded.
                    bitmap.recycle();
                    if (saved == null) {
                        reportError("save failed");
                    } else {
                        reportSuccess(null, true, null);
                    }
                } catch (Exception e) {
                    Logger.error("SaveImage", e);
                    reportError("download failed");
                }
            }
        }).start();
    }

    private Bitmap load(String url) throws Exception {
        // For a data URL, everything after the first comma is Base64-decoded;
        // "data:image/png;base64,AAAA" decodes "AAAA". Bad Base64 throws and ends in "download
        // failed"; bytes that are not an image make decodeByteArray return null.
        if (url.startsWith("data:")) {
            int comma = url.indexOf(',');
            byte[] bytes = Base64.decode(url.substring(comma + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 10 s and each read up to 20 s; a timeout throws and is
        // reported as "download failed".
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            // Any status other than 200, such as 404, gives null, which run() reports as "download
            // failed".
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed before the outer finally disconnects, including when
                // decoding throws.
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
