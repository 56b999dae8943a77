/*
 * Share payload; isValid requires a non-empty title and shareUrl, while img and desc may be empty.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import android.text.TextUtils;

public class ThirdPartyShareModel {

    public String img;
    public String title;
    public String desc;
    public String shareUrl;

    public boolean isValid() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(shareUrl);
    }
}
