/*
 * Media module made of a type code, compared with the MODEL_TYPE constants, and its resource
 * details.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlaria.jupiter.toolbox.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaModelVO {
    public final static int MODEL_TYPE_ICON = 10;
    public final static int MODEL_TYPE_ROOKIE_RECOMMEND = 20;
    public final static int MODEL_TYPE_NEW_SEPECIAL = 160;
    public final static int MODEL_TYPE_BANNER = 30;
    public final static int MODEL_TYPE_OPERATION = 40;
    public final static int MODEL_TYPE_RICH_BUTTON = 50;
    public final static int MODEL_TYPE_TOP_BANNER = 70;
    public final static int MODEL_TYPE_HEADLINE = 150; //头条

    public int modelType;
    public ArrayList<MediaResourceDetailsVO> mediaResourceDetails;

    public List<MediaResourceDetailsVO> getMediaResourceDetails(){

        // Returns the shared immutable empty list when the field is null or empty. Callers can
        // iterate the result without a null check but must not add to it. The raw
        // Collections.EMPTY_LIST makes this an unchecked conversion.
        return CollectionUtil.isEmpty(mediaResourceDetails)?Collections.EMPTY_LIST:mediaResourceDetails;
    }
}
