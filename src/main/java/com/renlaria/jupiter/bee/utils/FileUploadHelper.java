/*
 * Posts a bee's file as a multipart/form-data request, streaming it in chunks of up to 16 KB while
 * reporting progress to the bee, then appends each entry of the bee's info map as a text field.
 * The status code and body go into an UploadResponse that is stored on the bee when the exchange
 * completes. A monitoring record with the elapsed time and sizes is then sent through GAHelper,
 * and the connection is disconnected.
 */
package com.renlaria.jupiter.bee.utils;

import com.renlaria.jupiter.bee.Bee;
import com.renlaria.jupiter.bee.UploadResponse;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.model.MonitorConfig;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class FileUploadHelper {

    private static final String TAG = "FileUploadHelper";
    private static final String lineEnd = "\r\n";
    private static final String twoHyphens = "--";
    /**
     * One boundary is generated per class load and shared by every upload; its 44 characters (four
     * asterisks, a 36-character UUID, four asterisks) make BYTE_DITHER 88.
     */
    private static final String boundary = "****" + UUID.randomUUID() + "****";
    /**
     * Padding added to the progress total keeps progress below the total until the body is
     * finished; a 1000-byte file gives fileLength 1088.
     */
    private static final int BYTE_DITHER = boundary.getBytes().length * 2;

    public static UploadResponse execSync(Bee bee) {

        if (bee == null) {
            return null;
        }

        UploadResponse response = null;
        HttpURLConnection httpUrlConnection = null;
        long startTime = System.currentTimeMillis();
        int fileLength = 0;
        try {
            try {
                response = new UploadResponse();
                File file = new File(bee.getFileUrl());
                FileInputStream fis = new FileInputStream(file);
                httpUrlConnection = (HttpURLConnection) new URL(bee.getDestUrl())
                        .openConnection();
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setConnectTimeout(10 * 1000);
                httpUrlConnection.setReadTimeout(20 * 1000);
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                Map<String, String> headers = bee.getHeaders();
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        httpUrlConnection.addRequestProperty(key, headers.get(key));
                    }
                }

                DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"" + lineEnd);
                dos.writeBytes(lineEnd);

                // The count from available() supplies the file size used for progress and buffer
                // sizing.
                int bytesAvailable = fis.available();
                fileLength = bytesAvailable + BYTE_DITHER;
                int maxBufferSize = 16 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = 0;
                int totalRead = 0;
                bee.flying(totalRead, fileLength);
                // With a 1000-byte file the buffer holds 1000 bytes, one read sends everything and
                // progress goes 0, then 1000 of 1088; a zero-length file reads 0 and skips the
                // loop.
                bytesRead = fis.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    totalRead += bytesRead;
                    bee.flying(totalRead, fileLength);
                    // Sizing each read by what remains makes the last read exact; when nothing
                    // remains the size is 0, read returns 0 and the loop ends.
                    bufferSize = Math.min(fis.available(), maxBufferSize);
                    bytesRead = fis.read(buffer, 0, bufferSize);
                }

                // Ends the file part; each extra field below starts with its boundary line.
                dos.writeBytes(lineEnd);

                Map<String, String> infoMap = bee.getInfoMap();
                if (infoMap != null) {
                    for (String key : infoMap.keySet()) {
                        dos.writeBytes(twoHyphens + boundary + lineEnd);
                        dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                        dos.writeBytes(lineEnd);
                        dos.write(infoMap.get(key).getBytes("UTF-8"));
                        dos.writeBytes(lineEnd);
                    }
                }

                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                // The closing boundary has been written, so progress is set to the full total,
                // 1088 of 1088.
                bee.flying(fileLength, fileLength);
                dos.flush();
                response.setStatusCode(httpUrlConnection.getResponseCode());
                // HttpURLConnection throws here for error statuses, leaving the status set, no
                // body, and the bee without this response.
                InputStream is = httpUrlConnection.getInputStream();
                response.setByteDataResult(DataUtil.getBytesByInputStream(is));

                fis.close();
                dos.close();
                is.close();
                bee.setUploadResponse(response);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }

            // Report upload statistics; errors (not exceptions) skip this and only disconnect
            try {
                // The record carries the elapsed milliseconds, the response body size, the padded
                // length and the fixed code 200.
                MonitorConfig config = new MonitorConfig();
                config.monitorUrl = bee.getDestUrl();
                config.startTime = System.currentTimeMillis() - startTime;
                config.intervalMs = response.getByteDataResult() == null ? 0 :
                        response.getByteDataResult().length;
                config.timeoutMs = fileLength;
                config.retryCount = HttpURLConnection.HTTP_OK;
                GAHelper.reportMonitor(config);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        } finally {
            // Runs on every path, after the statistics report.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

        return response;
    }
}
