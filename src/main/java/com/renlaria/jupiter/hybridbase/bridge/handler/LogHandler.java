/*
 * Builds an ErrorRecord from the page's key, tag and log params and passes it to
 * GAHelper.reportError. It replies success, or an error when anything throws.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.model.ErrorRecord;
import com.renlaria.jupiter.toolbox.c.Logger;

/**
 * logError: reports a page error (key, tag, log) through GAHelper.reportError, marked as not
 * native.
 */
public class LogHandler extends JsHandlerBase {

    @Override
    public void execute() {
        try {
            ErrorRecord record = new ErrorRecord();
            // A missing param becomes an empty string, so the record never holds null for these
            // fields.
            record.key = getRequest().params.optString("key", "");
            record.name = getRequest().params.optString("tag", "");
            record.extra = getRequest().params.optString("log", "");
            record.enabled = false;
            GAHelper.reportError(record);
            reportSuccess(null, true, null);
        } catch (Exception e) {
            Logger.error("LogError", e);
            reportError("log error");
        }
    }
}
