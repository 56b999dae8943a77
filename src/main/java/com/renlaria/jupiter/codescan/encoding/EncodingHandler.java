/*
 * Turns text into a black-on-white barcode bitmap. The app format is mapped to a ZXing format
 * through CZXing.toZXing. MultiFormatWriter builds a bit matrix at the requested size with UTF-8
 * content, and each module becomes one ARGB pixel.
 */
package com.renlaria.jupiter.codescan.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.natives.CZXing;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws codes as bitmaps (black on white) with ZXing core. Returns null when the content cannot be
 * encoded in the format or is empty.
 */
public final class EncodingHandler {

    private EncodingHandler() {
    }

    public static Bitmap createQRCode(String content, int width, int height) {
        return createCode(content, ScanResult.BarcodeFormat.QR_CODE, width, height);
    }

    public static Bitmap createCode(String content, ScanResult.BarcodeFormat format, int width, int height) {
        BarcodeFormat zxingFormat = toZXing(format);
        // NONE and any other format without a ZXing counterpart are rejected here, as are empty
        // content and non-positive sizes.
        if (content == null || content.length() == 0 || zxingFormat == null || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // QR codes get a one-module quiet zone and medium error correction; other formats get no
        // margin.
        hints.put(EncodeHintType.MARGIN, zxingFormat == BarcodeFormat.QR_CODE ? 1 : 0);
        if (zxingFormat == BarcodeFormat.QR_CODE) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, zxingFormat, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The bitmap takes the matrix's size, which may be larger than requested when the code
        // needs more modules than the width or height allows.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                // Pixels are row-major, so row y starts at y * matrixWidth.
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    private static BarcodeFormat toZXing(ScanResult.BarcodeFormat format) {
        return format == null ? null : CZXing.toZXing(format);
    }
}
