/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api), which cannot be had as a library.
 * Written from the app's callers only. There is no push server behind it: it only delivers what
 * is handed to it.
 *
 * - init: on the first run creates a registration id, keeps it in prefs and broadcasts
 *   ACTION_REGISTRATION_ID with it (on the main looper, after init returns);
 *   getRegistrationID returns it once registered ("" before).
 * - addLocalNotification: posts a real Android notification; tapping it broadcasts
 *   ACTION_NOTIFICATION_OPENED with the notification's title, content, id and extras.
 * - deliverMessage (for tests and the start runner): broadcasts a message the way the SDK
 *   would, a passthrough (custom) message as ACTION_MESSAGE_RECEIVED, a notification as
 *   ACTION_NOTIFICATION_RECEIVED after posting it.
 * Broadcasts are bound to the app's package and carry no category.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_ALIAS_RESULT = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";

    static final String PREFS = "jpush_standin";
    static final String KEY_REGISTRATION_ID = "registration_id";
    static final String CHANNEL_ID = "jpush_local";

    private JPushInterface() {
    }

    public static void init(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(prefs.getString(KEY_REGISTRATION_ID, ""))) {
            // Registration completes later, as with a server round trip: the id is stored and
            // broadcast on the main looper, so getRegistrationID right after the first init is "".
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(prefs.getString(KEY_REGISTRATION_ID, ""))) {
                        // An earlier init of this run has registered already.
                        return;
                    }
                    // The id is 18 hex characters cut from a random UUID and made on the device,
                    // whereas in the JPush SDK the registration id is issued by its server.
                    String id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
                    prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
                    Intent intent = newIntent(app, ACTION_REGISTRATION_ID);
                    intent.putExtra(EXTRA_REGISTRATION_ID, id);
                    app.sendBroadcast(intent);
                }
            });
        }
    }

    /** The registration id once registered, "" before. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * Shows the notification at once, whereas the JPush SDK shows a local notification at the
     * broadcast time set on it; the notification id, as text, is also passed as the message id.
     */
    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        post(context, notification.getNotificationId(), notification.getTitle(), notification.getContent(),
                notification.getExtras(), String.valueOf(notification.getNotificationId()));
    }

    /**
     * Hands a message to the stand-in as if the push server had sent it.
     */
    public static void deliverMessage(Context context, boolean passthrough, String msgId, String title,
                                      String content, String extrasJson) {
        int notificationId = msgId == null ? 0 : msgId.hashCode() & 0x7fffffff;
        if (!passthrough) {
            post(context, notificationId, title, content, extrasJson, msgId);
        }
        Intent intent = newIntent(context, passthrough ? ACTION_MESSAGE_RECEIVED : ACTION_NOTIFICATION_RECEIVED);
        fill(intent, notificationId, title, content, extrasJson, msgId);
        context.sendBroadcast(intent);
    }

    private static void post(Context context, long notificationId, String title, String content,
                             String extrasJson, String msgId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent opened = newIntent(context, ACTION_NOTIFICATION_OPENED);
        fill(opened, (int) notificationId, title, content, extrasJson, msgId);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent tap = PendingIntent.getBroadcast(context, (int) notificationId, opened, flags);
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.sym_def_app_icon;
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify((int) notificationId, builder.build());
    }

    private static void fill(Intent intent, int notificationId, String title, String content, String extrasJson,
                             String msgId) {
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(EXTRA_ALERT, content);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_MSG_ID, msgId == null ? "" : msgId);
        intent.putExtra(EXTRA_EXTRA, extrasJson == null ? "{}" : extrasJson);
    }

    private static Intent newIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
