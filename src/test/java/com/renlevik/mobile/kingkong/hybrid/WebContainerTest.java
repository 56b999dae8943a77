package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;

import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.KingKongWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The web container opened by its xbl://web link, and the bridge's dispatch rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class WebContainerTest {

    @Test
    public void webLinkShowsThePageUnderTheTitleBarAndAnnouncesTheBridge() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        assertTrue(page.activity instanceof KingKongWebActivity);
        assertEquals(View.VISIBLE, ((View) page.fragment.getToolBar()).getVisibility());
        assertEquals(page.pageUrl, shadowOf(page.webView).getLastLoadedUrl());
        View loading = page.fragment.getView().findViewById(com.renlevik.mobile.kingkong.R.id.image_dialog_animator);
        // The loading view is shown until page.load finishes the load.
        assertTrue(loading.isShown());

        page.load("活动");
        assertFalse(loading.isShown());
        // After load the title comes from the page; the check yields null if the toolbar is not a
        // BaseTitleBar.
        assertEquals("活动", page.fragment.getToolBar() instanceof com.renlaria.jupiter.hybridbase.widget.titlebar.BaseTitleBar
                ? ((com.renlaria.jupiter.hybridbase.widget.titlebar.BaseTitleBar) page.fragment.getToolBar()).getWebTitle() : null);
        // Only the last evaluated script is checked, so the ready announcement is expected to come
        // after everything else run on load.
        assertTrue(page.scripts.get(page.scripts.size() - 1).contains("XBLAPPJSBridgeReady"));
    }

    @Test
    public void webLinkWithTheUrlAfterAnotherParameterLoadsThatPage() throws Exception {
        String page = StandIn.server().baseUrl() + "/app/app-store-h5/activity.html";
        // url is not the first parameter here. Uri.encode keeps its colon and slashes inside the
        // parameter value.
        KingKongWebActivity activity = (KingKongWebActivity) Screens.open("xbl://web?title=activity&url=" + Uri.encode(page));
        assertEquals(page, shadowOf(activity.fragment.webView).getLastLoadedUrl());
    }

    @Test
    public void failedOrTimedOutLoadShowsTheErrorPageWhichReloadsOnTap() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        android.webkit.WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // The client's callbacks are called directly to act out a started load that then gets a
        // refused connection.
        client.onPageStarted(page.webView, page.pageUrl, null);
        client.onReceivedError(page.webView, android.webkit.WebViewClient.ERROR_CONNECT, "refused", page.pageUrl);
        page.drain();
        View error = page.fragment.getView().findViewById(com.renlevik.mobile.kingkong.R.id.text_error);
        assertTrue(error.isShown());

        ((View) error.getParent().getParent()).performClick();
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        assertFalse(error.isShown());

        // A new start with no finish is left to time out.
        client.onPageStarted(page.webView, page.pageUrl, null);
        page.pass(20000);
        assertFalse(error.isShown());
        // The error is still hidden at 20000 ms and shown at 21500 ms, so the load timeout lies
        // between those two times.
        page.pass(1500);
        assertTrue(error.isShown());
    }

    @Test
    public void backGoesBackInThePageHistoryThenClosesTheContainer() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        shadowOf(page.webView).setCanGoBack(true);
        // With history available, back is expected to go back in the WebView rather than close the
        // activity.
        page.activity.onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.activity.isFinishing());

        shadowOf(page.webView).setCanGoBack(false);
        page.activity.onBackPressed();
        // With no history left, back finishes the container.
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void unknownMethodAnswers201() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        // navigate reports true even for an unknown method; the reply then carries 201 and status
        // "error".
        assertTrue(page.navigate("noSuchMethod", "{}", 7));
        JSONObject reply = page.reply(7);
        assertEquals(201, reply.getInt("retCode"));
        assertEquals("error", reply.getString("status"));
    }

    @Test
    public void callWithoutJsonArgsGetsNoHandlerAndNoReply() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        // Non-JSON args and null args are both accepted by navigate, yet ids 8 and 9 get no reply
        // at all.
        assertTrue(page.navigate("toast", "not json", 8));
        assertTrue(page.navigate("toast", null, 9));
        assertNull(page.reply(8));
        assertNull(page.reply(9));
        // Through prompt the same bad args are refused outright, with false.
        assertFalse(page.prompt("toast", "not json", 10));
    }

    @Test
    public void promptDeliversTheSameCall() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        // The prompt path reaches the same dispatch, so an unknown method answers 201 as it does
        // through navigate.
        assertTrue(page.prompt("noSuchMethod", "{}", 11));
        assertEquals(201, page.reply(11).getInt("retCode"));
    }
}
