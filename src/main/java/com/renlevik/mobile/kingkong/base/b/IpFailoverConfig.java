/*
 * Lazily created singleton whose constructor seeds the shared IpAccessor with two hosts, picks the
 * current host from the release-mode flag and sets the URL that the network config is fetched
 * from. The host setup therefore happens on the first getInstance call. applyConfig initialises
 * JupiterVolley with the application context and then asks the accessor to fetch that config.
 */
package com.renlevik.mobile.kingkong.base.b;

import com.renlaria.jupiter.mapi.JupiterIpFailoverManager.IpAccessor;
import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.jupiter.debug.MockConfig;

public class IpFailoverConfig {

    private static IpFailoverConfig instance = null;

    protected IpAccessor failoverManager = null;

    public static IpFailoverConfig getInstance() {
        if (instance == null) {
            instance = new IpFailoverConfig();
        }
        return instance;
    }

    private IpFailoverConfig() {
        failoverManager = IpAccessor.getInstance();
        failoverManager.addHost("203.0.113.10");
        failoverManager.addHost("www.store-api.example");
        // Release mode is read once, when the singleton is built; later changes to the flag do not
        // switch the host.
        failoverManager.currentHost = MockConfig.getInstance().releaseMode ? "www.store-release.example" : "intranet.example";
        failoverManager.configUrl = "https://monitor.example/mapi/network/getnetworkconfig";
    }

    public void applyConfig() {
        JupiterVolley.init(AppConfig2.getAppContext());
        failoverManager.fetchConfig();
    }

}
