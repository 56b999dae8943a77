/*
 * Holds a product's mark type code and list of marks. It reads them defensively: a null list comes
 * back as a new empty list, and the score tag lookup returns empty text when nothing matches.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

/**
 * des 商品标签
 */
public class BaseCommodityMarksVo {

    /**
     * 标（详见枚举类型）
     */
    public int marksType;

    /**
     * 标签，List
     */
    public ArrayList<BaseCommodityMarkVO> markList;

    public ArrayList<BaseCommodityMarkVO> getmarkList() {
        return markList == null ? new ArrayList<>() : markList;
    }

    /**
     * Scans in list order and returns the text of the first mark flagged as a score tag; any later
     * score tags are ignored.
     */
    public String getScoreTag() {
        if (markList != null && !markList.isEmpty()) {
            for (BaseCommodityMarkVO baseCommodityMarkVO : markList) {
                if (baseCommodityMarkVO.isScoreTag()) {
                    return baseCommodityMarkVO.getTagText();
                }
            }
        }
        return "";
    }
}
