/*
 * Decompresses a gzip byte array fully into memory, reading the stream in 1 KB chunks into a
 * growing buffer.
 */
package com.renlaria.jupiter.toolbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * gzip解压缩相关
 */
public class GzipUtil {

    /**
     * 对数据进行gzip解压缩
     * 
     * @param data
     *            要解压缩的数据.
     * @return 解压缩后的数据.
     */
    public static byte[] decompress(byte[] data) {
        // Stays null if the data is not valid gzip or any read fails, so callers must check for
        // null rather than expect an exception.
        byte[] output = null;

        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(in);
            byte[] buf = new byte[1024]; // read buffer
            int len;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // read returns -1 only at the end of the decompressed data; a chunk may be shorter
            // than the buffer, so only len bytes are copied.
            while ((len = gzip.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, len);
            }
            output = baos.toByteArray();

            baos.flush();
            baos.close();
            gzip.close();
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return output;
    }
}
