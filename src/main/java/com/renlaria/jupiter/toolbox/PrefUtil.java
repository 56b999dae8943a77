/*
 * Reads and writes single string, int and long values in SharedPreferences in private mode. The
 * methods without the In suffix use the file named "renlevik", and the In variants take the file
 * name as their last argument. Each put commits synchronously, so the value has been written when
 * the call returns.
 */
package com.renlaria.jupiter.toolbox;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存数据到SharedPreferences的工具
 */
public class PrefUtil {
    // 获取指定xml文件中的内容
    public static String getString(Context ctx, String name) {
        SharedPreferences pref = ctx.getSharedPreferences("renlevik", Context.MODE_PRIVATE);

        // A missing key yields "", so callers cannot tell absence from a stored empty string.
        return pref.getString(name, "");
    }

    /**
     * Returns defVal only when the key is missing from the "renlevik" file.
     */
    public static int getInt(Context ctx, String name, int defVal) {
        SharedPreferences pref = ctx.getSharedPreferences("renlevik", Context.MODE_PRIVATE);

        return pref.getInt(name, defVal);
    }

    // 向指定xml文件中设置属性
    public static void putString(Context ctx, String name, String value) {
        SharedPreferences pref = ctx.getSharedPreferences("renlevik", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, value);
        // commit blocks the calling thread until the write finishes; its success flag is not
        // returned to the caller.
        editor.commit();
    }

    public static void putInt(Context ctx, String name, int value) {
        SharedPreferences pref = ctx.getSharedPreferences("renlevik", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    // 获取指定xml中的属性
    public static String getStringIn(Context ctx, String name, String sourceName) {
        // Reads from the file named by sourceName, so the same key in "renlevik" and in another
        // file holds separate values.
        SharedPreferences pref = ctx.getSharedPreferences(sourceName, Context.MODE_PRIVATE);

        return pref.getString(name, "");
    }

    public static int getIntIn(Context ctx, String name, int defVal, String sourceName) {
        SharedPreferences pref = ctx.getSharedPreferences(sourceName, Context.MODE_PRIVATE);

        // defVal is returned only when the key is absent from sourceName; a value stored under
        // another type makes getInt throw ClassCastException.
        return pref.getInt(name, defVal);
    }

    // 设置指定xml中的属性
    public static void putStringIn(Context ctx, String name, String value, String sourceName) {
        SharedPreferences pref = ctx.getSharedPreferences(sourceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public static void putIntIn(Context ctx, String name, int value, String sourceName) {
        SharedPreferences pref = ctx.getSharedPreferences(sourceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    // 设置指定xml中的属性
    public static void putLongIn(Context ctx, String name, long value, String sourceName) {
        SharedPreferences pref = ctx.getSharedPreferences(sourceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(name, value);
        // A value written here must be read back with getLongIn on the same sourceName and key;
        // reading it with getIntIn would throw.
        editor.commit();
    }

    public static long getLongIn(Context ctx, String name, long defVal, String sourceName) {
        SharedPreferences pref = ctx.getSharedPreferences(sourceName, Context.MODE_PRIVATE);
        return pref.getLong(name, defVal);
    }
}
