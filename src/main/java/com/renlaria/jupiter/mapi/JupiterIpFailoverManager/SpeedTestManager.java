/*
 * Runs speed tests over IpAccessor's host list and keeps the latest fastest host for HostSwitcher.
 * Each result is sent as an analytics event. A non-empty result replaces fastestHost and notifies
 * the registered listener, while an empty one leaves the previous host in place.
 */
package com.renlaria.jupiter.mapi.JupiterIpFailoverManager;

import android.text.TextUtils;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;

public class SpeedTestManager implements IpSpeedTester.FastestHostListener {

    private static SpeedTestManager instance = null;
    private IpSpeedTester tester = null;
    private SpeedTestListener listener = null;
    /**
     * Empty until a test returns a host; HostSwitcher reads it for comparison and url rewriting.
     */
    public String fastestHost = "";

    private SpeedTestManager() {
        tester = new IpSpeedTester();
        tester.setListener(this);
    }

    public static SpeedTestManager getInstance() {
        if (null == instance) {
            instance = new SpeedTestManager();
        }
        return instance;
    }

    public void startSpeedTest() {
        tester.testIps(IpAccessor.getInstance().getIpList());
    }

    /**
     * Sets the listener told when a non-empty result arrives; HostSwitcher registers here.
     */
    public void setIpAccessor(SpeedTestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFastestHost(String host) {
        reportResult(host);
        if (!TextUtils.isEmpty(host)) {
            SpeedTestManager.this.fastestHost = host;
            if(listener != null){
                listener.onSpeedTestComplete();
            }
        }
    }

    private void reportResult(String host) {
        if (TextUtils.isEmpty(host)) {
            GAHelper.trackEvent("speedCompete",
                    new EventParams()
                            .put("success", 0), ElementEventType.VIEW);
        } else {
            GAHelper.trackEvent("speedCompete",
                    new EventParams()
                            .put("success", 1)
                            .put("channel", host.equals(IpAccessor.getInstance().currentHost) ? 0 : 1)
                            .put("host", host), ElementEventType.VIEW);
        }
    }


    public interface SpeedTestListener {
        void onSpeedTestComplete();
    }
}
