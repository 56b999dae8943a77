/*
 * Prefix for the page's bridge object, callback function and ready event names.
 */
package com.renlaria.jupiter.jsbridge;

public class BridgeConfig {
    public static String appId = "XBLAPP";
}
