/*
 * Runs one camera scan session on its looper, one message at a time. Starting opens the camera,
 * starts the preview and asks for a preview frame to go to the decode handler. A failed decode or
 * a restart asks for another frame. The public methods only post messages, so all camera work runs
 * on the looper in the order posted. The state field gates the autofocus loop, which keeps going
 * only while the state is PREVIEW.
 */
package com.renlaria.jupiter.codescan.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.renlaria.jupiter.codescan.R;
import com.renlaria.jupiter.codescan.decoding.DecodeHandler;
import com.renlaria.jupiter.codescan.interfaces.ICodeScanCallBack;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.IOException;

public class ScanHandler extends Handler {
    private static final String TAG = ScanHandler.class.getSimpleName();
    /**
     * Starts as IDLE, becomes PREVIEW once a frame has been requested, and becomes QUIT on stop or
     * quit, which ends the autofocus loop.
     */
    private State state;
    private DecodeHandler decodeHandler;
    private int rotation = Integer.MIN_VALUE;
    private ICodeScanCallBack codeScanCallBack;

    public ScanHandler(Looper looper, DecodeHandler decodeHandler, int rotation, ICodeScanCallBack callBack) {
        super(looper);
        state = State.IDLE;
        this.decodeHandler = decodeHandler;
        this.rotation = rotation;
        this.codeScanCallBack = callBack;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == R.id.camera_start) {
            try {
                // If opening fails the handler returns early, so the state stays IDLE and the
                // auto_focus message queued after this one does nothing.
                CameraManager.get().open((SurfaceHolder) message.obj);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            CameraManager.get().startPreview();
            CameraManager.get().rotate(rotation);
            // Moves the state to PREVIEW, which lets the auto_focus message that startScan queued
            // next start focusing.
            restartPreviewAndDecode();
        } else if (message.what == R.id.camera_stop) {
            CameraManager.get().stopPreview();
            CameraManager.get().close();
            state = State.QUIT;
        } else if (message.what == R.id.auto_focus) {
            // auto_focus comes both from startScan and back from the camera, because startFocus
            // hands this handler and this id to requestAutoFocus; checking the state here is what
            // stops that loop.
            if (state == State.PREVIEW) {
                startFocus();
            }
            Logger.debug(TAG, "requestAutoFous");
        } else if (message.what == R.id.restart_preview) {
            Logger.debug(TAG, "Got restart preview message");
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_failed) {
            // We're decoding as fast as possible, so when one decode fails, start another.
            restartScan();
        } else if (message.what == R.id.scan_quit) {
            // The looper stops after this message returns, so nothing queued later is handled.
            Looper.myLooper().quit();
            state = State.QUIT;
        }
    }

    public void startScan(SurfaceHolder holder) {
        Message.obtain(this, R.id.camera_start, holder).sendToTarget();
        // camera_start is queued first, so the camera is open and previewing before the first
        // focus request is handled.
        Message.obtain(this, R.id.auto_focus).sendToTarget();
    }

    public void stopScan() {
        // Setting the state before clearing the queue stops an auto_focus reply that arrives later
        // from focusing again.
        state = State.QUIT;
        // Drops queued start, focus and restart messages, so camera_stop is the next message
        // handled.
        removeCallbacksAndMessages(null);
        Message.obtain(this, R.id.camera_stop).sendToTarget();
    }

    public void restartScan() {
        Message.obtain(this, R.id.restart_preview).sendToTarget();
    }

    private void restartPreviewAndDecode() {
        state = State.PREVIEW;
        // DecodeHandler receives the frame as R.id.decode and, on failure, sends decode_failed
        // back here, which restarts this request.
        CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
    }

    private void startFocus() {
        try {
            // A failed focus request is only printed, and the viewfinder is still redrawn.
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (codeScanCallBack != null) {
            codeScanCallBack.drawViewfinder();
        }
    }

    public void updateDecodeHandlerAndCallBack(DecodeHandler handler, ICodeScanCallBack callBack) {
        // The old decode handler is told to stop its looper; later frame requests go to the new
        // one.
        if (decodeHandler != null) {
            decodeHandler.quit();
        }
        decodeHandler = handler;
        codeScanCallBack = callBack;
    }

    private enum State {
        IDLE,
        PREVIEW,
        QUIT
    }
}
