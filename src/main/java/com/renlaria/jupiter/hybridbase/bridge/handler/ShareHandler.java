/*
 * Bridges a page's share request to ShareManager. It copies request parameters into a ShareInfo,
 * builds an optional PageTrace from the "wxmp" object, and converts the "feed" list into channel
 * flag bits. The result is then forwarded to ShareManager. Success is reported before sharing
 * starts. The share outcome comes back through the listener as 101 on success or 203 on cancel,
 * each carrying the channel in the page's 10/20 numbering. release recycles the ShareInfo.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.renlaria.jupiter.share.ShareManager;
import com.renlaria.jupiter.share.ShareResultListener;
import com.renlaria.jupiter.share.icon.PageTrace;
import com.renlaria.jupiter.share.icon.ShareInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHandler extends JsHandlerBase {

    /**
     * Kept in a field so release can recycle it after the handler is done; it is set even when
     * validation fails.
     */
    public ShareInfo shareRequest;

    @Override
    public void execute() {
        int iconType = getRequest().params.optInt("type");
        String reqId = getRequest().params.optString("title");
        String shareUrl = getRequest().params.optString("desc");
        String iconUrl = getRequest().params.optString("image");
        String refReqId = getRequest().params.optString("url");
        JSONArray channels = getRequest().params.optJSONArray("feed");
        JSONObject content = getRequest().params.optJSONObject("wxmp");

        shareRequest = new ShareInfo();

        // A non-empty "title" and a non-empty "feed" array are required; otherwise an error is
        // reported and nothing is shared.
        if (!TextUtils.isEmpty(reqId) && channels != null && channels.length() != 0) {
            reportSuccess(null, false, null);
        } else {
            reportError("参数错误.");
            return;
        }

        PageTrace pageTrace = buildShareContent(iconType, content);
        shareRequest.refReqId = refReqId;
        shareRequest.iconType = iconType;
        shareRequest.pageTrace = pageTrace;
        shareRequest.reqId = reqId;
        shareRequest.shareUrl = shareUrl;
        shareRequest.iconUrl = iconUrl;
        shareRequest.loadIconIfMissing();
        // feed 10 and 20 become channel flags 1 and 2
        for (int i = 0; i < channels.length(); i++) {
            int feed = channels.optInt(i, 0);
            switch (feed) {
                case 10:
                    shareRequest.sortIndex |= 1;
                    break;
                case 20:
                    shareRequest.sortIndex |= 2;
                    break;
            }
        }
        // The host's context is cast to Activity, so the HybridView must sit in an Activity
        // context.
        ShareManager.getInstance((Activity) getHybridView().getContext()).share(shareRequest, new ShareResultListener() {
            @Override
            public void onSuccess(int channel) {
                JSONObject cbJson = new JSONObject();
                try {
                    // Channel 1 is reported as 10, and any other channel as 20.
                    cbJson.put("channel", channel == 1 ? 10 : 20);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ShareHandler.this.reportHandle(101, null, true, cbJson);
            }

            @Override
            public void onCancel(int channel) {
                JSONObject cbJson = new JSONObject();
                try {
                    cbJson.put("channel", channel == 1 ? 10 : 20);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ShareHandler.this.reportHandle(203, null, true, cbJson);
            }
        });
    }

    /**
     * Types 0 and 10 and any unknown type yield no PageTrace. Type 20 copies four strings from the
     * "wxmp" object into a new PageTrace, in the pairs shown below.
     */
    private PageTrace buildShareContent(int iconType, JSONObject content) {
        switch (iconType) {
            case 0:
            case 10:
                return null;
            case 20:
                String pageTrace = content.optString("webpageUrl");
                String refPageTrace = content.optString("userName");
                String reqId = content.optString("path");
                String refReqId = content.optString("hdImageData");
                PageTrace pageTraceObj = new PageTrace();
                pageTraceObj.pageName = pageTrace;
                pageTraceObj.referPageName = refPageTrace;
                pageTraceObj.reqId = reqId;
                pageTraceObj.referReqId = refReqId;
                return pageTraceObj;
        }
        return null;
    }

    /**
     * Skips recycling when execute has never run.
     */
    @Override
    public void release() {
        if (shareRequest != null) {
            shareRequest.recycle();
        }
    }
}
