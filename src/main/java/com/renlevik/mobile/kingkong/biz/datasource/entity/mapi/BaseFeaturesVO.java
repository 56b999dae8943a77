/*
 * Pairs one sales attribute name with its list of values.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class BaseFeaturesVO {
    public String name = null;// 销售属性名
    public ArrayList<String> values = null;// 销售属性值
}
