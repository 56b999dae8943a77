/*
 * Builds a request id from the app name, a fixed segment, the current hour count and a
 * millisecond-plus-random tail.
 */
package com.renlaria.jupiter.mapi.e;

import com.renlaria.jupiter.mapi.JupiterVolley;

public class RequestIdGenerator {
    
    public static String generateRequestId() {
        long now = System.currentTimeMillis();
        // appName-7f000001-<hours since epoch>-<millis mod 1000000 * 100 + random 0..99>
        String millsPrefix = String.valueOf(now / 3600 / 1000);
        // Example: now = 7200123456 gives hour prefix 2000 and tail 12345600 plus 0..99; tails
        // repeat every 1000 seconds.
        String millsMidFix = String.valueOf((now % 1000000)* 100 + ((int)(Math.random() *100)));
        return JupiterVolley.appName + "-" + "7f000001-" + millsPrefix + "-" + millsMidFix;
    }
}
