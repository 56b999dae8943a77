/*
 * Builds a MonitorConfig from the request's numbers and two trace ids and hands it to
 * GAHelper.reportMonitor, then answers success. On an exception it logs it and answers "log
 * error".
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.model.MonitorConfig;
import com.renlaria.jupiter.toolbox.c.Logger;

public class LogNetworkAction extends JsHandlerBase {
    @Override
    public void execute() {
        try {
            MonitorConfig config = new MonitorConfig();
            // Each request key lands in the field it is mapped to here, for example "dsize" into
            // intervalMs and "network_begin_tm" into totalBytes. Any missing key becomes "" or 0.
            config.monitorUrl = getRequest().params.optString("monitorUrl", "");
            config.intervalMs = getRequest().params.optLong("dsize", 0);
            config.timeoutMs = getRequest().params.optLong("usize", 0);
            config.retryCount = getRequest().params.optInt("statusCode", 0);
            config.startTime = getRequest().params.optLong("duration", 0);
            config.totalBytes = getRequest().params.optLong("network_begin_tm", 0);
            config.params.put("cat_message_id", getRequest().params.optString("cat_message_id", ""));
            config.params.put("cat_message_childId", getRequest().params.optString("cat_message_childId", ""));

            // Every config sent from this handler has enabled cleared before it is reported.
            config.enabled = false;
            GAHelper.reportMonitor(config);
            reportSuccess(null, true, null);
        } catch (Exception e) {
            Logger.error("LogMonitor", e);
            reportError("log error");
        }
    }
}
