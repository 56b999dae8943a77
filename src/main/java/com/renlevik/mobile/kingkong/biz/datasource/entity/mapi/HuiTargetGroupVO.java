/*
 * Groups the targets that one offer can deduct against, with their combined payable amount and a
 * goods tag. count, limitType and commodityPoolTitle are extra values filled in while assembling
 * data.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class HuiTargetGroupVO {
    //============================出参===================================
    public ArrayList<HuiTargetVO> huiTargets = null;
    public String amount = null; //可被抵扣的商品sku合计支付金额，单位元，精确到分
    public String commoditySign = null; //商品标签
    //============================出参===================================

    //============================扩展属性，拼装数据用到===================================
    public int count=0; //可被抵扣的商品sku总数量
    public int limitType=0;
    public String commodityPoolTitle=null;
    //============================扩展属性，拼装数据用到===================================


    //目标集合是否为空
    public boolean isTargetEmpty() {
    	// A missing list and an empty list count the same, so callers need not null-check
    	// huiTargets before asking whether the group has any targets.
    	return huiTargets == null || huiTargets.isEmpty();
	}
}
