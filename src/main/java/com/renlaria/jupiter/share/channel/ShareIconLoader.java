/*
 * Downloads one image over HTTP on a background thread and hands the decoded Bitmap to a callback.
 * loadIcon starts a new IconDownloadTask for the URL. doInBackground fetches and decodes, and
 * onPostExecute passes the result to deliverResult, which calls the callback. Any failure ends in
 * a null Bitmap rather than an exception, so callbacks must handle null.
 */
package com.renlaria.jupiter.share.channel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载分享用的图标
 */

public class ShareIconLoader {

    private IconCallback callback;

    public void setCallback(IconCallback callback) {
        this.callback = callback;
    }

    public void loadIcon(String iconUrl) {
        // The callback is captured at this point, so setCallback must come before loadIcon;
        // changing it later does not affect tasks already started.
        IconDownloadTask task = new IconDownloadTask(callback);
        task.execute(iconUrl);
    }

    public interface IconCallback {
        void onIconLoaded(Bitmap bitmap);
    }

    public class IconDownloadTask extends AsyncTask<String, Void, Bitmap> {

        private IconCallback callback;

        public IconDownloadTask(IconCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverResult(bitmap);
        }

        protected Bitmap downloadBitmap(String... urls) {
            try {
                // Only the first URL is used; an empty or missing array yields null.
                if (urls == null || urls.length == 0) {
                    return null;
                }
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect phase is bounded, to 2 seconds; reading has no timeout set
                // here.
                conn.setConnectTimeout(2 * 1000);
                conn.setRequestMethod("GET");
                // Any status other than 200 falls through to return null, as does a body that
                // BitmapFactory cannot decode.
                if (conn.getResponseCode() == 200) {
                    InputStream in = conn.getInputStream();
                    byte[] data = readAll(in);
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (Exception e) {
                Logger.error("ShareIconDownloadTask", e);
            }

            return null;
        }

        /**
         * Reads the whole stream in 1024-byte chunks until read returns -1, then closes both
         * streams.
         */
        private byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            out.close();
            in.close();
            return out.toByteArray();
        }

        protected void deliverResult(Bitmap bitmap) {
            // Called from onPostExecute on the main thread, so the callback may touch views; a
            // null callback drops the result.
            super.onPostExecute(bitmap);
            if (callback != null) {
                callback.onIconLoaded(bitmap);
            }
        }
    }
}
