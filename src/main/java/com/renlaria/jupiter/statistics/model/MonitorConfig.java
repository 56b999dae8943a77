/*
 * Settings holder for monitor events; DefaultReportService matches monitorElementId to add metrics
 * fields.
 */
package com.renlaria.jupiter.statistics.model;

import android.text.TextUtils;

import com.renlaria.jupiter.statistics.StatisticsEntry;

public class MonitorConfig {

    public String monitorUrl;

    public int retryCount;

    public long timeoutMs;

    public long intervalMs;

    public long startTime;

    public boolean enabled = true;

    public long totalBytes = 0;

    public StatisticsEntry params = new StatisticsEntry();

    public static String monitorElementId = "gamonitor_element_id";

    /**
     * Active only with a non-empty monitorUrl and a positive startTime.
     */
    public boolean isActive() {
        return !TextUtils.isEmpty(monitorUrl) && startTime > 0;
    }
}
