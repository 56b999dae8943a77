/*
 * Pairs a name fixed at construction with a boolean flag that starts false and changes only
 * through its setter.
 */
package com.renlaria.jupiter.toolbox.callback;

/**
 * Description: 命名标志类
 */

public class NamedFlag {

    private boolean flag = false;
    private String name;

    public NamedFlag(String name) {
        this.name = name;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }
}
