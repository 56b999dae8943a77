/*
 * Holds the debug switches that rewrite URLs. applyToRequest maps known production hosts to
 * staging ones unless releaseMode is set, then redirects the request to mockServer when
 * mockEnabled is set; mapH5Host applies the host mapping to web pages. The singleton is built on
 * class load from saved values, so AppConfig2 must already supply a context when the class is
 * first used. DebugActivity edits the public fields and calls save.
 */
package com.renlevik.jupiter.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug-only rewriting of request and H5 hosts. State lives in the same "renlevik_debug" file as
 * the crash record.
 */
public class MockConfig {

    private static MockConfig instance;
    private SharedPreferences preferences;

    //线上服务器地址映射表
    private static Map<String, String> hostMappings = new HashMap<>();
    //h5线上环境的地址映射表
    private static Map<String, String> h5HostMappings;

    static {
        hostMappings.put("www.store.example", "api.staging.example");
        hostMappings.put("monitor.example", "monitor.staging.example");

        h5HostMappings = new HashMap<>();
        h5HostMappings.put("h5.store.example", "h5.staging.example");
    }

    //是否启用mock模式
    public boolean mockEnabled;
    //是否启用发布版本
    public boolean releaseMode;
    //mock服务地址
    public String mockServer;

    public static MockConfig getInstance() {
        return instance;
    }

    static {
        // Runs after the mapping block, when the class loads.
        instance = new MockConfig();
    }

    private MockConfig() {
        preferences = AppConfig2.getAppContext().getSharedPreferences("renlevik_debug", Context.MODE_PRIVATE);
        mockServer = preferences.getString("mock_server", "");
        mockEnabled = preferences.getBoolean("ismock", false);
        // Defaults when nothing is saved: mock off, release mode on, empty server.
        releaseMode = preferences.getBoolean("isrelease", true);
    }

    public void applyToRequest(JupiterRequest request) {
        // Does nothing outside debug mode or for a null request.
        if (AppConfig2.isDebugMode() && request != null) {
            String url = request.getUrl();
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();

            // In beta mode, a URL on a mapped host has that host replaced by its staging
            // counterpart. The mapped host is also the one used by the mock step below.
            if (!releaseMode) {
                if (hostMappings.containsKey(host)) {
                    host = hostMappings.get(host);
                    url = url.replaceFirst(uri.getHost(), host);
                }
            }

            if (mockEnabled) {
                url = url.replaceFirst(scheme, "http");
                url = url.replaceFirst(host, mockServer);
                request.setUrl(url);
                request.addHeader("Host", host);
            } else {
                // Without mocking, the URL is written back mapped, or unchanged when no mapping
                // applied.
                request.setUrl(url);
            }
        }
    }

    public String mapH5Host(String host) {
        // The host is returned unchanged when it is empty, when release mode is on, outside debug
        // mode, or when it has no mapping.
        if (!TextUtils.isEmpty(host) && AppConfig2.isDebugMode() && !releaseMode) {
            if (h5HostMappings.containsKey(host)) {
                return h5HostMappings.get(host);
            }
        }
        return host;
    }

    /**
     * commit writes synchronously. GAHelper's channel becomes the mock server with debug on while
     * mocking, and is cleared with debug off otherwise.
     */
    public void save() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("mock_server", mockServer);
        editor.putBoolean("ismock", mockEnabled);
        editor.putBoolean("isrelease", releaseMode);
        editor.commit();
        if (mockEnabled) {
            GAHelper.setChannel(mockServer);
            GAHelper.setDebug(true);
        } else {
            GAHelper.setChannel("");
            GAHelper.setDebug(false);
        }
    }
}
