/*
 * Base data for one media resource: type, texts and colours, one picture or a picture list, jump
 * URL, time window, content and tags. It also defines constants for resource types and for English
 * entry-point names such as in-shop and takeout.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

public class MediaResourceBaseVO {

    public final static int RES_TYPE_IMG = 10;
    public final static int RES_TYPE_VIDEO = 20;

    public String backgroundColor;
    public String resourcePic;
    public List<String> resourcePics = null;
    public String resourceTitle;
    public int resourceType;
    public int floorCount;
    public String resourceJumpUrl;
    public String resourceSubTitle;
    public String resourceTitleColor;
    public String resourceSubTitleColor;
    public String resourceEnName;
    /**
     * Begin and end times stay null unless the response supplies them.
     */
    public String resourceBeginTime = null;
    public String resourceEndTime = null;
    public int resourceContentType;
    public int resourceId;
    public String resourceContent;

    public boolean isAdvertisementEmpty() {
        // An advertisement counts as empty when resourcePics is null or has no entries; the single
        // resourcePic field is not checked.
        return resourcePics == null || resourcePics.size() == 0;
    }

    public List<String> resourceTags = null;

    public static final String EN_NAME_ORDER_MEAL = "in_shop";
    public static final String EN_NAME_TAKE_OUT = "takeout";
    public static final String EN_NAME_RECHARGE = "recharge";
    public static final String EN_NAME_SHARE = "share";
    public static final String EN_NAME_SELF_PICK_UP = "self_pick_up";
    public static final String EN_NAME_SCAN_SHOPPING = "scan";
}
