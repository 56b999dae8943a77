/*
 * Builds a string-to-string parameter map with chained put calls. Every value is stored through
 * toString, so enum and number arguments become text.
 */
package com.renlaria.jupiter.statistics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EventParams implements Cloneable {

    private Map<String, String> params = new HashMap<>();

    /**
     * Returns a copy made by copy() rather than by super.clone().
     */
    protected Object clone() {
        EventParams params = this.copy();
        return params;
    }

    /**
     * Returns the live map, and changes made through it change these params.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public static EventParams create() {
        return new EventParams();
    }

    /**
     * A null or empty key is silently ignored. A null value is stored as the text "null", so a
     * later TextUtils.isEmpty check treats it as present.
     */
    public EventParams put(String key, Object value) {
        if (!TextUtils.isEmpty(key)) {
            if (value == null) {
                value = "null";
            }
            params.put(key, value.toString());
        }
        return this;
    }

    /**
     * Entries from ps overwrite existing ones with the same key.
     */
    public EventParams putAll(EventParams ps) {
        if (ps != null) {
            this.params.putAll(ps.getParams());
        }
        return this;
    }


    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public EventParams clear() {
        params.clear();
        return this;
    }

    public String get(String key) {
        return TextUtils.isEmpty(key) ? null : params.get(key);
    }

    protected EventParams copy() {
        EventParams ps = new EventParams();
        ps.putAll(this);
        return ps;
    }

}
