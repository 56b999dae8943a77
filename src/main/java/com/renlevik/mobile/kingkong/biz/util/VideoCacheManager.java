/*
 * Downloads videos into a video folder under the app's external cache and serves cached copies,
 * keyed by the MD5 of each URL. If the file for a key exists, loadVideo answers at once. Otherwise
 * it records a temp file and a weakly held callback under the key and starts a download. On
 * finish, the temp file is renamed to the key, the callback is told, files older than 30 days are
 * deleted and the key's entries are dropped. A second request for a key that is already
 * downloading is ignored, and its callback is never called.
 */
package com.renlevik.mobile.kingkong.biz.util;

import android.os.Environment;
import android.text.TextUtils;

import com.renlaria.jupiter.butterfly.Butterfly;
import com.renlaria.jupiter.butterfly.DownloadCallback;
import com.renlaria.jupiter.butterfly.DownloadFileDescriptor;
import com.renlaria.jupiter.butterfly.DownloadResponse;
import com.renlaria.jupiter.toolbox.crypto.DigestUtils;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.JupiterBaseApplication;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * des: 视频下载管理类
 */
public class VideoCacheManager {

    private static VideoCacheManager instance;

    /**
     * Maps the MD5 name to the temp file being downloaded; an entry here means a download is in
     * progress.
     */
    private Map<String, File> tasks;

    /**
     * Listeners are held weakly, so a pending download does not keep the caller alive; a listener
     * that has been collected is simply not called.
     */
    private Map<String, WeakReference<VideoCacheListener>> callbacks;

    private File cacheDir;

    public static VideoCacheManager getInstance() {
        if (instance == null) {
            instance = new VideoCacheManager();
        }
        return instance;
    }

    private VideoCacheManager() {
        tasks = new HashMap<>();
        callbacks = new HashMap<>();
        cacheDir = JupiterBaseApplication.getInstance().getExternalCacheDir();
        // Falls back to the Android/data/<package>/cache path on external storage when the
        // platform returns no external cache directory. A video subfolder is then used either way.
        if (cacheDir == null) {
            String cachePath = "Android" + File.separator + "data" + File.separator + JupiterBaseApplication.getInstance().getPackageName() + File.separator + "cache";
            cacheDir = new File(Environment.getExternalStorageDirectory(), cachePath);
        }
        cacheDir = new File(cacheDir, "video");
        if (!cacheDir.exists()) {
            if (cacheDir.mkdirs()) {
                Logger.info("VideoCacheManager", "create cache direction successful");
            } else {
                Logger.error("VideoCacheManager", "create cache direction failed");
            }
        }

    }

    /**
     * 加载视频
     */
    public void loadVideo(String url, VideoCacheListener callback) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // 存在相同的文件
                String filename = DigestUtils.md5OfString(url);
                File file = new File(cacheDir, filename);
                if (file.exists()) {
                    Logger.info("VideoCacheManager", "file is exists");
                    callback.onSuccessful(file);
                } else {
                    // While a download for this key is running, the new callback is not
                    // registered.
                    if (tasks.containsKey(filename)) {
                        Logger.info("VideoCacheManager", "task is exists");
                    } else {
                        startDownload(url, filename, callback);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    private void startDownload(String url, String filename, VideoCacheListener callback) {
        File file = createTempFile();
        tasks.put(filename, file);
        callbacks.put(filename, new WeakReference<>(callback));
        downloadFile(url, filename);
    }

    private File createTempFile() {
        // Deletes any file with the millis-based name, then createTempFile makes a unique file
        // using that name as prefix. On IOException, the millis-named file object is returned
        // without being created.
        File tempFile = new File(cacheDir, String.valueOf(System.currentTimeMillis()));
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            tempFile = File.createTempFile(tempFile.getName(), null, cacheDir);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("VideoCacheManager", e.getMessage());
        }
        return tempFile;
    }

    private void downloadFile(String url, final String filename) {
        // The downloader writes into the temp file's name inside the cache folder.
        DownloadFileDescriptor descriptor = new DownloadFileDescriptor(
                url,
                cacheDir.getAbsolutePath(),
                tasks.get(filename).getName(),
                "",
                true);
        Butterfly.downloadFile(JupiterBaseApplication.getInstance(), descriptor, new DownloadCallback() {

            @Override
            public void onStart(DownloadFileDescriptor descriptor) {
                Logger.info("VideoCacheManager", "start download video");
            }

            @Override
            public void onProgress(DownloadFileDescriptor descriptor, long current, long total) {

            }

            @Override
            public void onFinish(DownloadFileDescriptor descriptor) {
                File file = tasks.get(filename);
                File finishFile = new File(cacheDir, filename);
                // Renaming to the MD5 name makes later loadVideo calls find the cached file. If
                // the rename fails, the callback is not told at all.
                if (file.renameTo(finishFile)) {
                    Logger.info("VideoCacheManager", "task completed");
                    WeakReference<VideoCacheListener> wCallback = callbacks.get(filename);
                    VideoCacheListener callback = wCallback.get();
                    if (callback != null) {
                        callback.onSuccessful(finishFile);
                    }
                    file.delete();
                    File[] files = cacheDir.listFiles();
                    if (files != null && files.length > 0) {
                        // Thirty days in milliseconds is 2,592,000,000, which is above the int
                        // range, so the L suffix keeps the product in long arithmetic.
                        long timeline = 30 * 24 * 60 * 60 * 1000L;
                        for (File f : files) {
                            if (System.currentTimeMillis() - f.lastModified() > timeline) {
                                f.delete();
                            }
                        }
                    }
                } else {
                    Logger.error("VideoCacheManager", "rename file failed");
                }
                // Runs after success and failure alike, so the same URL can be requested again
                // later.
                removeTask(filename);
            }

            @Override
            public void onFail(DownloadFileDescriptor descriptor, DownloadResponse response) {
                WeakReference<VideoCacheListener> wCallback = callbacks.get(filename);
                VideoCacheListener callback = wCallback.get();
                if (callback != null) {
                    callback.onFail();
                }
                removeTask(filename);
            }
        });
    }

    private void removeTask(String filename) {
        tasks.remove(filename);
        callbacks.remove(filename);
    }

    public interface VideoCacheListener {
        void onSuccessful(File file);

        void onFail();
    }
}
