/*
 * Substitutes a default, or an empty string, for null; non-null values, including empty ones, pass
 * through.
 */
package com.renlaria.jupiter.toolbox;

/**
 * String Util
 */
public class StringUtil {

    public static String defaultIfNull(String str, String defaultValue) {
        return str == null ? defaultValue : str;
    }

    public static String emptyIfNull(String str) {
        return defaultIfNull(str, "");
    }

}
