/*
 * Tests the share call end to end. The page's share should open ShareActivity showing only the
 * channels listed in feed, and a tap on a channel should hand the message to the messaging SDK and
 * close the sheet. The SDK's answer, delivered to WXEntryActivity, should reach the page under the
 * share's callback id. ShareManager keeps one static instance, so newProcess clears it before
 * every test; otherwise a manager built in an earlier test would carry its message into the next
 * one. Further cases cover an uploaded image used as the thumbnail and a share with no feed, which
 * is refused.
 */
package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.renlaria.jupiter.share.ShareActivity;
import com.renlaria.jupiter.share.ShareManager;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** share: the page's share opens the share sheet with the channels it asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ShareBridgeTest {

    /**
     * ShareManager is kept for the life of the process; every test here boots a new app in the
     * same JVM, so it starts as a new process would, without one.
     */
    @Before
    public void newProcess() throws Exception {
        // The field is looked up by the name "instance". If it is renamed in ShareManager, this
        // throws NoSuchFieldException and every test in the class fails before it starts.
        java.lang.reflect.Field instance = ShareManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        instance.set(null, null);
    }

    @Test
    public void shareOpensTheSheetWithTheAskedChannels() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/sharelanding.html");
        // feed [10] asks for a single channel, so one channel layout is expected to be visible and
        // the other gone.
        page.navigate("share", "{\"title\":\"好友送券\",\"desc\":\"领 5 元券\",\"url\":\"" + page.pageUrl + "\",\"feed\":[10]}", 1);
        assertEquals(101, page.reply(1).getInt("retCode"));

        Intent started = Screens.nextStarted();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        Activity sheet = Screens.open(started);
        // found by the first commit's numbers (ShareResources): wx_contact_layout, wx_moments_layout
        assertEquals(View.VISIBLE, sheet.findViewById(2131231416).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(2131231418).getVisibility());

        // The SDK hands the message to WeChat's entry (not on this machine, so it goes nowhere) and the sheet closes.
        sheet.findViewById(R.id.wx_contact_layout).performClick();
        // The started intent's package shows that the message left the app. Nothing runs on that
        // side in the test.
        assertEquals("com.tencent.mm", Screens.nextStarted().getComponent().getPackageName());
        // The sheet is expected to close as soon as it hands off.
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void wechatsAnswerReachesThePageThroughTheEntryActivity() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/sharelanding.html");
        // feed [10,20] shows both channels. The moments layout is clicked, and the final reply is
        // expected to name channel 20.
        page.navigate("share", "{\"title\":\"好友送券\",\"url\":\"" + page.pageUrl + "\",\"feed\":[10,20]}", 3);
        Activity sheet = Screens.open(Screens.nextStarted());
        sheet.findViewById(R.id.wx_moments_layout).performClick();

        // WeChat answers the way its side of the SDK does: a message to <app>.wxapi.WXEntryActivity.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields into the bundle that the entry activity will read.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        // targetPkgName is this app's package, so send starts an intent for the app's own entry
        // activity, as the next lines assert.
        args.targetPkgName = page.activity.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(page.activity, args);
        Intent answer = Screens.nextStarted();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Activity entry = Screens.open(answer);
        // Opening the entry activity handles the answer. drain then lets the resulting reply reach
        // the page before it is read.
        page.drain();

        assertTrue(entry.isFinishing());
        assertEquals(101, page.reply(3).getInt("retCode"));
        assertEquals(20, page.reply(3).getJSONObject("args").getInt("channel"));
        // Unlike the first 101 from share, this reply is terminal and closes id 3.
        assertTrue(page.reply(3).getBoolean("isTerminal"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageShareWithAThumbnailSizedImageGoesToWechat() throws Exception {
        // A 150x150 PNG, the thumbnail's own size, put on the stand-in server the way a page uploads one.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // NATIVE graphics mode makes Bitmap.compress produce real PNG bytes. The quality argument
        // has no effect on PNG.
        Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The multipart body is written in three pieces: the part header naming field "file", the
        // raw PNG, and the closing "--B--" delimiter, all under boundary "B".
        HttpURLConnection post = (HttpURLConnection) new URL(StandIn.server().baseUrl() + "/tools/pictures/upload").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        post.getOutputStream().write("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"icon.png\"\r\n\r\n".getBytes());
        post.getOutputStream().write(png.toByteArray());
        post.getOutputStream().write("\r\n--B--\r\n".getBytes());
        // Reading the response completes the request. Its "data" field is taken as the image
        // reference passed to share.
        String image = new org.json.JSONObject(new String(post.getInputStream().readAllBytes(), "UTF-8")).getString("data");

        WebPage page = WebPage.open("/app/app-store-h5/sharelanding.html");
        page.navigate("share", "{\"type\":30,\"title\":\"好友送券\",\"image\":\"" + image + "\",\"feed\":[10]}", 4);
        Activity sheet = Screens.open(Screens.nextStarted());
        // The thumbnail is filled in asynchronously, so the test waits up to 10000 ms for the
        // shared message's icon before tapping. getInstance(null) runs after the sheet is open, by
        // when the manager is expected to exist.
        assertTrue(Screens.waitFor(() -> ShareManager.getInstance(null).getShareMessage().icon != null, 10000));
        sheet.findViewById(R.id.wx_contact_layout).performClick();
        assertEquals("com.tencent.mm", Screens.nextStarted().getComponent().getPackageName());
    }

    @Test
    public void shareWithoutChannelsAnswersTheError() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/sharelanding.html");
        page.navigate("share", "{\"title\":\"好友送券\"}", 2);
        // Without feed the call is refused with 202.
        assertEquals(202, page.reply(2).getInt("retCode"));
        // nextStarted returns null, so no sheet or other screen was started.
        assertEquals(null, Screens.nextStarted());
    }
}
