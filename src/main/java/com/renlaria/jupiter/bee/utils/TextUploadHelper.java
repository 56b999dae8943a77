/*
 * Posts a bee's raw byte payload as the request body with the bee's headers copied onto the
 * request, and returns the status and response bytes.
 */
package com.renlaria.jupiter.bee.utils;

import com.renlaria.jupiter.bee.Bee;
import com.renlaria.jupiter.bee.UploadResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class TextUploadHelper {

    public static UploadResponse execSync(Bee bee) {
        if (bee == null) {
            return null;
        }
        UploadResponse response = new UploadResponse();
        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = (HttpURLConnection) new URL(bee.getDestUrl())
                    .openConnection();
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setReadTimeout(15 * 1000);

            Map<String, String> headers = bee.getHeaders();
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpUrlConnection.addRequestProperty(key, headers.get(key));
                }
            }
            // Form-urlencoded is the default type only when the headers map has no "Content-Type"
            // key, so a type the caller supplies is kept and not doubled.
            if (headers == null || !headers.containsKey("Content-Type")) {
                httpUrlConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestMethod("POST");

            httpUrlConnection.getOutputStream().write(bee.getInfo());
            httpUrlConnection.getOutputStream().flush();
            httpUrlConnection.getOutputStream().close();

            // The status is recorded before reading, so an error status survives the exception
            // getInputStream throws for it, while the bytes stay null.
            response.setStatusCode(httpUrlConnection.getResponseCode());
            InputStream is = httpUrlConnection.getInputStream();
            response.setByteDataResult(DataUtil.getBytesByInputStream(is));
            is.close();
            // Stored on the bee only after a full exchange; on failure the caller gets the
            // response through the return value alone.
            bee.setUploadResponse(response);

        } catch (Exception e) {
            // the partially filled response is returned as is
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return response;
    }
}
