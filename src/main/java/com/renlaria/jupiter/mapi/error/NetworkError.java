/*
 * Base of every request failure. The subclasses add no state, so the attached response and the
 * recorded network time live here, and getStatusCode reads the status from that response.
 */
package com.renlaria.jupiter.mapi.error;

import com.renlaria.jupiter.mapi.entity.NetworkResponse;

/**
 * 网络请求异常
 * <p/>
 * networkResponse is set when the server answered (with a status the request treats as a
 * failure), and stays null when no answer arrived.
 */
public class NetworkError extends Exception {

    public final NetworkResponse networkResponse;

    /**
     * No constructor sets it, so it stays 0 until setNetworkTimeMs is called.
     */
    private long networkTimeMs;

    public NetworkError() {
        networkResponse = null;
    }

    public NetworkError(NetworkResponse response) {
        networkResponse = response;
    }

    public NetworkError(String message) {
        super(message);
        networkResponse = null;
    }

    public NetworkError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /**
     * The HTTP status of the answer, or -1 when there was none.
     */
    public int getStatusCode() {
        return networkResponse == null ? -1 : networkResponse.statusCode;
    }

    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }
}
