/*
 * Clears GAHelper's private static inited flag through reflection, then calls
 * JupiterBaseApplication's private initStatistics on the given Application, so statistics are set
 * up again for that Application.
 */
package com.renlevik.mobile.kingkong.services;

import android.app.Application;

import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.base.JupiterBaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * GAHelper.init runs once per process, but Robolectric makes a new Application (with new files) for
 * every test in the same JVM: this runs the app's own initStatistics again for the current
 * Application, as the start of a fresh process would.
 */
final class FreshStatistics {

    private FreshStatistics() {
    }

    static void restart(Application app) throws Exception {
        Field inited = GAHelper.class.getDeclaredField("inited");
        inited.setAccessible(true);
        ((AtomicBoolean) inited.get(null)).set(false);
        Method init = JupiterBaseApplication.class.getDeclaredMethod("initStatistics");
        init.setAccessible(true);
        // app must be a JupiterBaseApplication, or invoke throws IllegalArgumentException.
        init.invoke(app);
    }
}
