/*
 * Describes one commodity tag as a numeric type plus its texts, of which only the first is shown.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlaria.jupiter.toolbox.CollectionUtil;

import java.util.ArrayList;

public class BaseCommodityMarkVO {
    public int markType = 0;// 标签类型
    public ArrayList<String> marks = null;// 标签列表

    /**
     * Types 10 and 20 both pass here, while isScoreTag accepts only 10.
     */
    public boolean isScoreOrCouponTag() {
        return markType == 10 || markType == 20;
    }

    public boolean isScoreTag() {
        return markType == 10;
    }

    /**
     * Yields "" when CollectionUtil reports marks empty, and otherwise the first text.
     */
    public String getTagText() {
        return CollectionUtil.isEmpty(marks) ? "" : marks.get(0);
    }
}
