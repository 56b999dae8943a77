/*
 * Maps method names from bridge URLs to handler classes, builds a fresh handler per request, and
 * keeps a set of hosts for event broadcasts. Both collections are a plain HashMap and HashSet with
 * no synchronisation.
 */
package com.renlaria.jupiter.jsbridge.handler;

import android.net.Uri;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class JsDispatcher {
    private final static HashMap<String, Class<?>> handlerClasses = new HashMap<String, Class<?>>();
    private static HashSet<JsBridgeHost> hosts = new HashSet<JsBridgeHost>();

    public static void registerHandler(String method, Class<?> clazz){
        handlerClasses.put(method, clazz);
    }

    /**
     * An unregistered method (a null class), a missing public no-argument constructor, or a class
     * that is not a BaseJsHandler all fall back to UnknownJsHandler. If parseRequest fails, null
     * is returned and the callers leave the URL to default handling.
     */
    public static JsHandler createHandler(JsBridgeHost host, String url){
        JsHandler h = null;
        Uri uri = Uri.parse(url);
        String method = uri.getQueryParameter("method");
        try {
            Class<?> clazz = handlerClasses.get(method);
            Constructor<?> cons = clazz.getConstructor();
            h = (BaseJsHandler) cons.newInstance();
        } catch (Exception e) {
            h = new UnknownJsHandler();
        }
        try {
            h.setHost(host);
            h.parseRequest(url);
        }catch (Exception e){
            e.printStackTrace();
            h = null;
        }
        return h;
    }

    public static void unregisterHost(JsBridgeHost host){
        hosts.remove(host);
    }

    public static void registerHost(JsBridgeHost host){
        hosts.add(host);
    }

    /**
     * Every registered host receives the same JSONObject instance.
     */
    public static void broadcastEvent(String event, JSONObject jo){
        for(JsBridgeHost host : hosts){
            host.dispatchEvent(event, jo);
        }
    }
}
