/*
 * Receives every message Logger emits, with the unprefixed tag, one method per Logger level and
 * overload, with Logger's own arguments.
 */
package com.renlaria.jupiter.toolbox.c;

/**
 * 日志打印监听接口
 */
public interface LogListener {
    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void info(String tag, String msg, Throwable tr);

    void warn(String tag, String msg);

    void wtf(String tag, String msg);

    void error(String tag, Throwable tr);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable tr);
}
