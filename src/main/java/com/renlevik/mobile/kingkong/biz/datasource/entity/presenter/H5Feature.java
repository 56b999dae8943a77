/*
 * Holds one name and value feature pair, both set by the only constructor.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

public class H5Feature {
    public String name;
    public String value;
    public H5Feature(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
