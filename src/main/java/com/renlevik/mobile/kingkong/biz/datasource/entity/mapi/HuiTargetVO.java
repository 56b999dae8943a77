package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class HuiTargetVO {
    //============================出参===================================
    public int isNeed = 0; //目标是否必须：0：非必须 1：必须
    public int targetId = 0; //目标的id，用于前端组装数据
    public int targetType = 0; //目标的类型：1：单品sku 2：组合商品 3：自选商品 4：优惠券专属商品 5：套餐
    //============================出参===================================


    //目标是否必须
    public boolean isNeed() {
    	// Only the value 1 counts as required; 0 and any other value read as not required.
    	return isNeed == 1;
    }
}
