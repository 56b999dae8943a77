/*
 * Represents one image ad with its delivery window, its exposure limits and a locally cached image
 * file. Ads are identified by their first picture URL. syncCacheAd copies the file path and
 * exposure counters from a cached copy, and the two threshold checks compare those counters with
 * the per-day and per-activity limits.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class FlatMediaAdsTemplateBo {
    public ArrayList<String> resourcePics = null;// 图片地址：只取第一张
    public String resourceJumpUrl = null;// 跳转地址
    public String resourceBeginTime = null;// 开始投放时间
    public String resourceEndTime = null;// 投放结束时间

    public int exposureCount;
    public int activityExposureCount = 0;
    public long timeOfExposureInADay = 0L;
    public int hasExposuredCountInADay = 0;
    public int hasExposuredCountInActivity = 0;

    // 图片在手机内部的文件地址
    public String filePath;

    public boolean isEmpty() {
        return resourcePics == null || resourcePics.isEmpty();
    }

    /**
     * True whenever a path has been recorded; whether the file itself exists is not checked.
     */
    public boolean existImageFile() {
        return (filePath != null);
    }

    /**
     * Two ads without pictures never match, not even each other; other must be non-null.
     */
    public boolean isSameAdBo(FlatMediaAdsTemplateBo other) {
        if (isEmpty() || other.isEmpty()) {
            return false;
        } else {
            return resourcePics.get(0).equals(other.resourcePics.get(0));
        }
    }

    public String getImageUrl() {
        if (isEmpty()) {
            return "";
        }
        return resourcePics.get(0);
    }

    /**
     * Copies only local state, so the URLs, times and limits of this instance stay as received.
     */
    public void syncCacheAd(FlatMediaAdsTemplateBo cachedAd) {
        this.filePath = cachedAd.filePath;
        this.hasExposuredCountInADay = cachedAd.hasExposuredCountInADay;
        this.hasExposuredCountInActivity = cachedAd.hasExposuredCountInActivity;
        this.timeOfExposureInADay = cachedAd.timeOfExposureInADay;
    }

    /**
     * A limit of 0 means no limit. For example, a limit of 3 is reached once 3 exposures have been
     * counted that day.
     */
    public boolean reachThresHold() {
        if (exposureCount == 0) {
            return false;
        }
        return hasExposuredCountInADay >= exposureCount;
    }

    /**
     * Applies the same rule to the activity-wide count and limit.
     */
    public boolean reachActivityThresHold() {
        if (activityExposureCount == 0) {
            return false;
        }
        return hasExposuredCountInActivity >= activityExposureCount;
    }
}
