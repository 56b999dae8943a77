/*
 * Records a card category and the number of cards in it.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class CardCountInfo {
    public int type;// 类别
    public int number;// 张数
}
