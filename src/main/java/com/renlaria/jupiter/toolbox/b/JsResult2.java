/*
 * Holds the result and tag query values read from a jscal URL.
 */
package com.renlaria.jupiter.toolbox.b;

public class JsResult2 {

    public String result;
    public String tag;
}
