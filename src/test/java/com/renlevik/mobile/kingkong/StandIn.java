/*
 * Starts one ApiServer lazily and hands the same instance to every caller in the JVM, so all tests
 * and runs share its port and its recorded requests.
 */
package com.renlevik.mobile.kingkong;

import apistub.ApiServer;

/** The API stand-in (stubs/server) that the start runner and the tests run on 127.0.0.1, one per JVM. */
public final class StandIn {

    private static ApiServer server;

    private StandIn() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true"); // let HttpURLConnection send the Host header, as Android's does
            try {
                // Port 0 lets the system pick a free port, which callers read through port()
                // rather than assuming one.
                server = ApiServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException("API stand-in did not start", e);
            }
        }
        return server;
    }
}
