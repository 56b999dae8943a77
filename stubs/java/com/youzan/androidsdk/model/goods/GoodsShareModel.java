/*
 * Stand-in for the Youzan SDK's GoodsShareModel (com.youzan.androidsdk.model.goods), which cannot
 * be had as a library. Written from the app's callers only: what a share of a shop page carries.
 */
package com.youzan.androidsdk.model.goods;

public class GoodsShareModel {
    private String link;
    private String title;
    private String desc;
    private String imgUrl;

    public GoodsShareModel(String link, String title, String desc, String imgUrl) {
        this.link = link;
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
