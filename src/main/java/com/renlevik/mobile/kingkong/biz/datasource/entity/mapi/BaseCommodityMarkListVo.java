/*
 * Groups the commodity tags that share one group type, and reads or seeds the score tag among
 * them.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class BaseCommodityMarkListVo {
    public int marksType = 0;// 标签组类型
    public ArrayList<BaseCommodityMarkVO> markList = null;// 标签列表

    /**
     * Returns "" for a null or empty list, or when no entry passes isScoreTag; only the first
     * match counts.
     */
    public String getScoreTag() {
        if (markList == null || markList.isEmpty()) {
            return "";
        }
        for (BaseCommodityMarkVO baseCommodityMarkVO : markList) {
            if (baseCommodityMarkVO.isScoreTag()) {
                return baseCommodityMarkVO.getTagText();
            }
        }
        return "";
    }

    /**
     * Discards any existing tags, so afterwards getScoreTag returns the fixed text added here,
     * because markType 10 passes isScoreTag.
     */
    public void initClearanceScoreTag() {
        markList = new ArrayList<BaseCommodityMarkVO>();
        BaseCommodityMarkVO baseCommodityMarkVO = new BaseCommodityMarkVO();
        baseCommodityMarkVO.markType = 10;
        baseCommodityMarkVO.marks = new ArrayList<String>();
        baseCommodityMarkVO.marks.add("清仓促销");
        markList.add(baseCommodityMarkVO);
    }
}
