/*
 * Popup response holding a code, a ticket picture URL and optional operation details;
 * OperateTicketVo is a non-static inner class, so each instance needs an outer instance.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class TakeawayPackageModel {

    public int popupCode;

    public String ticketPicUrl = null;

    public OperateTicketVo operateTicketVo = null;

    public class OperateTicketVo{
        public int operateType;

        public String operateTip = null;

        public String operateUrl = null;
    }

}
