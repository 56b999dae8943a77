/*
 * Result of opening a ticket package: a result code, its message, the total ticket count and the
 * tickets, each with title, description and validity text.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class OpeningPackageModel {
    public int resultCode = 0; //结果码：0：成功 1：门店已关闭 2：门店已打烊 3：门店暂停营业中 4：非控制类活动
    public String resultMessage = null; //对应的结果描述
    public int count = 0; //开包的总张数
    public ArrayList<Ticket> ticketViewVOs = null; //券集合

    public class Ticket {
        public String ticketTitle = null;
        public String ticketDesc = null;
        public String validTime = null;
    }
}
