/*
 * Keeps a per-request timeout and failure count: each onFailure call bumps the count, grows the
 * timeout by the multiplier and rethrows once canRetry fails, so the caller retries with getDelay
 * until an error escapes.
 */
package com.renlaria.jupiter.mapi.d;

import com.renlaria.jupiter.mapi.error.NetworkError;

/**
 * 默认请求超时和重试策略
 */
public class DefaultRetryPolicy implements RetryPolicy {
    
    /** 当前超时, 毫秒*/
    private int delay;
    
    /** 当前已发起请求次数 */
    private int attempts;

    /** 最多发起请求次数 */
    private final int maxAttempts;

    /** 下一次重试比上一次请求增加的超时时间, ex: 1, 则下一次比上一次的超时时间长1倍 */
    private final float backoffMultiplier;
    
    public DefaultRetryPolicy() {
        // Ten-second timeout, one retry, doubling backoff.
        this(1000 * 10, 1, 1f);
    }

    public DefaultRetryPolicy(int mills, int maxAttempts, float backoffMultiplier) {
        this.delay = mills;
        this.maxAttempts = maxAttempts;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getDelay() {
        return delay;
    }

    @Override
    public int getAttempts() {
        return attempts;
    }

    @Override
    public void onFailure(NetworkError error) throws NetworkError {
        attempts++;
        // Compound assignment narrows the float back to int. With the defaults, 10000 becomes
        // 20000 after the first failure (attempts 1, 1 <= 1, retry) and 40000 after the second
        // (attempts 2, throw).
        delay += delay * backoffMultiplier;
        if (!canRetry()) {
            throw error;
        }
    }
    
    protected boolean canRetry() {
        // Counts failures, so maxAttempts is the number of retries allowed after the first
        // request.
        return attempts <= maxAttempts;
    }
}
