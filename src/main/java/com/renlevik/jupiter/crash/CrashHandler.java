/*
 * Records an uncaught exception before the process goes down, then hands control on. CrashManager
 * builds one instance and installs it as the default handler; the constructor has already captured
 * whatever handler was default before that, and DebugActivity later reads the record back by the
 * same preference keys. The recording runs inside a try, so a failure while recording still
 * reaches the finally block. That block delegates to the captured handler in the main process and
 * kills any other process outright.
 */
package com.renlevik.jupiter.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the last uncaught exception to the "renlevik_debug" preferences, where DebugActivity
 * reads it back. It also tracks the crash as an event, then passes it on or ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Application context, used in the finally block to compare the package name with the current
     * process name.
     */
    private Context appContext;
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Opened lazily on the first crash, from AppConfig2's context rather than appContext.
     */
    private SharedPreferences preferences;

    /**
     * The previous default handler is read here, so building the instance before installing it
     * keeps the chain; an instance built after its own installation would delegate to itself.
     */
    public CrashHandler(Context context) {
        appContext = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Matches this process's pid against the running-process list and returns that entry's name,
     * or "" when no entry has this pid.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            if (preferences == null) {
                preferences = AppConfig2.getAppContext().getSharedPreferences("renlevik_debug", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = preferences.edit();
            // Produces a 19-character local timestamp with one-second resolution.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
            editor.putString("crash_time", simpleDateFormat.format(new Date()));
            editor.putString("thread_id", "" + t.getId());
            editor.putString("thread_name", t.getName());

            // Stores the immediate cause instead of the wrapper when there is one, and only one
            // level deep. For example, a RuntimeException wrapping an IOException is stored under
            // the IOException's class, message and trace.
            Throwable th = null == e.getCause() ? e : e.getCause();
            editor.putString("class_name", th.getClass().getName());
            editor.putString("cause_message", th.getMessage());
            StringBuilder builder = new StringBuilder();
            // Writes one frame per line, each ending in a newline; an empty trace stores an empty
            // string.
            if (th.getStackTrace() != null && th.getStackTrace().length > 0) {
                for (StackTraceElement element : th.getStackTrace()) {
                    builder.append(element.toString()).append("\n");
                }
            }

            editor.putString("cause_stack_trace", builder.toString());
            // commit writes synchronously, so the record is on disk before event tracking and
            // before the process is handed off or killed.
            editor.commit();
            // The time is formatted again here, so it can trail the stored crash_time. app_state
            // is 1 when the app is in the foreground, else 0.
            GAHelper.trackEvent("android_crash_report", new EventParams()
                            .put("crash_time", simpleDateFormat.format(new Date()))
                            .put("class_name", th.getClass().getName())
                            .put("cause_message", th.getMessage())
                            .put("app_state", (AppInfo.isAppForeground() ? 1 : 0))
                    , ElementEventType.VIEW);
        } catch (Exception ex) {
            // A failure while recording is only logged; the finally block still runs.
            Logger.error("XBLExceptionHandler", ex.getMessage());
        } finally {
            String processName = getProcessName(appContext);
            // Only the main process, whose name equals the package name, goes to the previous
            // handler. Other processes are killed directly, and so is the case where no name was
            // found and the empty string fails the comparison.
            if (appContext.getPackageName().equals(processName)) {
                defaultHandler.uncaughtException(t, e);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
