/*
 * Static logging facade that writes to Android's Log under a shared tag prefix and forwards the
 * same call, with the bare tag, to each registered LogListener. Each method first compares its
 * Android priority with level, so a message passes only when its priority is at or above that
 * threshold.
 */
package com.renlaria.jupiter.toolbox.c;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class Logger {

    /**
     * The default exceeds every Log priority, so nothing is logged until it is lowered; e.g. level
     * = Log.WARN (5) lets warn, wtf and error through but not info (4).
     */
    public static int level = Integer.MAX_VALUE;

    public static String tagPrefix = "#Jupiter#_";

    /**
     * Listeners are called in the order they were added; addListener keeps duplicates out.
     */
    private static List<LogListener> listeners = new LinkedList<>();

    public static void verbose(String tag, String msg) {
        if (Log.VERBOSE >= level) {
            Log.v(tagPrefix + tag, msg);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).verbose(tag, msg);
            }
        }
    }

    public static void debug(String tag, String msg) {
        if (Log.DEBUG >= level) {
            Log.d(tagPrefix + tag, msg);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).debug(tag, msg);
            }
        }
    }

    public static void info(String tag, String msg) {
        if (Log.INFO >= level) {
            Log.i(tagPrefix + tag, msg);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).info(tag, msg);
            }
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (Log.INFO >= level) {
            Log.i(tagPrefix + tag, msg, tr);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).info(tag, msg, tr);
            }
        }
    }

    public static void warn(String tag, String msg) {
        if (Log.WARN >= level) {
            Log.w(tagPrefix + tag, msg);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).warn(tag, msg);
            }
        }
    }

    public static void wtf(String tag, String msg) {
        // wtf is gated by the WARN priority rather than a level of its own.
        if (Log.WARN >= level) {
            Log.wtf(tagPrefix + tag, msg);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).wtf(tag, msg);
            }
        }
    }

    public static void error(String tag, String msg) {
        if (Log.ERROR >= level) {
            // String.valueOf turns a null msg into the text "null" before it reaches Log.e.
            Log.e(tagPrefix + tag, String.valueOf(msg));
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).error(tag, msg);
            }
        }
    }

    public static void error(String tag, Throwable tr) {
        if (Log.ERROR >= level) {
            // Only the throwable's message is written here, not its stack trace.
            Log.e(tagPrefix + tag, String.valueOf(tr.getMessage()));
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).error(tag, tr);
            }
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (Log.ERROR >= level) {
            Log.e(tagPrefix + tag, msg, tr);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).error(tag, msg, tr);
            }
        }
    }

    public static void setTagPrefix(String tagPrefix){
        Logger.tagPrefix = tagPrefix;
    }

    public static void addListener(LogListener listener) {
        // contains compares with equals, so adding the same listener twice registers it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
