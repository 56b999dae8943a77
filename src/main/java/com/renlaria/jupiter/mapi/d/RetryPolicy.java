package com.renlaria.jupiter.mapi.d;

import com.renlaria.jupiter.mapi.error.NetworkError;

/**
 * 描述超时时间，次数，次数重试的默认超时时间等策略
 */
public interface RetryPolicy {
    
    /**
     * 请求超时的时间
     */
    int getDelay();

    /**
     * 已经请求次数
     */
    int getAttempts();
    
    /**
     * 请求发生异常
     */
    void onFailure(NetworkError error) throws NetworkError;
}
