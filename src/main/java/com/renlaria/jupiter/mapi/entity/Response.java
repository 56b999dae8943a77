package com.renlaria.jupiter.mapi.entity;

import com.renlaria.jupiter.mapi.cache.ResponseCache;
import com.renlaria.jupiter.mapi.error.NetworkError;

/**
 * Holds either a parsed result with its cache entry or an error, never both.
 */
public class Response<T> {

    /** Callback interface for delivering parsed responses. */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }

    public interface ErrorListener {
        /**
         * Callback method that an error has been occurred with the
         * provided error code and optional user-readable message.
         */
        public void onErrorResponse(ErrorMsg error);
    }

    /** Returns a successful response containing the parsed result. */
    public static <T> Response<T> success(T result, ResponseCache.Entry cacheEntry) {
        // A null result or cacheEntry still counts as success.
        return new Response<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(NetworkError error) {
        return new Response<T>(error);
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final ResponseCache.Entry cacheEntry;

    /** Detailed error information, or null if the response succeeded. */
    public final NetworkError error;

    public boolean intermediate = false;

    /**
     * Returns whether this response is considered successful.
     */
    public boolean isSuccess() {
        // Success depends only on error being null, so error(null) also reports success.
        return error == null;
    }


    private Response(T result, ResponseCache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(NetworkError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
