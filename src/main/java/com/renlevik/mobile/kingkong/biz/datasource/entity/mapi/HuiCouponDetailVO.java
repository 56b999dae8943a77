/*
 * Combines a coupon's base info, its usage restrictions and its calculation logic.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlaria.jupiter.toolbox.CollectionUtil;

public class HuiCouponDetailVO {
    public HuiCouponBaseVO huiCouponBase = null;// 基础信息
    public HuiPostRuleVO huiPostRule = null;// 限制条件
    public HuiBaseComputeVO huiBaseCompute = null;// 计算逻辑

    /**
     * True when there is no rule at all, or when CollectionUtil reports its target group list
     * empty.
     */
    public boolean isHuiTargetGroupsEmpty() {
        return this.huiPostRule == null || CollectionUtil.isEmpty(huiPostRule.huiTargetGroups);
    }
}
