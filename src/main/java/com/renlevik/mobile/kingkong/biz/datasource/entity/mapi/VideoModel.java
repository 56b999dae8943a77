/*
 * Video address and cover picture, with integer width and height.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class VideoModel {

    public String videoUrl;//视频地址
    public String videoPic;//视频封面图片
    public int videoWidth;//视频宽度
    public int videoHeight;//视频高度
}
