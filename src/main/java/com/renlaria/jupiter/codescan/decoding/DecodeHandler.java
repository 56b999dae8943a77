/*
 * Decodes camera preview frames on its looper. Each decode message carries the frame bytes, with
 * the width in arg1 and the height in arg2. cZXing scans the frame: a valid result is posted to
 * the callback on the main thread, and anything else sends decode_failed to the scan handler,
 * which requests the next frame. quit clears pending work and ends the looper, then releases the
 * native side. The file also holds a path that turns a frame into a bitmap, crops it, writes it to
 * the cache and uploads it, plus the NV21 to RGB helpers it uses.
 */
package com.renlaria.jupiter.codescan.decoding;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renlaria.jupiter.bee.Bee;
import com.renlaria.jupiter.bee.BeeHive;
import com.renlaria.jupiter.bee.BeeListener;
import com.renlaria.jupiter.codescan.DecodeConfiguration;
import com.renlaria.jupiter.codescan.R;
import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.camera.CameraManager;
import com.renlaria.jupiter.codescan.interfaces.ICodeScanCallBack;
import com.renlaria.jupiter.codescan.natives.CZXing;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.ImageUtil;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.File;

public class DecodeHandler extends Handler {
    private static final String TAG = DecodeHandler.class.getSimpleName();
    private DecodeConfiguration decodeConfiguration;
    private ICodeScanCallBack codeScanCallBack;
    private Handler scanHandler;
    private Handler mainHandler;
    private CZXing cZXing;
    /**
     * Fetched from the configuration on the first frame only and passed to CameraManager; every
     * later frame reuses it.
     */
    private Rect decodeRect;

    public DecodeHandler(Looper looper, ICodeScanCallBack callBack,
            DecodeConfiguration decodeConfiguration) {
        super(looper);
        mainHandler = new Handler(Looper.getMainLooper());
        this.decodeConfiguration = decodeConfiguration;
        this.codeScanCallBack = callBack;
        cZXing = new CZXing(decodeConfiguration);
        BeeHive.eatablishImageUploadBeeLine();
    }

    public void setScanHandler(Handler scanHandler) {
        this.scanHandler = scanHandler;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.decode_quit) {
            Looper.myLooper().quit();
            // quit only takes effect after this message returns, so the native release still runs.
            CZXing.nativeRelease();//释放掉底下的指针对象
        }
    }

    private void decode(byte[] data, int width, int height) {
        if (decodeRect == null) {
            // 获取扫描区域
            decodeRect = decodeConfiguration.getDecodeFrame();
            CameraManager.get().setDecodeRect(decodeRect);
        }
        long start = System.currentTimeMillis();
        ScanResult scanResult = cZXing.scan(data, width, height);
        if (scanResult != null && scanResult.isValid()) {
            deliverSuccessResult(scanResult);
        } else {
            // setScanHandler must have been called before a decode fails, because this message is
            // addressed to that handler.
            Message.obtain(scanHandler, R.id.decode_failed).sendToTarget();
        }
    }

    private void deliverSuccessResult(final ScanResult scanResult) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ICodeScanCallBack callBack = codeScanCallBack;
                // With a null callback the result is dropped, and no further frame is requested.
                if (callBack != null) {
                    callBack.handleDecodeResult(scanResult);
                }
            }
        });
    }

    public void quit() {
        // Pending decode messages are removed, so decode_quit is the next one handled.
        removeCallbacksAndMessages(null);
        Message.obtain(this, R.id.decode_quit).sendToTarget();
    }

    private static final String UPLOAD_SERVER_BETA = "https://images-beta.example/tools/pictures/upload";
    private static final String UPLOAD_SERVER_PROD = "https://images.example/tools/pictures/upload";
    /**
     * Caps how many frames one handler writes and uploads; decodeTimes counts each call after the
     * first second.
     */
    private static final int MAX_UPLOAD_TIME = 20;

    private int decodeTimes = 0;

    private void saveDataToSdcardAndUpload(byte[] data, int srcWidth, int srcHeight,
            ScanResult result) {
        //在刚进入的一秒内，不做上传逻辑
        //上传扫描的图片内容
        if (System.currentTimeMillis() - decodeConfiguration.getStartTime() < 1000) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(
                    convertYUV420_NV21toRGB8888(data, srcWidth, srcHeight), srcWidth, srcHeight,
                    Bitmap.Config.ARGB_4444);
            Rect decodeRect = decodeConfiguration.getFramingRectInPreview();
            if (decodeRect != null) {
                // The preview rect is in rotated coordinates, so its axes are swapped for the
                // crop. For example, left 100, top 50, width 400 and height 300 give a crop at
                // x=50, y=100 that is 300 wide and 400 high.
                int width = decodeRect.height();
                int height = decodeRect.width();
                int top = decodeRect.top;
                int left = decodeRect.left;
                //裁剪后的，此时bitmap已经是旋转后的
                //裁剪top/left也发生变化
                bitmap = Bitmap.createBitmap(bitmap, top, left, width, height);
                //还原到0度
                bitmap = ImageUtil.rotateBitmap(bitmap, 90);
            }
            if (decodeTimes < MAX_UPLOAD_TIME) {
                File file = new File(AppConfig2.getAppContext().getExternalCacheDir(),
                        "codescansample");
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(file, createFileName(result));
                byte[] bytes = ImageUtil.compressToMaxSize(bitmap, 100);
                ImageUtil.writeBytes(bytes, file);
                // Debug builds post to the beta server and other builds to the production one.
                String uploadUrl = AppConfig2.isDebugMode() ?
                        UPLOAD_SERVER_BETA :
                        UPLOAD_SERVER_PROD;
                Bee bee = BeeHive.getBeeLine("beeline_imageupload").catchABee();
                bee.setFileUrl(file.getAbsolutePath());
                bee.setDestUrl(uploadUrl).setBeeListener(new BeeListener() {

                    @Override
                    public boolean flyPrepare(Bee bee) {
                        return true;
                    }

                    @Override
                    public void flyStart(Bee bee) {
                    }

                    @Override
                    public void flying(Bee bee, int progress, int speed) {
                    }

                    @Override
                    public void flyEnd(Bee bee) {
                        try {
                            File file = new File(bee.getFileUrl());
                            // The cached sample is deleted once the upload ends, so the cache
                            // folder does not grow with each upload.
                            file.delete();
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });
                bee.fly();
            }
            // Counted whether or not the cap was reached, so once 20 is passed no more files are
            // written.
            ++decodeTimes;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private String createFileName(ScanResult result) {
        String codeFormat = "";
        // The format is named only when the result has non-empty text; otherwise the name uses
        // "unknown".
        if (result != null && !TextUtils.isEmpty(result.getText())) {
            codeFormat = String.valueOf(result.getBarcodeFormat());
        }
        StringBuilder builder = new StringBuilder();
        // The name has the form Android_session_millis_format_appkey_token_pageview.jpeg, and each
        // empty part is replaced by a placeholder.
        return builder.append("Android_")
                .append(decodeConfiguration.getSessionId())
                .append("_")
                .append(String.valueOf(System.currentTimeMillis()))
                .append("_")
                .append(TextUtils.isEmpty(codeFormat) ? "unknown" : codeFormat)
                .append("_")
                .append(TextUtils.isEmpty(AppConfig2.getAppKey()) ? "unknown" : AppConfig2.getAppKey())
                .append("_")
                .append(TextUtils.isEmpty(AppConfig2.getUserToken()) ? "unkown" : AppConfig2.getUserToken())
                .append("_")
                .append(TextUtils.isEmpty(decodeConfiguration.getPageView()) ? "unknown" : decodeConfiguration.getPageView())
                .append(".")
                .append("jpeg")
                .toString();
    }

    /*
     * 把NV21(yyyyy*yyyy*uv*vu)转成RGB8888(8888 8888 8888 8888)
     * 对于NV系列的格式有：NV12(yyyy*yyyy*ydydydyd)和NV21
     * NV12为yyyyyyyy uvuv, NV21为yyyyyyyy vuvu
     */
    public static int[] convertYUV420_NV21toRGB8888(byte[] data, int width, int height) {
        // The data must hold size luma bytes followed by size/2 chroma bytes, and width and height
        // must be even.
        int size = width * height;
        int offset = size;
        int[] pixels = new int[size];
        int u, v, y1, y2, y3, y4;

        // i percent 2 == 0，表示计数到偶数，两个y公用一个uv，所以需要i += 2
        for (int i = 0, k = 0; i < size; i += 2, k += 2) {
            y1 = data[i] & 0xff;
            y2 = data[i + 1] & 0xff;
            y3 = data[width + i] & 0xff;
            y4 = data[width + i + 1] & 0xff;

            u = data[offset + k] & 0xff;
            v = data[offset + k + 1] & 0xff;
            u = u - 128;
            v = v - 128;

            pixels[i] = convertYUVtoRGB(y1, u, v);
            pixels[i + 1] = convertYUVtoRGB(y2, u, v);
            pixels[width + i] = convertYUVtoRGB(y3, u, v);
            pixels[width + i + 1] = convertYUVtoRGB(y4, u, v);

            // 每次处理两行，到达行尾时跳过已处理的下一行
            if (i != 0 && (i + 2) % width == 0) {
                i += width;
            }
        }

        return pixels;
    }

    private static int convertYUVtoRGB(int y, int u, int v) {
        int r, g, b;

        // Uses the usual YUV to RGB weights, with u and v already centred on zero by subtracting
        // 128.
        r = y + (int) (1.402f * v);
        g = y - (int) (0.344f * u + 0.714f * v);
        b = y + (int) (1.772f * u);

        // 数据过滤
        r = r > 255 ? 255 : r < 0 ? 0 : r;
        g = g > 255 ? 255 : g < 0 ? 0 : g;
        b = b > 255 ? 255 : b < 0 ? 0 : b;

        // Puts full alpha in the top byte, b in bits 16 to 23, g in bits 8 to 15 and r in the low
        // byte.
        return 0xff000000 | (b << 16) | (g << 8) | r;
    }
}
