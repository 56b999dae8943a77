/*
 * Collects analytics events and hands them to StatisticsCache. The static entry points (page
 * views, clicks, custom events, activity start and stop, monitor and error records) each build an
 * EventParams and pass it to the single instance's fillAndReport. fillAndReport adds the current
 * page context, session id, timestamp, page params and common params. Page name, request id, URL,
 * their refer values, the current PageRecord, the session and the active-activity count are shared
 * static state. init or initWithService must run first; before that the tracking calls return
 * without reporting.
 */
package com.renlaria.jupiter.statistics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.renlaria.jupiter.statistics.d.AppProvider;
import com.renlaria.jupiter.statistics.d.ExposureStrategy;
import com.renlaria.jupiter.statistics.d.GATrackable;
import com.renlaria.jupiter.statistics.cache.StatisticsCache;
import com.renlaria.jupiter.statistics.model.ErrorRecord;
import com.renlaria.jupiter.statistics.model.MonitorConfig;
import com.renlaria.jupiter.statistics.report.DefaultReportService;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class GAHelper {
    public static final String EVENT_PAGE_VIEW = "pageview";

    private static GAHelper instance;
    /**
     * These defaults are reported until the first trackPageView. Each page view moves the current
     * values into the refer* fields.
     */
    private static String reqId = "0";
    private static String pageName = "app";
    private static String referPageName = "app";
    private static String referReqId = "0";
    private static String url = "";
    private static String referUrl = "";

    /**
     * Holds the page that gets a quit event on the next page view or when the app leaves the
     * foreground; it is null before the first page view and after the last activity stops.
     */
    private static PageRecord currentPage = null;

    private static final String TAG = "GAHelper";
    private static AtomicBoolean inited = new AtomicBoolean(false);
    /**
     * Counts started minus stopped activities: a move from 0 to 1 marks the app opening, and a
     * move back to 0 marks it quitting.
     */
    private static int activeCount = 0;
    private static String pushId = "";
    private static String pushIdKey = "pushid";
    private static long appStartTime = 0;
    private static String sessionId = "";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so 30 minutes without any event.
     */
    private final long sessionTimeout = 30 * 60 * 1000;
    public static String channel = "";

    private AppProvider config;
    private StatisticsCache reporter;
    private ExposureStrategy reportService;

    /**
     * A value of 0 means no event has been reported yet, and then the timeout check is skipped.
     */
    private long lastActiveTime = 0;

    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        GAHelper.debug = debug;
    }

    public static void setChannel(String channel) {
        GAHelper.channel = channel;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static synchronized void init(Context context, AppProvider config) {
        // compareAndSet(false, false) never changes the flag; it returns true only while the flag
        // is false, so this line returns once initialisation has happened.
        if (!inited.compareAndSet(false, false)) {
            return;
        }
        initWithService(context, new DefaultReportService(context, config), config);
    }

    /**
     * The flag is set only after the instance exists. Because of that order, the launch event
     * below passes the init check and finds a non-null instance. If the constructor throws, the
     * flag stays false and init can be retried.
     */
    public static synchronized void initWithService(Context context, ExposureStrategy reportService, AppProvider config) {
        if (!inited.compareAndSet(false, false)) {
            return;
        }
        instance = new GAHelper(context.getApplicationContext(), reportService, config);
        inited.set(true);
        // report app launch
        GAHelper.trackEvent("lifecycle_app_launch", EventParams.create().put("event_id", "launch"), ElementEventType.VIEW);
    }


    private GAHelper(Context context, ExposureStrategy reportService, AppProvider config) {
        this.reportService = reportService;
        if (reportService == null) {
            throw new IllegalArgumentException("IReportService must not be null.");
        }
        this.config = config;
        reporter = new StatisticsCache(context, reportService, config);
    }


    public static void trackPageView(String reqId, String pageName, String url, EventParams params) {
        trackPageView(reqId, pageName, url, params, null);
    }

    public static void trackPageView(String reqId, String pageName, String url, EventParams params, EventParams pageParams) {
        // Before init this returns silently, and the same check guards the other tracking methods.
        if (inited.compareAndSet(false, false)) {
            return;
        }

        // The previous page's quit event is reported before the statics shift, so it carries that
        // page's own names and ids. The first page view only creates the record.
        if (currentPage != null) {
            reportPageQuit(currentPage);
        } else {
            currentPage = new PageRecord();
        }

        // Example: after a view of "home" then "detail", referPageName is "home" and pageName is
        // "detail".
        referPageName = GAHelper.pageName;
        GAHelper.pageName = stripScheme(pageName);
        referReqId = GAHelper.reqId;
        GAHelper.reqId = reqId;
        referUrl = GAHelper.url;
        GAHelper.url = url;

        currentPage.pageName = GAHelper.pageName;
        currentPage.referPageName = GAHelper.referPageName;
        currentPage.reqId = GAHelper.reqId;
        currentPage.referReqId = GAHelper.referReqId;
        currentPage.url = GAHelper.url;
        currentPage.referUrl = GAHelper.referUrl;
        currentPage.startTime = System.currentTimeMillis();
        // While this page is current, these params are merged into every event (see
        // fillAndReport).
        currentPage.params = pageParams;

        EventParams ep = new EventParams();
        if (params != null) {
            ep.putAll(params);
        }
        // Set after the caller's params, so they override any element_id or event_type the caller
        // passed.
        ep.put("element_id", EVENT_PAGE_VIEW).put("event_type", ElementEventType.VIEW);

        instance.fillAndReport(ep);
    }

    public static void onActivityStarted(Activity act) {
        if (inited.compareAndSet(false, false)) {
            return;
        }

        parsePushId(act);

        // record app start time.
        if (activeCount++ == 0) {
            appStartTime = System.currentTimeMillis();
            generateSessionId();
            EventParams params = new EventParams().put("element_id", "lifecycle_app_open").
                    put("event_type", ElementEventType.VIEW);
            instance.fillAndReport(params);
        }
    }

    public static void onActivityStopped(Activity act) {
        if (inited.compareAndSet(false, false)) {
            return;
        }
        // currentPage is cleared so that the next page view does not report a second quit for the
        // same page.
        if (--activeCount == 0) {
            reportPageQuit(currentPage);
            currentPage = null;

            long duration = System.currentTimeMillis() - appStartTime;
            EventParams params = new EventParams().put("element_id", "lifecycle_app_quit")
                    .put("duration", duration).put("event_type", ElementEventType.VIEW);
            instance.fillAndReport(params);
        }
    }

    /**
     * A null record, such as when the app stops before any page view, reports nothing.
     */
    private static void reportPageQuit(PageRecord record) {
        if (record == null) {
            return;
        }
        long duration = System.currentTimeMillis() - record.startTime;
        // The page fields are set explicitly because fillAndReport fills only empty ones. This
        // keeps the quit event's values from being replaced by those of the page now current.
        EventParams params = new EventParams().put("element_id", "lifecycle_page_quit")
                .put("page_name", record.pageName).put("refer_page_name", record.referPageName)
                .put("req_id", record.reqId).put("refer_req_id", record.referReqId)
                .put("url", record.url).put("refer_url", record.referUrl)
                .put("duration", duration).put("event_type", ElementEventType.VIEW);

        instance.fillAndReport(params);
    }

    /**
     * A new session starts only for a deep link with lch=push whose non-empty pushid differs from
     * the last one seen. Opening the same push link again keeps the session.
     */
    private static void parsePushId(Activity act) {
        Uri uri = act.getIntent().getData();
        if (uri == null) {
            return;
        }

        String channel = uri.getQueryParameter("lch");
        if (!TextUtils.isEmpty(channel) && channel.equals("push")) {
            String mPushId = uri.getQueryParameter(pushIdKey);
            if (!TextUtils.isEmpty(mPushId) && !mPushId.equals(pushId)) {
                pushId = mPushId;
                generateSessionId();
            }
        }
    }

    private static void generateSessionId() {
        sessionId = UUID.randomUUID().toString();
    }

    public static void trackClick(View view, ElementEventType eventType) {
        trackClick(view, Integer.MAX_VALUE, eventType);
    }

    /**
     * Nothing is reported for a null view or one that is not GATrackable; in debug mode a
     * non-GATrackable view throws instead.
     */
    public static void trackClick(View view, int index, ElementEventType eventType) {
        if (inited.compareAndSet(false, false)) {
            return;
        }
        // Works on a copy of the view's extra params, so the index and ids added below do not
        // change the view's own params.
        EventParams params = instance.getGAParams(view);
        if (params != null) {
            String elementId = GAHelper.getElementId(view);
            // An index already in the view's params wins, and the argument only fills a missing
            // one.
            if (params.get("index") == null) {
                params.put("index", index);
            }
            params.put("element_id", elementId).put("event_type", eventType.getValue());
            instance.fillAndReport(params);
        }
    }

    public static void trackEvent(String eventId, ElementEventType eventType) {
        trackEvent(eventId, Integer.MAX_VALUE, eventType);
    }

    public static void trackEvent(String eventId, int index, ElementEventType eventType) {
        trackEvent(eventId, index, null, eventType);
    }

    /**
     * With params and no index, Integer.MIN_VALUE is used, while the id-only overloads use
     * Integer.MAX_VALUE.
     */
    public static void trackEvent(String eventId, EventParams params, ElementEventType eventType) {
        trackEvent(eventId, Integer.MIN_VALUE, params, eventType);
    }

    public static void trackEvent(String eventId, int index, EventParams ps, ElementEventType eventType) {
        if (inited.compareAndSet(false, false)) {
            return;
        }
        EventParams params = new EventParams();
        if (ps != null) {
            params.putAll(ps);
        }
        // Values in the caller's params take precedence over the index, eventId and eventType
        // arguments. A null eventType is stored as "null".
        if (!params.contains("index")) {
            params.put("index", index);
        }
        if (!params.contains("element_id")) {
            params.put("element_id", eventId);
        }
        if (!params.contains("event_type")) {
            params.put("event_type", eventType);
        }
        instance.fillAndReport(params);
    }

    /**
     * Synchronized on the instance, so session checks and lastActiveTime updates from different
     * threads do not interleave. The params are copied into a fresh map so the caller's
     * EventParams is never changed.
     */
    private synchronized void fillAndReport(EventParams ps) {
        Map<String, String> params = new HashMap<>();
        params.putAll(ps.getParams());
        // Only empty values are filled, so explicit values such as those in a page-quit event are
        // kept.
        if (TextUtils.isEmpty(params.get("page_name"))) {
            params.put("page_name", pageName);
        }
        if (TextUtils.isEmpty(params.get("refer_page_name"))) {
            params.put("refer_page_name", referPageName);
        }
        if (TextUtils.isEmpty(params.get("req_id"))) {
            params.put("req_id", reqId);
        }
        if (TextUtils.isEmpty(params.get("refer_req_id"))) {
            params.put("refer_req_id", referReqId);
        }
        if (TextUtils.isEmpty(params.get("url"))) {
            params.put("url", url);
        }
        if (TextUtils.isEmpty(params.get("refer_url"))) {
            params.put("refer_url", referUrl);
        }

        // check session
        if ((lastActiveTime != 0 && (System.currentTimeMillis() - lastActiveTime) > sessionTimeout)
                || TextUtils.isEmpty(sessionId)) {
            generateSessionId();
        }
        lastActiveTime = System.currentTimeMillis();

        params.put("session_id", sessionId);
        params.put("tm", String.valueOf(System.currentTimeMillis()));

        // Merge order decides precedence: page params overwrite the event's keys, and common
        // params, merged last, overwrite everything, including session_id and tm.
        if (currentPage != null && currentPage.params != null) {
            params.putAll(currentPage.params.getParams());
        }

        if (config.getCommonParams() != null) {
            params.putAll(config.getCommonParams().getParams());
        }


        if (reportService != null) {
            reporter.enqueue(params);
        }
    }

    /**
     * In debug config a non-GATrackable view throws here, so trackClick never reaches the null
     * check.
     */
    private EventParams getGAParams(View view) {
        if (view != null) {
            if (view instanceof GATrackable) {
                return ((GATrackable) view).getGAExtraParams().copy();
            } else if (config.isDebug()) {
                throw new IllegalArgumentException("The ga view must implemet interface IGAViewDotter.");
            }
        }
        return null;
    }

    /**
     * Uses the GATrackable id and otherwise falls back to the resource entry name after the last
     * "/": "pkg:id/btn_buy" gives "btn_buy". A view without a resolvable id makes getResourceName
     * throw, which is logged, and the result is "".
     */
    public static String getElementId(View view) {
        if (view == null) {
            return "";
        }

        String elementId = "";
        if (view instanceof GATrackable) {
            elementId = ((GATrackable) view).getElementId();
        }
        if (TextUtils.isEmpty(elementId)) {
            try {
                String name = view.getResources().getResourceName(view.getId());
                elementId = name.substring(name.lastIndexOf("/") + 1);
            } catch (Exception e) {
                Logger.debug(TAG, "get elementId failed, no view.getId()");
            }
        }
        return elementId;
    }

    /**
     * "ga_" is tested before "ga" because it also starts with "ga". For example, "ga_share" gives
     * "share", "gabutton" gives "button", and any other tag gives "".
     */
    public static String getTagElementId(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            return "";
        }
        String elementId = tag.toString();
        if (elementId.startsWith("ga_")) {
            elementId = elementId.substring("ga_".length());
        } else if (elementId.startsWith("ga")) {
            elementId = elementId.substring("ga".length());
        } else {
            return "";
        }
        return elementId;
    }

    // Removes the app's scheme prefix from a page name.
    private static String stripScheme(String pageName) {
        return !TextUtils.isEmpty(pageName)
                ? pageName.replaceFirst(instance.config.getHybridScheme() + "://", "")
                : "no-pagename";
    }

    public static String getReqId() {
        return reqId;
    }

    /**
     * Throws before init; afterwards returns the debug flag from config.
     */
    public static boolean isEnabled() {
        if (inited.compareAndSet(false, false)) {
            throw new IllegalStateException("The GAHelper has not been inited.");
        }
        return instance.config.isDebug();
    }

    /**
     * A null or inactive config only logs, and that logging goes through isEnabled, which throws
     * before init. When urlMapper is set, the monitor URL passes through it. c.params is merged
     * after the built-in keys and can override them.
     */
    public static void reportMonitor(MonitorConfig c) {
        if (c != null && c.isActive()) {
            EventParams params = EventParams.create().put("duration", c.startTime)
                    .put("monitor_url", urlMapper == null ? c.monitorUrl : urlMapper.map(c.monitorUrl))
                    .put("dsize", c.intervalMs).put("usize", c.timeoutMs).put("status_code", c.retryCount)
                    .put("network_begin_tm", c.totalBytes)
                    .put("log_category", 20).put("isnative", c.enabled ? "1" : "0");
            params.putAll(c.params);
            GAHelper.trackEvent(MonitorConfig.monitorElementId, params, ElementEventType.VIEW);
        } else {
            if(GAHelper.isEnabled()) {
                Logger.info(TAG, "GAMonitor invalid.");
            }
        }
    }

    /**
     * Only records with a key are reported, and others only log.
     */
    public static void reportError(ErrorRecord c) {
        if (c != null && c.hasKey()) {
            GAHelper.trackEvent("gaerror_element_id", EventParams.create().put("error_key", c.key).put("error_tag", c.name)
                    .put("error_log", c.extra)
                    .put("log_category", 30).put("isnative", c.enabled ? "1" : "0"),
                    ElementEventType.VIEW);
        } else {
            if(GAHelper.isEnabled()) {
                Logger.info(TAG, "GAError invalid.");
            }
        }
    }

    /**
     * Snapshot of a page's fields and start time, taken at page-view time, from which its quit
     * event and duration are built.
     */
    private static class PageRecord {
        public long startTime;
        public String pageName;
        public String referPageName;
        public String reqId;
        public String referReqId;
        public String url;
        public String referUrl;
        public EventParams params;
    }


    private static UrlMapper urlMapper;

    public interface UrlMapper {
        String map(String url);
    }

}
