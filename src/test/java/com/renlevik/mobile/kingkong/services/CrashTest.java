/*
 * Runs a real uncaught exception through the app's crash setup and checks both places it lands:
 * the renlevik_debug preferences and the debug screen's last-crash dialog.
 */
package com.renlevik.mobile.kingkong.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.renlevik.jupiter.debug.DebugActivity;
import com.renlevik.jupiter.debug.Resources;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.KingKongApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** An uncaught exception leaves the last-crash record, which the debug screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CrashTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uncaughtExceptionIsKeptAndShownOnTheDebugScreen() throws Exception {
        // Robolectric runs many app starts in one JVM and each start's handler wraps the one before
        // (an earlier start's Bugly handler ends the JVM). A process starts from the runtime's own
        // default handler: the app's crash setup is run again from there.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ((KingKongApplication) app).initCrashReport();

        Thread worker = new Thread(() -> {
            // The thrown exception wraps a cause, and the record is expected to name the cause's
            // class.
            throw new IllegalStateException("boom in the worker", new IllegalArgumentException("bad price"));
        }, "crash-worker");
        worker.start();
        // The default handler runs on the dying thread, so join returns only once the handler has
        // finished, or after 10 seconds.
        worker.join(10000);

        SharedPreferences record = app.getSharedPreferences("renlevik_debug", Context.MODE_PRIVATE);
        // The stored class is IllegalArgumentException, the cause, not the IllegalStateException
        // that was thrown.
        assertEquals(IllegalArgumentException.class.getName(), record.getString("class_name", ""));
        assertEquals("crash-worker", record.getString("thread_name", ""));

        Activity debug = Screens.open("xbl://debug");
        assertTrue(debug instanceof DebugActivity);
        debug.findViewById(Resources.IdRes.last_crash_btn).performClick();
        // Gives the dialog the button opens 200 ms to appear.
        Screens.pass(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog message must show the cause's message, the thread name and the exception
        // class.
        String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains("bad price"));
        assertTrue(shown, shown.contains("Thread Name: crash-worker"));
        assertTrue(shown, shown.contains("Exception: java.lang.IllegalArgumentException"));
    }
}
