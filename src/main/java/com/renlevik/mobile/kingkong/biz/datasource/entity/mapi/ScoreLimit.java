package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

/**
 * 	"userPointObtainLimitVO": {
 "totalPosition": 0,
 "usedPosition": 0
 },
 "pointRuleVOs": [

 ]

 pointRuleVOs
 <p/>
 "fullAmount": 0,
 "pointScore": 0
 */

public class ScoreLimit {
    /**
     * Points still obtainable this year are totalPosition minus usedPosition; for example, 1000 -
     * 300 = 700.
     */
    public int totalPosition; //每年可获得积分上限
    public int usedPosition; //当年已获得积分上限
    public ArrayList<Integer> exclusionCategoryIds; //排除的分类id集合
}
