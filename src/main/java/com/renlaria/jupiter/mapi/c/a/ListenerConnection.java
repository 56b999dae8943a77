/*
 * Wraps a connection handler and reports each response's timing value, request URL and status line
 * to an optional Listener, dropping the body. The failover and interceptor methods forward to the
 * handler and require it to be a FailoverConnection, else the cast throws ClassCastException.
 */
package com.renlaria.jupiter.mapi.c.a;

import com.renlaria.jupiter.mapi.c.Connection;
import com.renlaria.jupiter.mapi.c.ConnectionHandler;
import com.renlaria.jupiter.mapi.c.ConnectionWrapper;
import com.renlaria.jupiter.mapi.entity.Request;

import org.apache.http.StatusLine;

public class ListenerConnection extends ConnectionWrapper {

    private Listener callback = null;

    public ListenerConnection(ConnectionHandler handler, Listener ls) {
        super(handler);
        callback = ls;
    }

    @Override
    public void onResponse(long shttime, Request<?> request, byte[] body, StatusLine statusLine) {
        // A null Listener is allowed and means responses go unreported.
        if (callback != null) {
            callback.onResponse(shttime, request.getUrl(), statusLine);
        }
    }

    public void enableFailover() {
        ((FailoverConnection)handler).enableFailover();
    }

    public void disableFailover() {
        ((FailoverConnection)handler).disableFailover();
    }

    public void setInterceptor(Connection.Interceptor li) {
        ((FailoverConnection)handler).setListener(li);
    }

    public void clearInterceptor() {
        ((FailoverConnection)handler).clearListener();
    }

    public interface Listener {
        void onResponse(long shttime, String url, StatusLine statusLine);
    }
}
