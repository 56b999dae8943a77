/*
 * Implements every LogListener method as a no-op, so a subclass overrides only the levels it
 * needs. Registered through Logger.addListener, an instance is called only for messages that pass
 * Logger's level threshold.
 */
package com.renlaria.jupiter.toolbox.c;

/**
 * 空日志,用于继承EmptyLogger后仅实现指定的debug方法即可
 */
public class EmptyLogger implements LogListener {
    @Override
    public void verbose(String tag, String msg) {

    }

    @Override
    public void debug(String tag, String msg) {

    }

    @Override
    public void info(String tag, String msg) {

    }

    @Override
    public void info(String tag, String msg, Throwable tr) {

    }

    @Override
    public void warn(String tag, String msg) {

    }

    @Override
    public void wtf(String tag, String msg) {

    }

    @Override
    public void error(String tag, Throwable tr) {

    }

    @Override
    public void error(String tag, String msg) {

    }

    @Override
    public void error(String tag, String msg, Throwable tr) {

    }
}
