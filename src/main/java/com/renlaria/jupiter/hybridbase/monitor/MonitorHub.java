/*
 * Forwards monitoring reports to a single static MonitorCallback, in two shapes: a numeric record,
 * or a category/action/label triple. Each report calls init first and is passed on only while the
 * callback is non-null.
 */
package com.renlaria.jupiter.hybridbase.monitor;

public class MonitorHub {

    /**
     * Shared by both reportEvent overloads.
     */
    private static MonitorCallback callback;

    public static void reportEvent(long time, String action, int position,
                                   int count, int level, int value, int state, int print, long flow) {
        init();
        if (callback != null) {
            callback.onEvent(time, action, position, count, level, value, state, print, flow);
        }
    }

    public static void reportEvent(String eventCategory, String eventAction, String eventLabel) {
        init();
        if (callback != null) {
            callback.onEvent(eventCategory, eventAction, eventLabel);
        }
    }

    // The callback is never assigned here, so reports are dropped.
    private static void init() {
    }

    /**
     * Has one method per reportEvent overload; the arguments are passed through unchanged and in
     * the same order.
     */
    public interface MonitorCallback {
        public void onEvent(long time, String action, int position, int count, int level, int value, int state, int print, long flow);

        public void onEvent(String eventCategory, String eventAction, String eventLabel);
    }
}
