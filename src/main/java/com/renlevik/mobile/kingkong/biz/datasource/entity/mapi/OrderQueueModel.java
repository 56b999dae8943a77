/*
 * Queue status of an order at a pickup window. getTitle builds a display title from its items, and
 * isSameOrder compares two displayed states field by field.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlaria.jupiter.toolbox.CollectionUtil;

import java.util.List;

/**
 * <p>
 * "equipmentName": "停车堂门店7号窗口",
 * "orderItems": [
 * <p>
 * <p>
 * ],
 * "orderViewId": "ord-20180529202526-1114",
 * "queueNo": "A012",
 * "queueStateCode": 2,
 * "queueStateDesc": "正在取餐",
 * "waitPeople": 2
 */
public class OrderQueueModel {
    public String equipmentName; // 设备名称
    public List<OrderItem> orderItems; // 订单详情
    public String orderViewId; // 订单编号
    public String queueNo; // 排队编号
    public int queueStateCode; // 排号状态Code
    public String queueStateDesc; // 排号状态描述
    public int waitPeople; // 当前等待人数

    /**
     * Builds the title from orderItems. It returns an empty string when there are none and the
     * lone item's name when there is one. Otherwise it gives the first name plus the total
     * quantity across all items, so items A (count 2) and B (count 1) give A等3件.
     */
    public String getTitle() {
        String title = "";
        if (CollectionUtil.isEmpty(orderItems)) {
            return title;
        }
        if (orderItems.size() == 1) {
            title = orderItems.get(0).skuName;
            return title;
        }
        int count = 0;
        for (OrderItem i : orderItems) {
            count += i.count;
        }
        title = orderItems.get(0).skuName + "等" + count + "件";

        return title;
    }

    /**
     * One line of the order; getTitle sums its count across all lines.
     */
    public static class OrderItem{
        public int skuId;
        public int count;
        public String skuThumb;
        public String skuName;
    }

    /**
     * 判断两次展示的排队是否相同
     * @param order
     * @return true:相同
     */
    public boolean isSameOrder(OrderQueueModel order){
        // Calls equals on this object's four string fields, so each must be non-null here; the two
        // int fields are compared directly.
        if (this.queueStateDesc.equals(order.queueStateDesc)
                &&this.equipmentName.equals(order.equipmentName)
                &&this.queueNo.equals(order.queueNo)
                &&this.orderViewId.equals(order.orderViewId)
                &&this.waitPeople==order.waitPeople
                &&this.queueStateCode==order.queueStateCode){
            return true;
        }
        return false;
    }
}
