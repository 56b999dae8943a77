/*
 * Single shared HandlerThread that hosts the ScanHandler. The first startScan starts the thread
 * and builds the handler on its looper with the stored rotation. Later calls made while the thread
 * is alive only swap the decode handler and callback. So setRotation affects only a handler that
 * has not been built yet.
 */
package com.renlaria.jupiter.codescan.camera;

import android.os.HandlerThread;

import com.renlaria.jupiter.codescan.decoding.DecodeHandler;
import com.renlaria.jupiter.codescan.interfaces.ICodeScanCallBack;

public class ScanThread extends HandlerThread {
    private ScanHandler scanHandler;
    private int rotation;
    private static ScanThread instance = new ScanThread("jupiter_code_scan_thread");

    public static ScanThread instance() {
        return instance;
    }

    private ScanThread(String name) {
        super(name);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void startScan(DecodeHandler decodeHandler, ICodeScanCallBack callBack) {
        // 如果仍在扫描过程中，则终止掉上一次的扫描，然后更新新的decode hanlder和ICodeScanCallBack
        if (scanHandler != null && this.isAlive()) {
            scanHandler.updateDecodeHandlerAndCallBack(decodeHandler, callBack);
        } else {
            this.start();
            // getLooper waits until the started thread has its looper ready, so the handler is
            // always bound to a running looper.
            scanHandler = new ScanHandler(this.getLooper(), decodeHandler, rotation, callBack);
        }
    }

    public ScanHandler getScanHandler() {
        return scanHandler;
    }
}
