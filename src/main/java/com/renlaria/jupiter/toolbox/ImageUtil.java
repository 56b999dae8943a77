/*
 * Bitmap helpers for writing JPEGs and raw bytes to files, mirroring and rotating bitmaps, reading
 * a photo's EXIF rotation, decoding a file downsampled to a target size, and compressing to a JPEG
 * under a size limit. readExifRotation gives an angle that rotateBitmap or rotateBitmapByDegrees
 * can apply. decodeSampledBitmap relies on calculateInSampleSize to pick a power-of-two scale
 * before it decodes pixels.
 */
package com.renlaria.jupiter.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    /**
     * bitRate is passed to Bitmap.compress as the JPEG quality, 0 to 100, and any existing file is
     * overwritten.
     */
    public static void saveJpeg(Bitmap bm, File file, int bitRate) throws IOException {
        OutputStream outputStream = new FileOutputStream(file);
        bm.compress(Bitmap.CompressFormat.JPEG, bitRate, outputStream);
        outputStream.flush();
        outputStream.close();
    }

    // 将字节数组写入文件
    public static void writeBytes(byte[] bytes, File file) throws IOException {
        OutputStream output = new FileOutputStream(file);
        output.write(bytes, 0, bytes.length);
        output.flush();
        output.close();
    }

    /**
     * 左右翻转照片
     * @param bitmap 需要转换的Bitmap图片
     * @return 转换后的图片
     */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        if (bitmap == null)
            throw new RuntimeException("empty bitmap");
        Matrix m = new Matrix();
        // preScale(-1, 1) negates x, mirroring left to right; createBitmap applies the matrix and
        // yields a bitmap of the same w by h.
        m.preScale(-1, 1);

        // picture size
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
        if (flipped == null) {
            Logger.error("mirror error: ", "Bitmap.createBitmap() failed.");
            flipped = null;
            return flipped;
        }
        // 160 dpi (mdpi)
        flipped.setDensity(160);
        return flipped;
    }

    /**
     * 旋转照片
     * @param bitmap Bitmap图片
     * @param degrees 旋转的角度
     * @return 旋转的后的Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null)
            return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
        // createBitmap may hand back the same object when the matrix changes nothing, for example
        // at 0 degrees; the source is recycled only when a new bitmap came back, so callers must
        // not use the passed bitmap after a real rotation.
        if (!rotatedBitmap.equals(bitmap)){
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * Returns 0 when the file cannot be read or has no rotation tag; flip and transpose
     * orientations also fall to 0.
     */
    public static int readExifRotation(String sourcePath) {
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(sourcePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null)
            return digree;

        int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                digree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                digree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                digree = 270;
                break;
            default:
                break;
        }
        return digree;
    }

    /**
     * 旋转照片
     * @param bitmap Bitmap图片
     * @param rotate 旋转的角度
     * @return 旋转的后的Bitmap
     */
    public static Bitmap rotateBitmapByDegrees(Bitmap bitmap, int rotate) {
        Matrix m = new Matrix();
        m.postRotate(rotate);
        // filter=true smooths pixels at angles that are not right angles, unlike rotateBitmap; a
        // 90-degree turn swaps width and height in the result.
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        // Same recycling rule as rotateBitmap: the input is freed only when a distinct bitmap was
        // produced.
        if (bitmap != null && dstbmp != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return dstbmp;
    }

    /**
     * 从文件获取图片资源，
     * 避免OOM
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(pathName)) return null;
        // A non-positive target disables sampling and decodes at full size.
        if (reqWidth <= 0 || reqHeight <= 0) return BitmapFactory.decodeFile(pathName);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels; the second
        // pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * 将图片压缩为JPEG，并尽量使其大小不超过指定的限制
     *
     * @param bitmap    要压缩的图片
     * @param sizeLimit 大小限制（KB），不大于0时不限制
     * @return byte[]
     */
    public static byte[] compressToMaxSize(Bitmap bitmap, int sizeLimit) {
        if(bitmap == null)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 100; if sizeLimit is 0 or less, or this output already fits, it is
        // returned as is.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // 超出大小限制时才继续压缩
        if (sizeLimit > 0 && (baos.size() / 1024) > sizeLimit) {
            // 先以质量70压缩
            int rate = 70;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, rate, baos);

            if ((baos.size() / 1024) > sizeLimit) {
                // 按超出的比例估算压缩质量
                rate = (int) ((sizeLimit / (double) (baos.size() / 1024)) * rate);
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, rate, baos);
            }

            // 判断压缩后尺寸还比规定的大，就继续降低质量（质量不低于40，因此可能无法达到限制）
            while ((baos.size() / 1024) > sizeLimit + 10 && rate > 40) {
                rate -= 5;
                if (rate < 0)
                    rate = 0;
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, rate, baos);
            }
        }

        byte[] bytes = baos.toByteArray();
        return bytes;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 真实的图片宽、高
        final int height = options.outHeight;
        final int width = options.outWidth;
        Logger.info("ImageUtil", "height: " + height);
        Logger.info("ImageUtil", "width: " + width);

        int inSampleSize = 1;
        // Returns 1 when the image already fits within both targets.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // 在保证解析出的bitmap宽、高均大于等于目标的宽、高前提下，计算出最大的inSampleSize值
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
            // 上述方法以宽、高分别和目标值比较，选取最小的倍数
            // 以下方法以图片的像素值（宽*高）和目标值（宽*高）比较，选取最小的倍数
            long totalPixels = width * height / inSampleSize;
            long desiredPixels = reqWidth * reqHeight * 2;
            while (totalPixels > desiredPixels) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }
        return inSampleSize;
    }
}
