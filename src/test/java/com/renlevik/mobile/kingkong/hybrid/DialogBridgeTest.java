/*
 * Drives each dialog call through WebPage under its own callback id and works the shadowed dialog
 * as a user would. It then checks the whole sequence of retCodes sent back for that id. The codes
 * helper turns the reply list into a string such as "[101, 301, 303]", so order and count are
 * compared in one assertion. The pattern is 101 when the call is taken, then 301 or 302 for the
 * choice, then 303 at the end.
 */
package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.renlevik.mobile.kingkong.StandInApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** toast, alert, confirm, prompt and actionsheet: the dialog shows and the user's choice goes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class DialogBridgeTest {

    @Test
    public void toastShowsTheMessage() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("toast", "{\"message\":\"已领取\"}", 1);
        assertEquals("已领取", ShadowToast.getTextOfLatestToast());
        assertEquals(101, page.reply(1).getInt("retCode"));
    }

    @Test
    public void alertRepliesShownThenConfirmedThenClosed() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        // The "button" text given in args is what clickInLatestDialog later looks for, so the two
        // strings must match.
        page.navigate("alert", "{\"title\":\"提示\",\"message\":\"券已过期\",\"button\":\"知道了\"}", 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.clickInLatestDialog("知道了");
        assertEquals("[101, 301, 303]", codes(page.replies(2)));
    }

    @Test
    public void confirmRepliesTheButtonChosen() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("confirm", "{\"message\":\"删除地址?\"}", 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除地址?", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // confirm's args name no buttons, so the negative button is clicked directly. The middle
        // code expected is 302, where a confirming click elsewhere yields 301.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        page.drain();
        assertEquals("[101, 302, 303]", codes(page.replies(3)));
    }

    @Test
    public void promptRepliesTheTextEntered() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("prompt", "{\"title\":\"备注\",\"placeholder\":\"写点什么\",\"confirm\":\"好\"}", 4);
        // findHint walks the dialog's decor view for the view whose hint is the placeholder sent
        // in args. The cast holds only if that view is an EditText.
        EditText input = (EditText) WebPage.findHint(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "写点什么");
        input.setText("少冰");
        page.clickInLatestDialog("好");
        List<JSONObject> replies = page.replies(4);
        assertEquals("[101, 301, 303]", codes(replies));
        // replies.get(1) is the 301 reply; it is the one expected to carry the typed text as
        // args.result.
        assertEquals("少冰", replies.get(1).getJSONObject("args").getString("result"));
    }

    @Test
    public void actionsheetRepliesTheIndexPicked() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("actionsheet", "{\"title\":\"配送方式\",\"selections\":[\"自提\",\"外卖\"]}", 5);
        page.clickInLatestDialog("外卖");
        List<JSONObject> replies = page.replies(5);
        assertEquals("[101, 301, 303]", codes(replies));
        // The index is zero-based: "外卖" is the second entry of selections, so 1.
        assertEquals(1, replies.get(1).getJSONObject("args").getInt("index"));
        // Picking an entry is expected to dismiss the sheet by itself; no close call is made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds "[a, b]" from each reply's retCode. The separator is added only once out holds more
     * than the opening "[", so there is no leading comma. For example, replies 101 and 301 give
     * "[101, 301]", and an empty list gives "[]".
     */
    private static String codes(List<JSONObject> replies) throws Exception {
        StringBuilder out = new StringBuilder("[");
        for (JSONObject r : replies) {
            out.append(out.length() > 1 ? ", " : "").append(r.getInt("retCode"));
        }
        return out.append("]").toString();
    }
}
