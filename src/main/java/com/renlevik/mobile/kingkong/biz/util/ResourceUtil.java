/*
 * Static shortcuts that read strings, drawables and colors through the application instance. It
 * can also create an empty file with a random name in the context's external cache directory.
 */
package com.renlevik.mobile.kingkong.biz.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.JupiterBaseApplication;

import java.io.File;
import java.util.UUID;

/**
 * @brief Resource
 */

public class ResourceUtil {

    /**
     * 获取STRING
     */
    public static String getString(int id) {
        return JupiterBaseApplication.getInstance().getResources().getString(id);
    }

    /**
     * 获取Drawable
     */
    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(JupiterBaseApplication.getInstance().getApplicationContext(), drawableRes);
    }

    /**
     * 获取Color
     */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(JupiterBaseApplication.getInstance().getApplicationContext(), colorRes);
    }

    /**
     * 创建缓存
     */
    public static File createCacheFile(Context context) {
        // Returns null when any step throws, so callers must check the result.
        File file = null;
        try {
            // 创建文件缓存目录
            File fileDir;
            fileDir = context.getExternalCacheDir();
            //生成文件，输出结果
            file = new File(fileDir, generateFileName());
            // 再次防止重复，删除同名图...
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (Exception e) {
            Logger.error("ResourceUtil", "getNewFile");
            file = null;
        }
        return file;
    }

    private static String generateFileName() {
        // The name is the int hash of the current millis joined with a random UUID, plus a .jpg
        // suffix. A negative hash gives a leading minus sign.
        return String.valueOf((System.currentTimeMillis() + UUID.randomUUID().toString()).hashCode()) + ".jpg";
    }
}
