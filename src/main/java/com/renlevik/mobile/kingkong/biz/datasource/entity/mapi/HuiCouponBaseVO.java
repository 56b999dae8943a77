/*
 * Holds a coupon's ID, type codes, title, description, status and tag lists; numeric fields
 * default to 0, and texts and lists to null, until filled.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class HuiCouponBaseVO {
    public int couponId = 0;// 汇券ID
    public int couponType = 0;// 汇券类型
    public int couponSubType = 0;// 汇券子类型
    public String couponTitle = null;// 汇券标题
    public String couponDesc = null;// 汇券描述
    public int couponStatus = 0;// 汇券状态
    public String couponStatusDesc = null;// 汇券状态说明
    public ArrayList<String> preTags = null;// 预处理标签
    public ArrayList<String> defineTags = null;// 自定义标记
    public String viewTip = null;// 界面提示
}
