/*
 * One JsEngine request: its id, argument script, and timeout retries so far.
 */
package com.renlaria.jupiter.toolbox.b;

public class JsTask {

    // jsTask ID
    public int id;
    public String script;
    public int retryCount;
}
