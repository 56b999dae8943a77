/*
 * Turns a speed-test result into request routing. checkAndSwitch starts a test only when the
 * config is usable and failover is on. When the test finishes, a fastest host equal to the current
 * one turns failover off. Any other host makes this object the connection's interceptor, so
 * replaceHost points requests at it.
 */
package com.renlaria.jupiter.mapi.JupiterIpFailoverManager;

import android.net.Uri;
import android.text.TextUtils;

import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.c.Connection;
import com.renlaria.jupiter.mapi.c.a.ListenerConnection;

public class HostSwitcher implements SpeedTestManager.SpeedTestListener, Connection.Interceptor {

    private static HostSwitcher instance = null;

    private HostSwitcher() {
        // Registers itself as the listener that SpeedTestManager notifies when a fastest host is
        // found.
        SpeedTestManager.getInstance().setIpAccessor(this);
    }

    public static HostSwitcher getInstance() {
        if (null == instance) {
            instance = new HostSwitcher();
        }
        return instance;
    }

    public void checkAndSwitch() {
        if (!IpAccessor.getInstance().isModelEmpty() && IpAccessor.getInstance().isFailoverEnabled()) {
            SpeedTestManager.getInstance().startSpeedTest();
        }
    }

    @Override
    public void onSpeedTestComplete() {
        if(!TextUtils.isEmpty(SpeedTestManager.getInstance().fastestHost)) {
            if (isCurrentHost()) {
                ((ListenerConnection)JupiterVolley.getQueue().getConnection()).disableFailover();
                ((ListenerConnection)JupiterVolley.getQueue().getConnection()).clearInterceptor();
            } else {
                ((ListenerConnection)JupiterVolley.getQueue().getConnection()).setInterceptor(this);
                ((ListenerConnection)JupiterVolley.getQueue().getConnection()).enableFailover();
            }
        }
    }

    private boolean isCurrentHost() {
        return SpeedTestManager.getInstance().fastestHost.equals(IpAccessor.getInstance().currentHost);
    }

    @Override
    public String replaceHost(String url) {
        String originHost = Uri.parse(url).getHost();
        // Only the first occurrence of the parsed host text is swapped; scheme, path and query
        // stay as they were.
        return url.replaceFirst(originHost, SpeedTestManager.getInstance().fastestHost);
    }
}
