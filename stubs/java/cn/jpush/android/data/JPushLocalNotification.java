/*
 * Stand-in for JPush's JPushLocalNotification (cn.jpush.android.data), which cannot be had as a
 * library. Written from the app's callers only: the fields of a notification the app asks the
 * push SDK to show.
 */
package cn.jpush.android.data;

/**
 * Has no broadcast time, unlike the JPush class, so nothing can be scheduled.
 */
public class JPushLocalNotification {
    private String title;
    private String content;
    private String extras;
    private long notificationId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Extras as JSON text. */
    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }
}
