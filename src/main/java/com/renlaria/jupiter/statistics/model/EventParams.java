/*
 * Plain holder of key, name, extra and an enabled flag; hasKey tests for a non-empty key.
 */
package com.renlaria.jupiter.statistics.model;

import android.text.TextUtils;

public class EventParams {

    public String key;
    public String name;
    public String extra;

    public boolean enabled = true;

    public boolean hasKey() {
        return !TextUtils.isEmpty(key);
    }
}
