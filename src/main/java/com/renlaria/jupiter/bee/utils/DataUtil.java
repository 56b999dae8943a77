/*
 * Byte helpers for uploads: gzip-compressing a string encoded as UTF-8, and draining an input
 * stream into a byte array; both return null rather than throwing when an I/O error occurs.
 */
package com.renlaria.jupiter.bee.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class DataUtil {

    public static byte[] gzipContent(String content) {
        byte[] result = null;
        // Null or empty text yields null, not an empty gzip stream.
        if (TextUtils.isEmpty(content)) {
            return result;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        try {
            byte[] origin = content.getBytes("UTF-8");
            byteArrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(origin);
            gzipOutputStream.flush();

            byteArrayOutputStream.close();
            // Closing the gzip stream writes its trailer, so the bytes are taken only after this;
            // closing the byte array stream first has no effect on it.
            gzipOutputStream.close();
            result = byteArrayOutputStream.toByteArray();
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (gzipOutputStream != null) {
                    gzipOutputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * The returned array is null only when reading fails; an already exhausted stream gives an
     * empty array.
     */
    public static byte[] getBytesByInputStream(InputStream inputStream) {
        byte[] result = null;
        BufferedInputStream in = new BufferedInputStream(inputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream out = new BufferedOutputStream(byteArrayOutputStream);
        int len = -1;

        byte[] buffer = new byte[1024];
        try {
            // Reads up to 1024 bytes at a time until read returns -1.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            result = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the buffered streams also closes the caller's input stream.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;
    }
}
