/*
 * Wraps a list of BaseFuzzyAddressModel entries, which stays null until set.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

public class FuzzyAddressModel {
    public List<BaseFuzzyAddressModel> baseReceiveVos = null;
}
