/*
 * Holds three text fields of an article: its title, its main image address and its column name.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class ArticleMediaDetailVO {
    public String articleArticleTitle = null;// 文章标题
    public String articleImgUrl = null;// 文章主图
    public String articleClassifyName = null;// 栏目名称
}
