/*
 * Stores each cache entry as one binary file, written with DataOutputStream in the order the class
 * comment lists, under a name derived from the key. Before every write the directory's total size
 * is checked and the oldest files are deleted until there is room. put is synchronized, so two
 * writes never interleave in the directory.
 */
package com.renlaria.jupiter.mapi.cache;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

/**
 * 磁盘缓存: 每条缓存写入根目录下一个文件, 文件名由key生成. 总大小超过上限时删除最旧的文件.
 * <p/>
 * 文件格式: magic, key, etag, serverDate, lastModified, ttl, softTtl, 响应头个数及各个键值, 响应体.
 */
public class DiskBasedCache implements ResponseCache {

    private static final String TAG = "DiskBasedCache";

    private static final int DEFAULT_DISK_USAGE_BYTES = 5 * 1024 * 1024;

    private static final int CACHE_MAGIC = 0x20150306;

    private final File rootDirectory;

    private final int maxCacheSizeInBytes;

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        this.rootDirectory = rootDirectory;
        this.maxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    public DiskBasedCache(File rootDirectory) {
        this(rootDirectory, DEFAULT_DISK_USAGE_BYTES);
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        // Entries without data are ignored, so no file is written without a body.
        if (entry == null || entry.data == null) {
            return;
        }
        if (!rootDirectory.exists() && !rootDirectory.mkdirs()) {
            Logger.error(TAG, "Unable to create cache dir " + rootDirectory.getAbsolutePath());
            return;
        }
        // Pruning runs before the file is opened, so room is made for the new data; the size of
        // the headers and fields is not counted.
        pruneIfNeeded(entry.data.length);
        File file = getFileForKey(key);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(CACHE_MAGIC);
            // writeUTF throws for a string over 65535 encoded bytes, which ends in the catch below
            // like any other write failure.
            out.writeUTF(key);
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            Map<String, String> headers = entry.responseHeaders;
            out.writeInt(headers == null ? 0 : headers.size());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    out.writeUTF(header.getKey() == null ? "" : header.getKey());
                    out.writeUTF(header.getValue() == null ? "" : header.getValue());
                }
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            Logger.error(TAG, "Failed to write cache for " + key, e);
            // The stream is closed and cleared before the delete, so the file is not held open
            // while it is deleted and finally does not close it twice.
            closeQuietly(out);
            out = null;
            if (!file.delete()) {
                Logger.error(TAG, "Could not clean up file " + file.getAbsolutePath());
            }
        } finally {
            closeQuietly(out);
        }
    }

    private void closeQuietly(DataOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 写入needed字节前, 若总大小会超过上限, 按修改时间从旧到新删除文件.
     */
    private void pruneIfNeeded(int needed) {
        File[] files = rootDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // With the default 5 MiB (5242880 bytes), 5000000 bytes used and 300000 needed, pruning
        // starts and deletes files until total plus needed is under 4718592, the 90% mark, which
        // leaves room for later writes.
        if (total + needed < maxCacheSizeInBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File l, File r) {
                return Long.compare(l.lastModified(), r.lastModified());
            }
        });
        for (File f : files) {
            long length = f.length();
            // A file that cannot be deleted is skipped, and its size still counts toward the
            // total.
            if (f.delete()) {
                total -= length;
            }
            if (total + needed < maxCacheSizeInBytes * 0.9f) {
                break;
            }
        }
    }

    /**
     * key前半与后半各自的hashCode拼成文件名
     */
    private File getFileForKey(String key) {
        // For key "abcd" the halves "ab" and "cd" hash to 3105 and 3169, giving the file name
        // "31053169"; a negative hash adds a minus sign to the name.
        int firstHalfLength = key.length() / 2;
        String localFilename = String.valueOf(key.substring(0, firstHalfLength).hashCode());
        localFilename += String.valueOf(key.substring(firstHalfLength).hashCode());
        return new File(rootDirectory, localFilename);
    }
}
