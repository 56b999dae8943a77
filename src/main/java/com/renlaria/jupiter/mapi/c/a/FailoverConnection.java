/*
 * Extends Connection so that, while failover is on, each request carries the Host header from
 * IpAccessor's current host, and HTTPS certificates are checked against that header instead of the
 * address actually dialed. enableFailover installs a HostRouter as the handler, and
 * prepareConnection keys its behavior off that handler. disableFailover and the listener methods
 * only clear or set the inherited handler and interceptor fields.
 */
package com.renlaria.jupiter.mapi.c.a;

import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.renlaria.jupiter.mapi.JupiterIpFailoverManager.IpAccessor;
import com.renlaria.jupiter.mapi.c.Connection;

public class FailoverConnection extends Connection {

    @Override
    protected void prepareConnection(HttpURLConnection urlConnection) {
        // The parent's preparation runs first, so the Host property below is applied after
        // whatever the parent sets.
        super.prepareConnection(urlConnection);
        if (handler != null && handler instanceof HostRouter) {
            urlConnection.setRequestProperty("Host", IpAccessor.getInstance().currentHost);
            if (!(urlConnection instanceof HttpsURLConnection)) {
                // A plain http connection (e.g. the local mock server) has no certificate to verify.
                return;
            }
            final HttpsURLConnection httpsURLConnection = (HttpsURLConnection)urlConnection;
            ((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Reads back the Host property set above; when none is present the URL's own
                    // host is used, which makes the check the same as default verification.
                    String header = httpsURLConnection.getRequestProperty("Host");
                    if ( header == null ) {
                        header = httpsURLConnection.getURL().getHost();
                    }

                    // Verify the certificate against the Host header rather than the connected address
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(header, session);
                }
            });
        }
    }

    public void enableFailover() {
        // 打开IP failover, 会为当前设置可用Host地址
        if (handler == null) {
            // A router is installed only when no handler exists, so an existing handler, router or
            // not, is kept, and a second call has no further effect.
            handler = new HostRouter(IpAccessor.getInstance().currentHost);
        }
    }

    public void disableFailover() {
        // Clears the handler whatever its type, so prepareConnection stops rewriting Host headers
        // on later requests.
        handler = null;
    }

    public void setListener(Interceptor li) {
        interceptor = li;
    }

    public void clearListener() {
        interceptor = null;
    }
}
