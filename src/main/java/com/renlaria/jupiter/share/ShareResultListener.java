package com.renlaria.jupiter.share;

/**
 * 分享回调
 */

public interface ShareResultListener {
    /**
     * 分享成功
     * @param channel 分享渠道
     */
    void onSuccess(int channel);

    /**
     * 分享被取消
     * @param channel 分享渠道
     */
    void onCancel(int channel);
}
