/*
 * One whitelist entry: a url fragment and expected duration, plus the measured duration and status
 * once copied into the monitor's window.
 */
package com.renlaria.jupiter.mapi.JupiterIpFailoverManager.model;

public class UrlAndDuration {
    public long duration;
    public String url;
    public long actualDuration;
    public int statusCode;

    public UrlAndDuration cloneItSelf(){
        UrlAndDuration source = this;
        UrlAndDuration model = new UrlAndDuration();
        model.duration = source.duration;
        model.url = source.url;
        model.statusCode = source.statusCode;
        return model;
    }
}
