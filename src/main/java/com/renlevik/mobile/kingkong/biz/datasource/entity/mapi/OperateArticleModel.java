package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * articleType 0 is a single article and 1 is several; articleOrder numbers the entry.
 */
public class OperateArticleModel {
    public String articleThumb; //文章缩略图URL
    public String articleTitle; //文章标题
    public String articleSubtitle; //文章副标题
    public String articleUrl; //文章链接URL
    public String articleTag; //文章标签
    public int articleOrder; //文章编号
    public int articleType; //文章类型，0:单篇文章， 1:多篇文章
}
