/*
 * Parsed failover settings: hosts to race, whitelisted request urls with expected durations,
 * window size and slow-request threshold.
 */
package com.renlaria.jupiter.mapi.JupiterIpFailoverManager.model;

import java.util.ArrayList;

public class IpModel {
    public int failoverSwitch;
    public ArrayList<UrlAndDuration> interfaceWhiteList;
    public int totalCount;
    public int selectCount;
    public ArrayList<String> ipList;

    public boolean isEmpty() {
        // A missing list or a zero count makes the whole model count as unusable.
        return ipList == null || interfaceWhiteList == null || totalCount == 0 || selectCount == 0;
    }

    public UrlAndDuration getUrlAndDuration(String foundUrl) {
        if(interfaceWhiteList != null) {
            for (UrlAndDuration config : interfaceWhiteList) {
                // The first entry whose url is a substring wins.
                if (foundUrl.contains(config.url)) {
                    return config;
                }
            }
        }
        return null;
    }
}
