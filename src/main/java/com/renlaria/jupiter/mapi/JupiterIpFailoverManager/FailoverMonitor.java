/*
 * Detects slow whitelisted requests and, when enough pile up, asks HostSwitcher to test hosts.
 * Each response is matched to its whitelist entry and copied into a sliding window with its
 * measured time and status. A copy counts as slow if it ran at least 2000 ms past its expected
 * duration. When the number of slow records reaches selectCount, the window is sent as an event
 * and cleared, and the host check then runs outside the lock.
 */
package com.renlaria.jupiter.mapi.JupiterIpFailoverManager;

import com.renlaria.jupiter.mapi.JupiterIpFailoverManager.model.UrlAndDuration;
import com.renlaria.jupiter.mapi.c.a.ListenerConnection;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.alibaba.fastjson.JSON;

import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.StatusLine;

public class FailoverMonitor implements ListenerConnection.Listener {

    private static FailoverMonitor instance = null;
    /**
     * Stays null until resetRecords sees a positive totalCount; onResponse ignores all responses
     * until then.
     */
    private LinkedBlockingDeque<UrlAndDuration> recentRecords = null;

    private FailoverMonitor() {

    }

    public static FailoverMonitor getInstance() {
        if (null == instance) {
            instance = new FailoverMonitor();
        }
        return instance;
    }

    @Override
    public void onResponse(long duration, String foundUrl, StatusLine statusLine) {
        if (recentRecords == null ||
                !IpAccessor.getInstance().isInWhiteList(foundUrl)) {
            return;
        }
        boolean triggered;
        // Recording and counting share one lock so another response cannot change the window
        // between them.
        synchronized (this) {
            recordDuration(duration,
                    IpAccessor.getInstance().getUrlAndDuration(foundUrl),
                    statusLine);
            triggered = checkAndTrigger();
        }
        if (triggered) {
            HostSwitcher.getInstance().checkAndSwitch();
        }
    }

    public void resetRecords() {
        if (IpAccessor.getInstance().getTotalCount() > 0) {
            recentRecords = new LinkedBlockingDeque<>(IpAccessor.getInstance().getTotalCount());
        }
    }

    private synchronized void recordDuration(long duration, UrlAndDuration source, StatusLine statusLine) {
        if (source == null) {
            return;
        }
        // The deque's capacity is totalCount, so the oldest record is dropped to make room for the
        // new one.
        if (recentRecords.size() == IpAccessor.getInstance().getTotalCount()) {
            recentRecords.removeFirst();
        }

        // Copies so the shared whitelist entry is not altered.
        UrlAndDuration model = source.cloneItSelf();
        model.actualDuration = duration;
        model.statusCode = statusLine.getStatusCode();
        recentRecords.addLast(model);
    }

    private synchronized boolean checkAndTrigger() {
        // Example: an expected 500 ms makes 2500 ms slow; with selectCount 5, the fifth slow
        // record in the window fires the trigger.
        boolean overInHalf = countSlowRequests() == IpAccessor.getInstance().getSelectCount();
        if (overInHalf) {
            reportFailover();
            recentRecords.clear();
        }
        return overInHalf;
    }

    private void reportFailover() {
        GAHelper.trackEvent("triggerfailover", new EventParams()
                .put("request", JSON.toJSONString(recentRecords)), ElementEventType.VIEW);
    }

    private int countSlowRequests() {
        int count = 0;
        for (UrlAndDuration model : recentRecords) {
            if (model.actualDuration >= getTimeoutMillis(model)) {
                count++;
            }
        }
        return count;
    }

    // expected duration plus a fixed 2000 ms tolerance
    private long getTimeoutMillis(UrlAndDuration model) {
        return model.duration + 2000L;
    }
}
