/*
 * One named option group with its list of selectable string values.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

public class FeaturesVOModel {
    public String name;
    public List<String> values;
}
