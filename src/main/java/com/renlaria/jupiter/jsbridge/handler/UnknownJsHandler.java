/*
 * Fallback for unregistered methods: replies with a terminal error, code 201.
 */
package com.renlaria.jupiter.jsbridge.handler;

public class UnknownJsHandler extends BaseJsHandler {
    public UnknownJsHandler(){
        super();
    }

    @Override
    public void execute() {
        this.sendCallback("error", 201, null, true, null);
    }
}
