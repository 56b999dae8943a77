/*
 * Plain data holder for a home page customer comment: a type code and its text, read through
 * getters.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * 首页顾客评论：type 10 为主评论，20 为次评论
 */
public class CommentModel {
    //============================出参===================================
    public int type = 0;
    public String value;
    //============================出参===================================

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
