/*
 * Listener for one download. DownloadTask calls onStart first, onProgress as bytes arrive when the
 * length is known, and then onFinish or onFail.
 */
package com.renlaria.jupiter.butterfly;

public interface DownloadCallback {

    /**
     * 下载文件开始的回调
     */
    void onStart(DownloadFileDescriptor descriptor);

    /**
     * 下载的进度回调
     *
     * @param totalLength    文件总长度
     * @param downloadLength 已下载长度
     */
    void onProgress(DownloadFileDescriptor descriptor, long totalLength, long downloadLength);

    /**
     * 下载文件完成
     */
    void onFinish(DownloadFileDescriptor descriptor);

    /**
     * 下载失败
     */
    void onFail(DownloadFileDescriptor descriptor,DownloadResponse downloadResponse);

}
