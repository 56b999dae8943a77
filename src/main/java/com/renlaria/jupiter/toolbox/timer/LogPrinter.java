/*
 * Forwards every line a Looper prints to Logger.error under the tag "msg==>".
 */
package com.renlaria.jupiter.toolbox.timer;

import android.util.Printer;

import com.renlaria.jupiter.toolbox.c.Logger;

class LogPrinter implements Printer {

    @Override
    public void println(String x) {
        Logger.error("msg==>", x);
    }
}
