/*
 * Describes one share target: its share URL, icon, thumbnail and tracking ids. It can fetch its
 * icon asynchronously through ShareIconTask and release its bitmaps with recycle.
 */
package com.renlaria.jupiter.share.icon;

import android.graphics.Bitmap;

public class ShareInfo {
    public int iconType;
    public String shareUrl;
    public String iconUrl;
    public Bitmap icon;
    public Bitmap thumb;

    public String reqId;
    public String refReqId;

    public PageTrace pageTrace;

    public int sortIndex;

    /**
     * Each call starts a new ShareIconTask, and repeated calls run parallel downloads; only the
     * first non-null result is kept.
     */
    public void loadIcon(String defaultUrl) {
        ShareIconTask task = new ShareIconTask(this);
        task.execute(defaultUrl);
    }

    /**
     * Sets the icon address and starts its download the same way as loadIconIfMissing.
     */
    public void setImageUrl(String url) {
        iconUrl = url;
        loadIconIfMissing();
    }

    /**
     * The icon field is not checked here; only an iconType of 20 skips the download.
     */
    public void loadIconIfMissing() {
        if (iconType != 20) {
            loadIcon(iconUrl);
        }
    }

    /**
     * Recycled bitmaps stay referenced by icon and thumb, so they must not be drawn after this
     * call.
     */
    public void recycle() {
        if (icon != null) {
            icon.recycle();
        }
        if (thumb != null) {
            thumb.recycle();
        }
    }
}
