package com.renlevik.mobile.kingkong;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The README's start command (not a test): boots the app on Robolectric as Android would, with the
 * API stand-in running: KingKongApplication, then the launcher activity, following each screen the
 * app opens. For every screen reached it prints the view tree (class, id, text) and writes a PNG
 * under target/screens/. -Dstart.link=xbl://... is delivered as a VIEW intent after the home screen,
 * the way Android opens the app's links; -Dstart.seconds sets how long each screen is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Set<String> shown = new HashSet<>();
    private int screens;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long seconds = Long.getLong("start.seconds", 4);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("API stand-in on 127.0.0.1:" + StandIn.server().port());
        Activity current = open(launcher, seconds);
        current = follow(app, current, seconds);
        String link = System.getProperty("start.link");
        if (link != null && !link.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            view.setPackage(app.getPackageName());
            current = open(view, seconds);
            follow(app, current, seconds);
        }
    }

    /** Opens each activity the current one starts, until none is started. */
    private Activity follow(Application app, Activity current, long seconds) throws Exception {
        for (int i = 0; i < 10; i++) {
            Intent next = Screens.nextStarted();
            if (next == null) {
                break;
            }
            current = open(next, seconds);
        }
        return current;
    }

    private Activity open(Intent intent, long seconds) throws Exception {
        System.out.println("== " + intent);
        Activity activity = Screens.open(intent);
        if (activity == null) {
            System.out.println("   no screen for it");
            return null;
        }
        Screens.pass(seconds * 1000);
        dump(activity);
        return activity;
    }

    private void dump(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        tree(root, 0, out);
        System.out.print(out);
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   screen: " + png.getPath());
    }

    private static void tree(View view, int depth, StringBuilder out) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                // a generated id
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() == View.INVISIBLE) {
            out.append(" (invisible)");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
