/*
 * Downloads one share icon off the main thread and stores it on its ShareInfo. ShareInfo.loadIcon
 * creates the task and passes a single URL to execute. doInBackground fetches and decodes the
 * bitmap, and any failure there gives null. onPostExecute then runs on the main thread and writes
 * the bitmap into the ShareInfo only when its icon field is still empty.
 */
package com.renlaria.jupiter.share.icon;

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
 * The Integer progress type is declared, but no progress is published.
 */
class ShareIconTask extends AsyncTask<String, Integer, Bitmap> {
    private ShareInfo info;

    public ShareIconTask(ShareInfo info) {
        this.info = info;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return downloadBitmap(urls);
    }

    /**
     * Only urls[0] is fetched and any further URLs are ignored. A non-200 response, a thrown
     * exception or bytes that BitmapFactory cannot decode all give null, and null makes applyIcon
     * change nothing.
     */
    protected Bitmap downloadBitmap(String... urls) {
        try {
            if (urls == null || urls.length == 0) {
                return null;
            }
            URL url = new URL(urls[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // 2000 ms bounds only the connect phase, not reading the body.
            urlConnection.setConnectTimeout(2000);
            urlConnection.setRequestMethod("GET");
            if (urlConnection.getResponseCode() == 200) {
                byte[] result = readStream(urlConnection.getInputStream());
                return BitmapFactory.decodeByteArray(result, 0, result.length);
            }
        } catch (Exception e) {
            Logger.error("ShareIconDownloadTask", e);
        }
        return null;
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks until read returns -1, then closes
     * both streams. When read throws, the exception passes to downloadBitmap's catch and the
     * streams stay open.
     */
    private byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        applyIcon(bitmap);
    }

    /**
     * Keeps any icon already on the ShareInfo, so a late download never replaces an icon set by
     * other means, and a null bitmap leaves the field untouched.
     */
    protected void applyIcon(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (info.icon == null && bitmap != null) {
            info.icon = bitmap;
        }
    }
}
