/*
 * Shares one policy instance that fails at once.
 */
package com.renlaria.jupiter.mapi.d;

import com.renlaria.jupiter.mapi.error.NetworkError;

/**
 * 不重试的请求策略
 */
public class NoRetryPolicy extends DefaultRetryPolicy {

    private static NoRetryPolicy INSTANCE = new NoRetryPolicy();

    public static NoRetryPolicy getInstance() {
        return INSTANCE;
    }

    /**
     * Throws before touching attempts or delay, so the shared instance keeps a 10000 ms delay and
     * zero attempts.
     */
    @Override
    public void onFailure(NetworkError error) throws NetworkError {
        //直接抛出请求失败
        throw error;
    }

    @Override
    protected boolean canRetry() {
        return false;
    }
}
