/*
 * Downloads one file over HTTP on the executor it is given and reports through DownloadCallback.
 * doInBackground replaces any existing target file, streams the body into it while publishing the
 * running byte count, and checks the MD5 if one was given. It returns a DownloadResponse with
 * status 200, -200 for a digest mismatch, or -100 for an I/O error. onPostExecute turns that
 * response into onFinish or onFail, and the finally block tells Butterfly the URL is free again.
 */
package com.renlaria.jupiter.butterfly;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.crypto.DigestUtils;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask extends AsyncTask<Void, Integer, DownloadResponse> {

    private static final String TAG = "DownloadTask";
    private DownloadCallback downloadCallback;
    private DownloadFileDescriptor descriptor;
    /**
     * Set from Content-Length, which HttpURLConnection gives as -1 when the server sends none. It
     * is a field rather than a local because onProgressUpdate reads it.
     */
    private long contentLength;

    private Butterfly downloadService;
    private final int BUFFERED_LENGTH = 8 * 1024;

    public DownloadTask(Butterfly downloadService, DownloadFileDescriptor descriptor, DownloadCallback downloadCallback) {
        this.downloadService = downloadService;
        this.descriptor = descriptor;
        this.downloadCallback = downloadCallback;
    }

    @Override
    protected DownloadResponse doInBackground(Void... params) {
        DownloadResponse downloadResponse = new DownloadResponse();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File file = new File(descriptor.getDestDir(), descriptor.getDestFileName());
            final String destFileName = file.getAbsolutePath();

            // Any previous file is deleted and an empty one is created before connecting. A failed
            // download therefore leaves an empty or partial file at the target.
            if (file.exists()) {
                file.delete();
            }
            File dir = new File(descriptor.getDestDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(destFileName);
            file.createNewFile();

            URL url = new URL(descriptor.getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            // Asks for an uncompressed body so that Content-Length matches the bytes written. An
            // HTTP error status makes getInputStream throw, which lands in the IOException branch.
            conn.setRequestProperty("Accept-Encoding", "identity");
            in = conn.getInputStream();
            // 文件大小
            contentLength = conn.getContentLength();

            out = new FileOutputStream(file);
            int len;
            int progress = 0;
            byte[] buff = new byte[BUFFERED_LENGTH];
            // read returns -1 at the end of the stream. Each chunk publishes the running total;
            // for example, after three full 8 KB reads the value is 24576.
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
                progress += len;
                publishProgress(progress);
            }
            out.flush();
            in.close();
            out.close();

            if (!checkMD5(file, descriptor.getMd5())) {
                Logger.error(TAG, "MD5Util check error.");
                downloadResponse.setStatusCode(-200);
                return downloadResponse;
            }

            downloadResponse.setStatusCode(200);
            return downloadResponse;
        } catch (IOException e) {
            Logger.error(TAG, "Download error.", e);
            downloadResponse.setException(e);
            downloadResponse.setStatusCode(-100);
            return downloadResponse;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Logger.error(TAG, "IO error.", e);
            }
            // Runs however doInBackground exits, including the MD5 and IOException returns, so the
            // URL does not stay marked as in progress.
            downloadService.finishDownload(descriptor);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (downloadCallback != null) {
            downloadCallback.onStart(descriptor);
        }
    }

    @Override
    protected void onPostExecute(DownloadResponse downloadResponse) {
        super.onPostExecute(downloadResponse);
        if (downloadCallback != null) {
            if (downloadResponse.isSuccess()) {
                downloadCallback.onFinish(descriptor);
            } else {
                downloadCallback.onFail(descriptor,downloadResponse);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Without a declared length (-1) there is no total to report progress against.
        if (downloadCallback != null && contentLength > 0) {

            // Clamps the count to the declared total. For example, 1200 bytes read against a
            // declared 1000 reports 1000.
            downloadCallback.onProgress(descriptor, contentLength, Math.min(values[0], contentLength));
        }
    }

    /**
     * A null or empty expected digest skips verification. Otherwise the check is an exact,
     * case-sensitive string match against DigestUtils.md5OfFile, so the caller's value must be
     * formatted the same way.
     */
    private boolean checkMD5(File file, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return true;
        }

        return md5.equals(DigestUtils.md5OfFile(file));

    }

}
