/*
 * Decodes one preview frame per scan call with a single MultiFormatReader that every call on the
 * instance shares. Its hints are fixed at construction: every app format with a ZXing counterpart,
 * try-harder, and the configured character set. scan validates the frame, rotates the Y plane when
 * the configuration asks for it, and tries the decode rect before the whole image. It records the
 * time spent in each stage on the ScanResult. toZXing and fromZXing translate formats both ways,
 * and EncodingHandler uses toZXing too.
 */
package com.renlaria.jupiter.codescan.natives;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renlaria.jupiter.codescan.DecodeConfiguration;
import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.camera.CameraManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decoder of preview frames. There is no native library: the frame's luminance (the Y plane of the
 * NV21 bytes) is decoded with ZXing core. In portrait (DecodeConfiguration.needRotate) the frame
 * is turned upright first, so the decode rect and 1D codes line up with what the user sees. The
 * decode rect is tried first, then the whole frame.
 */
public class CZXing {
    private final DecodeConfiguration decodeConfiguration;
    private final MultiFormatReader reader = new MultiFormatReader();

    public CZXing(DecodeConfiguration decodeConfiguration) {
        this.decodeConfiguration = decodeConfiguration;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<>();
        // NONE and any other unmapped format is left out, so the reader only searches for formats
        // that can be reported back.
        for (ScanResult.BarcodeFormat format : ScanResult.BarcodeFormat.values()) {
            BarcodeFormat zxingFormat = toZXing(format);
            if (zxingFormat != null) {
                formats.add(zxingFormat);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (decodeConfiguration != null && decodeConfiguration.getCharacterSet() != null) {
            hints.put(DecodeHintType.CHARACTER_SET, decodeConfiguration.getCharacterSet());
        }
        reader.setHints(hints);
    }

    /**
     * Nothing is held outside the Java heap, so there is nothing to release.
     */
    public static void nativeRelease() {
    }

    /**
     * Returns the decoded code (valid) or, when none is found, a result with format NONE and the
     * reason.
     */
    public ScanResult scan(byte[] data, int width, int height) {
        ScanResult scanResult = new ScanResult();
        scanResult.setFormat(ScanResult.BarcodeFormat.NONE.getCode());
        // Only the first width * height bytes, the Y plane, are read. A 1920x1080 frame needs at
        // least 2,073,600 bytes, although the full NV21 buffer holds 3,110,400.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            scanResult.setReason("invalid frame");
            return scanResult;
        }
        long start = System.currentTimeMillis();
        byte[] luminance = data;
        int imageWidth = width;
        int imageHeight = height;
        // A missing configuration counts as needing rotation. The image then swaps sides, so
        // 1920x1080 becomes 1080x1920, and the decode rect is taken in those rotated coordinates.
        if (decodeConfiguration == null || decodeConfiguration.needRotate()) {
            luminance = rotateClockwise(data, width, height);
            imageWidth = height;
            imageHeight = width;
        }
        long transfer = System.currentTimeMillis();
        // This stage covers only the rotation, and is near zero when no rotation happens.
        scanResult.setDataTransferTime(transfer - start);

        Rect rect = decodeRect();
        Result result = null;
        if (rect != null) {
            // The rect is copied because intersect changes its receiver, and the rect may be the
            // one CameraManager holds. A rect wholly outside the image skips straight to the
            // full-frame attempt.
            Rect crop = new Rect(rect);
            if (crop.intersect(0, 0, imageWidth, imageHeight) && crop.width() > 0 && crop.height() > 0) {
                result = decode(luminance, imageWidth, imageHeight, crop);
            }
        }
        long cropped = System.currentTimeMillis();
        scanResult.setCropTime(cropped - transfer);
        // decodeTime includes this full-frame attempt, which runs only when the crop found
        // nothing.
        if (result == null) {
            result = decode(luminance, imageWidth, imageHeight, new Rect(0, 0, imageWidth, imageHeight));
        }
        scanResult.setDecodeTime(System.currentTimeMillis() - cropped);

        if (result == null) {
            scanResult.setReason("not found");
            return scanResult;
        }
        // The reader only looks for mapped formats, so the NONE fallback covers only a format that
        // fromZXing cannot map back.
        ScanResult.BarcodeFormat format = fromZXing(result.getBarcodeFormat());
        scanResult.setText(result.getText());
        scanResult.setFormat(format == null ? ScanResult.BarcodeFormat.NONE.getCode() : format.getCode());
        return scanResult;
    }

    /**
     * CameraManager's rect wins over the configuration's frame. A configuration that throws, or
     * none at all, leaves no rect, and scan then decodes the whole image only.
     */
    private Rect decodeRect() {
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null && cameraManager.getDecodeRect() != null) {
            return cameraManager.getDecodeRect();
        }
        try {
            return decodeConfiguration == null ? null : decodeConfiguration.getDecodeFrame();
        } catch (RuntimeException e) {
            // The frame needs the camera and screen sizes; without them the whole frame is used.
            return null;
        }
    }

    /**
     * The crop must lie inside the image, or the luminance source throws IllegalArgumentException,
     * which counts as not found. reset in finally clears the shared reader before the next
     * attempt.
     */
    private Result decode(byte[] luminance, int width, int height, Rect crop) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                    crop.left, crop.top, crop.width(), crop.height(), false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Pixel (x, y) moves to row x, column height - 1 - y of an image height pixels wide. With
     * width 4 and height 2, source (0,0) lands at index 1, the top-right, and (0,1) at index 0.
     */
    private static byte[] rotateClockwise(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }

    /**
     * A null format throws from the switch, which is why EncodingHandler checks for null first.
     * Formats not listed, NONE among them, map to null.
     */
    public static BarcodeFormat toZXing(ScanResult.BarcodeFormat format) {
        switch (format) {
            case QR_CODE:
                return BarcodeFormat.QR_CODE;
            case EAN_8:
                return BarcodeFormat.EAN_8;
            case EAN_13:
                return BarcodeFormat.EAN_13;
            case CODE_128:
                return BarcodeFormat.CODE_128;
            case CODE_93:
                return BarcodeFormat.CODE_93;
            case CODE_39:
                return BarcodeFormat.CODE_39;
            case UPC_E:
                return BarcodeFormat.UPC_E;
            case UPC_A:
                return BarcodeFormat.UPC_A;
            case UPC_EAN_EXTENSION:
                return BarcodeFormat.UPC_EAN_EXTENSION;
            default:
                return null;
        }
    }

    /**
     * A linear search over the app formats for the first one whose mapping equals format; null
     * when none does.
     */
    static ScanResult.BarcodeFormat fromZXing(BarcodeFormat format) {
        for (ScanResult.BarcodeFormat candidate : ScanResult.BarcodeFormat.values()) {
            if (toZXing(candidate) == format) {
                return candidate;
            }
        }
        return null;
    }
}
