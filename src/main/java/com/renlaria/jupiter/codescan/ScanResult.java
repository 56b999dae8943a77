/*
 * Holds the outcome of one decode: the barcode text, an integer format code, several stage timings
 * and a reason string, with a nested enum mapping format codes to barcode kinds. A result counts
 * as valid only when its text is non-empty and its format code is above zero, so a NONE format (0)
 * never passes.
 */
package com.renlaria.jupiter.codescan;

import android.text.TextUtils;

/**
 * 封装扫描相关的结果.
 *
 */
public class ScanResult {

    /**
     * Integer format code; getBarcodeFormat uses it directly as an index into
     * BarcodeFormat.values(), so it has to lie in 0..9.
     */
    private int format;

    private String text;

    private long binarizeTime;

    private long detectTime;

    private long dataTransferTime;

    private long cropTime;

    private long enhanceTime;

    private long decodeTime;

    private String reason;

    public boolean isValid() {
        return !TextUtils.isEmpty(text) && format > 0;
    }

    public long getBinarizeTime() {
        return binarizeTime;
    }

    public void setBinarizeTime(long binarizeTime) {
        this.binarizeTime = binarizeTime;
    }

    public long getDetectTime() {
        return detectTime;
    }

    public void setDetectTime(long detectTime) {
        this.detectTime = detectTime;
    }

    public long getDataTransferTime() {
        return dataTransferTime;
    }

    public void setDataTransferTime(long dataTransferTime) {
        this.dataTransferTime = dataTransferTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public BarcodeFormat getBarcodeFormat() {
        // This works because each constant's code equals its declaration position, e.g. 4 maps to
        // CODE_128; a code of 10 or a negative code throws ArrayIndexOutOfBoundsException.
        return BarcodeFormat.values()[format];
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCropTime() {
        return cropTime;
    }

    public void setCropTime(long cropTime) {
        this.cropTime = cropTime;
    }

    public long getEnhanceTime() {
        return enhanceTime;
    }

    public void setEnhanceTime(long enhanceTime) {
        this.enhanceTime = enhanceTime;
    }

    public long getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }

    public enum BarcodeFormat {
        NONE(0),
        QR_CODE(1),
        EAN_8(2),
        EAN_13(3),
        CODE_128(4),
        CODE_93(5),
        CODE_39(6),
        UPC_E(7),
        UPC_A(8),
        UPC_EAN_EXTENSION(9);

        private int code;

        BarcodeFormat(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            // Prints the numeric code rather than the name, so QR_CODE becomes "1".
            return String.valueOf(this.code);
        }
    }
}
