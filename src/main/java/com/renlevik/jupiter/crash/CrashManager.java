/*
 * Lazily created singleton that wires crash reporting at startup. init installs CrashHandler as
 * the default uncaught handler and configures CrashReport with the debug or the release key,
 * chosen by the app's debuggable flag. It also forwards Logger error calls that carry a Throwable
 * to CrashReport. Each call to init repeats the installation and registers another listener.
 */
package com.renlevik.jupiter.crash;

import android.content.Context;
import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.c.EmptyLogger;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashManager {

    private static CrashManager instance;

    private Context appContext;

    public static CrashManager getInstance() {
        if (instance == null) {
            instance = new CrashManager();
        }
        return instance;
    }

    private CrashManager() {
    }

    public void init(Context context, String debugKey, String releaseKey, String appChannel) {
        appContext = context.getApplicationContext();
        // A null application context aborts setup before any handler is installed.
        if (appContext == null) {
            Logger.error("CrashManager", "context must not be null");
            return;
        }
        // The CrashHandler is built before this call replaces the default, so it captures the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext));
        if (!AppInfo.isDebuggable(appContext)) {
            CrashReport.initCrashReport(appContext, releaseKey, AppInfo.isDebuggable(appContext));
        } else {
            CrashReport.initCrashReport(appContext, debugKey, AppInfo.isDebuggable(appContext));
        }

        CrashReport.setIsDevelopmentDevice(appContext, AppInfo.isDebuggable(appContext));
        CrashReport.setAppVersion(appContext, String.valueOf(AppInfo.getVersionCode(appContext)));

        // Only the two error overloads that carry a Throwable are overridden; each posts t as a
        // caught exception.
        Logger.addListener(new EmptyLogger() {

            @Override
            public void error(String tag, String msg, Throwable t) {
                CrashReport.postCatchedException(t);
            }

            @Override
            public void error(String tag, Throwable t) {
                CrashReport.postCatchedException(t);
            }
        });

        // An empty or null channel leaves CrashReport's channel unset.
        if (!TextUtils.isEmpty(appChannel)) {
            CrashReport.setAppChannel(appContext, appChannel);
        }
    }
}
