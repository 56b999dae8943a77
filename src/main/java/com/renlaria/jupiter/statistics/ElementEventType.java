/*
 * Lists the kinds of element events; toString returns the lowercase value, which EventParams.put
 * stores.
 */
package com.renlaria.jupiter.statistics;

public enum ElementEventType {
    CLICK("click"), VIEW("view"), SLIDE("slide");
    String value;

    ElementEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
