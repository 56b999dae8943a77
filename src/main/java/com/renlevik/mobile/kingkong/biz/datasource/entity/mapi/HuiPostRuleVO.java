/*
 * Output model for where a coupon can apply. It holds a list of target groups plus three integer
 * codes, for validity timing, the SKU count threshold and the tag restriction.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class HuiPostRuleVO {
    //============================出参===================================
    public ArrayList<HuiTargetGroupVO> huiTargetGroups = null; //惠的标的组集合
    public int termSign = 0;     //使用实效标签：0：未设置实效标签，1：券实效标签，2：购买时才开始计算实效标签
    /**
     * Zero is the unlimited case here, so any check on this field must treat 0 as no threshold
     * rather than as zero allowed items.
     */
    public int totalCount = 0;   //能使用这张券的总的SKU数量，如果是0，表示没有限制，达到无门槛
    public int limitCount = 0;   //是否存在限定tu标签：0：不限制，1限定标签，2不是本店图标
    //============================出参===================================

}
