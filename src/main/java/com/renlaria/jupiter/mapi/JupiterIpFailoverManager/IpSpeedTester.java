/*
 * Runs one asynchronous host race at a time through IpSelector and hands the winning host to its
 * listener.
 */
package com.renlaria.jupiter.mapi.JupiterIpFailoverManager;

import com.renlaria.jupiter.toolbox.a.IpSelectRequest;
import com.renlaria.jupiter.toolbox.a.IpSelector;

import java.util.ArrayList;

public class IpSpeedTester implements IpSelector.IpCallback {

    // -1: idle, 1: testing, 2: finished
    private int state = -1;
    public FastestHostListener listener = null;

    public void testIps(ArrayList<String> ipList) {
        // Calls made while a test is running are ignored; an idle or finished tester starts a new
        // one.
        if (getState() != 1) {
            setState(1);
            IpSelector selector = new IpSelector();
            String[] ips = ipList.toArray(new String[ipList.size()]);
            selector.selectAsync(new IpSelectRequest(ips, 80, 4000), this);
        }
    }

    public int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
    }

    public void setListener(FastestHostListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(String result) {
        setState(2);
        // The listener must be set before a result arrives; SpeedTestManager does this in its
        // constructor.
        listener.onFastestHost(result);
    }

    public interface FastestHostListener {
        void onFastestHost(String host);
    }
}
