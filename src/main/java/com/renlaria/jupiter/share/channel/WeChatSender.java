/*
 * Sends a ShareInfo to WeChat through the open SDK and turns WeChat's answer into
 * ShareResultListener calls. Callers get the singleton, set a listener, then call send, which
 * records the channel and picks a message builder from iconType. The builders end in api.sendReq,
 * some only after an icon download finishes, and not at all if it fails. onResponse takes the
 * SDK's error code and reports against the channel recorded by the most recent send, so
 * overlapping sends share that one field.
 */
package com.renlaria.jupiter.share.channel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renlaria.jupiter.share.ShareResultListener;
import com.renlaria.jupiter.share.icon.ShareInfo;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatSender {

    private final static String TAG = WeChatSender.class.getSimpleName();
    /**
     * Static and created only when the manifest holds a non-empty wx_app_id; otherwise it stays
     * null.
     */
    public static IWXAPI api;
    private static WeChatSender instance;
    private ShareResultListener listener;
    /**
     * Thumbnails are scaled to 150 by 150 pixels whatever the source aspect ratio.
     */
    private int thumbWidth = 150;
    private int thumbHeight = 150;
    // 回调给监听者的渠道：1 微信好友，2 朋友圈
    private int channel;

    private WeChatSender(Activity activity) {
        String appId = AppInfo.getManifestValue(activity, "wx_app_id", "");
        if (TextUtils.isEmpty(appId)) {
            Logger.error(TAG, "wxshare appId is empty");
        } else {
            api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, false);
            api.registerApp(appId);
        }
    }

    /**
     * Only the first call's activity is used; later activities are ignored, unlike
     * ShareManager.getInstance.
     */
    public static WeChatSender getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeChatSender(activity);
        }
        return instance;
    }

    /**
     * Appends the current time in milliseconds to the type, e.g. type img at millisecond 123 gives
     * img123; a null type yields just the number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * isRecycle frees the bitmap once it is encoded, so pass false whenever the caller still needs
     * that bitmap.
     */
    public static byte[] compressToPng(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (isRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public WeChatSender setListener(ShareResultListener listener) {
        this.listener = listener;
        // Returns the singleton for chaining, which is this same object once created through
        // getInstance.
        return instance;
    }

    /**
     * With no listener set, every code is ignored. For example, ERR_OK after a moments send calls
     * onSuccess(2).
     */
    public void onResponse(int code) {
        if (listener != null) {
            switch (code) {
                case BaseResp.ErrCode.ERR_OK:
                    listener.onSuccess(channel);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    listener.onCancel(channel);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // 不做回调
                    break;
                default:
                    // 其它错误一律按取消处理
                    listener.onCancel(channel);
                    break;
            }
        }
    }

    public void send(ShareInfo shareMessage, int where) {
        if (shareMessage == null) {
            Logger.error(TAG, " shareMessage or wxMessage is null object");
            return;
        }

        // where 0 gives channel 1 and any other value gives channel 2. It is recorded before the
        // iconType check, so an unknown iconType still changes it.
        channel = (where == 0) ? 1 : 2;

        // iconType 0 and 10 send a webpage, 20 a mini program, and 30 the attached icon as an
        // image; any other value sends nothing.
        switch (shareMessage.iconType) {
            case 0:
                sendWebpage(shareMessage, where);
                break;
            case 10:
                sendWebpage(shareMessage, where);
                break;
            case 20:
                sendMiniProgram(shareMessage, where);
                break;
            case 30:
                sendImage(shareMessage.icon, where);
                break;
            default:
                break;
        }
    }

    private void sendWebpage(final ShareInfo shareMessage, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareMessage.refReqId;

        final WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = shareMessage.reqId;
        message.description = shareMessage.shareUrl;

        if (shareMessage.icon != null) {
            Bitmap bmp = Bitmap.createScaledBitmap(shareMessage.icon, thumbWidth, thumbHeight, true);
            // The source icon is recycled only when scaling produced a new bitmap. This keeps
            // shareMessage.icon usable when it was already 150 by 150 and createScaledBitmap
            // returned it unchanged.
            message.thumbData = compressToPng(bmp, bmp != shareMessage.icon);
            if (!isThumbSmallEnough(message.thumbData)) {
                // 缩略图不小于 32KB 时不附带
                message.thumbData = null;
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Integer division floors the kilobytes: 32767 bytes gives 31 and passes, 32768 gives 32 and
     * fails, and null always fails.
     */
    public boolean isThumbSmallEnough(byte[] thumbData) {
        return thumbData != null && (thumbData.length / 1024 < 32);
    }

    private void sendImage(Bitmap bitmap, int scene) {
        WXImageObject webpage = new WXImageObject(bitmap);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = webpage;

        // The caller's bitmap is recycled once a separate thumbnail exists, and the thumbnail is
        // recycled after encoding, so callers must not reuse the bitmap afterwards.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
        if (thumb != bitmap) bitmap.recycle();
        message.thumbData = compressToPng(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    private void sendMiniProgram(ShareInfo shareMessage, int where) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.userName = shareMessage.pageTrace.referPageName;
        miniProgramObj.webpageUrl = shareMessage.pageTrace.pageName;
        miniProgramObj.path = shareMessage.pageTrace.reqId;

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = shareMessage.reqId;
        msg.description = shareMessage.shareUrl;
        msg.mediaObject = miniProgramObj;

        // For moments (where 1) the mini program message is not sent; the image at iconUrl is
        // posted to the timeline as a plain image. Otherwise the image at pageTrace.referReqId
        // becomes the thumbnail, and the mini program goes to a chat session.
        if (where == 1) {
            sendImageFromUrl(shareMessage.iconUrl);
        } else {
            sendWebpageWithThumb(shareMessage.pageTrace.referReqId, msg);
        }
    }

    private void sendWebpageWithThumb(String iconUrl, final WXMediaMessage message) {
        ShareIconLoader iconLoader = new ShareIconLoader();
        iconLoader.setCallback(new ShareIconLoader.IconCallback() {
            @Override
            public void onIconLoaded(Bitmap bitmap) {
                // 图标下载失败
                if (bitmap == null) {
                    // Nothing is sent in this case, and no listener call is made from here.
                    return;
                }
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
                if (thumb != bitmap) bitmap.recycle();
                message.thumbData = compressToPng(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = message;
                // The scene is fixed to a chat session here, independent of the where value given
                // to send.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        });
        iconLoader.loadIcon(iconUrl);
    }

    private void sendImageFromUrl(String iconUrl) {
        ShareIconLoader iconLoader = new ShareIconLoader();
        iconLoader.setCallback(new ShareIconLoader.IconCallback() {
            @Override
            public void onIconLoaded(Bitmap bitmap) {
                // 图标下载失败
                if (bitmap == null) {
                    return;
                }
                // The timeline scene is fixed here, and sendImage recycles the downloaded bitmap
                // once it has been scaled.
                sendImage(bitmap, SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        iconLoader.loadIcon(iconUrl);
    }
}
