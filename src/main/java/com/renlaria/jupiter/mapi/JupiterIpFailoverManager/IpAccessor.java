/*
 * Holds the failover configuration and answers questions about it. fetchConfig requests a config
 * string from configUrl, parses it into ipModel, caches the raw string in preferences and resizes
 * FailoverMonitor's window. Until a usable model exists, queries return defaults: zero counts, no
 * whitelist match and failover off. The host list comes from the model, else from the cached
 * config, else from hosts added with addHost.
 */
package com.renlaria.jupiter.mapi.JupiterIpFailoverManager;

import android.text.TextUtils;

import com.renlaria.jupiter.mapi.JupiterIpFailoverManager.model.IpConfig;
import com.renlaria.jupiter.mapi.JupiterIpFailoverManager.model.IpModel;
import com.renlaria.jupiter.mapi.JupiterIpFailoverManager.model.UrlAndDuration;
import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class IpAccessor {
    private static IpAccessor instance = null;
    /**
     * Fallback hosts, used only when neither the model nor the cached config provides an ip list.
     */
    private ArrayList<String> defaultIpList = new ArrayList<>();
    public IpModel ipModel;
    public String configUrl;

    /**
     * Compared with the fastest host to decide whether a switch is needed.
     */
    public String currentHost;

    private IpAccessor() {

    }

    public static IpAccessor getInstance() {
        if (null == instance) {
            instance = new IpAccessor();
        }
        return instance;
    }

    public void addHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            defaultIpList.add(host);
        }
    }

    private boolean hasCachedConfig() {
        String content = PrefUtil.getStringIn(AppConfig2.getAppContext(), "ipconfig", "renlevik_ipconfig");
        return !TextUtils.isEmpty(content);
    }

    private boolean hasIpList() {
        return ipModel != null && ipModel.ipList != null;
    }

    /**
     * Also replaces ipModel with the cached config, so later getIpList calls read the model
     * directly.
     */
    private ArrayList<String> loadIpListFromCache() {
        String json = PrefUtil.getStringIn(AppConfig2.getAppContext(), "ipconfig", "renlevik_ipconfig");
        ipModel = JSON.parseObject(json, IpModel.class);
        return ipModel.ipList;
    }

    /**
     * The parsed model becomes current immediately, and the raw string is cached for the next
     * start.
     */
    private void saveConfig(String content) {
        ipModel = JSON.parseObject(content, IpModel.class);
        PrefUtil.putStringIn(AppConfig2.getAppContext(),
                "ipconfig", content,
                "renlevik_ipconfig");
    }

    private ArrayList<String> resolveIpList() {
        if (hasCachedConfig()) {
            return loadIpListFromCache();
        } else {
            return defaultIpList;
        }
    }

    public boolean isModelEmpty() {
        return ipModel == null || ipModel.isEmpty();
    }

    public void fetchConfig() {
        JupiterRequest request = JupiterRequest.newGetRequest(configUrl, null, IpConfig.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleConfigResponse((JupiterResponse<IpConfig>) response);
            }

            private void handleConfigResponse(JupiterResponse<IpConfig> response) {
                if (response.getData() != null) {
                    IpConfig model = response.getData();

                    saveConfig(model.config);
                    // An event carrying the raw config is sent when the received config parses to
                    // an empty model.
                    if (isModelEmpty()) {
                        GAHelper.trackEvent("IpAccessor", EventParams.create().put("data", model.config), ElementEventType.CLICK);
                    }
                    // Rebuilds the response window at the new totalCount and drops old records.
                    FailoverMonitor.getInstance().resetRecords();
                }
            }
        }, null); // Error Listener Ignored
        JupiterVolley.getQueue().add(request);

    }


    public UrlAndDuration getUrlAndDuration(String foundUrl) {
        return isModelEmpty() ? null : ipModel.getUrlAndDuration(foundUrl);
    }

    public ArrayList<String> getIpList() {
        return hasIpList() ? ipModel.ipList : resolveIpList();
    }

    public boolean isFailoverEnabled() {
        // Only a failoverSwitch of exactly 1 enables failover.
        return isModelEmpty() ? false : ipModel.failoverSwitch == 1;
    }

    public int getSelectCount() {
        return ipModel.selectCount;
    }

    public int getTotalCount() {
        // Zero here keeps resetRecords from building a window for an unusable config.
        return isModelEmpty() ? 0 : ipModel.totalCount;
    }

    public boolean isInWhiteList(String foundUrl) {
        if (isModelEmpty()) {
            return false;
        }
        for (UrlAndDuration urlConfig : ipModel.interfaceWhiteList) {
            // Substring match: a url qualifies if it contains any whitelist entry's url anywhere.
            if (foundUrl.contains(urlConfig.url)) {
                return true;
            }
        }
        return false;
    }
}
