package com.renlevik.mobile.kingkong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Opens the app's screens the way Android does (an xbl:// link or an intent resolved through the
 * manifest) and lets time pass while the app's network threads talk to the API stand-in.
 */
public final class Screens {

    private Screens() {
    }

    /** Opens the screen a link such as "xbl://web?url=..." names, as a VIEW intent. */
    public static Activity open(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    /** Creates, starts and resumes the activity the intent resolves to; null if none does. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return null;
            }
            name = info.activityInfo.name;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the given time pass on the main looper while background threads work. */
    public static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
