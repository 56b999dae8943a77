package com.renlevik.mobile.kingkong.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.renlaria.jupiter.pay.wxpay.WXPayCallbackActivity;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.hybrid.WebPage;
import com.renlevik.mobile.kingkong.biz.view.dialog.PayWaySelectDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;

/**
 * xbl://scanpay as a signed-in user: the pay code the stand-in issues, drawn as Code128 and QR and
 * renewed every 60 s; the pay channel chosen in PayWaySelectDialog; the redirect poll (waiting
 * until a till scans the code) and the payment it starts, whose cancelled/failed answer is shown;
 * the page's pay and paySign calls (PayHandler, ScanPayHandler) as the bridge hands them over.
 * Alipay is its stand-in (cancelled unless a test sets a result); WeChat the real open SDK, which
 * finds no WeChat on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPayTest {

    @After
    public void signOut() {
        Screens.signedOut(); // the app's account is process-wide: leave it as a fresh start has it
    }

    /**
     * JUnit builds a new instance for each test, so this field is fetched again per test.
     */
    private final ApiServer server = StandIn.server();

    @After
    public void alipayAnswersCancelled() {
        // Clearing the result after every test means the next test starts with Alipay answering
        // cancelled unless it sets a status itself.
        PayTask.setResult(null);
    }

    @Test
    public void payCodeDecodesToTheIssuedCodeAndIsRenewed() throws Exception {
        Screens.signedIn("tk-13800000002");
        Activity pay = openWithCode();
        String code = last(server.issuedPayCodes());
        // The Code128 image and the QR image must both carry the most recently issued code.
        assertEquals(code, decode(pay, R.id.img_paycode_oned, BarcodeFormat.CODE_128));
        assertEquals(code, decode(pay, R.id.img_paycode_qrcode, BarcodeFormat.QR_CODE));
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.img_member).getVisibility()); // not a member
        assertTrue(((TextView) pay.findViewById(R.id.text_score)).getText().toString().startsWith("当前80积分"));

        // Advancing the main looper clock by 60 s fires the renewal timer without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(Screens.waitFor(() -> !code.equals(last(server.issuedPayCodes()))
                && last(server.issuedPayCodes()).equals(decode(pay, R.id.img_paycode_qrcode, BarcodeFormat.QR_CODE)), 5000));
        assertEquals(last(server.issuedPayCodes()), decode(pay, R.id.img_paycode_oned, BarcodeFormat.CODE_128));
    }

    @Test
    public void redirectStartsTheChosenPaymentAndShowsItsAnswer() throws Exception {
        Screens.signedIn("tk-13800000002");
        // WeChat (the first channel): the open SDK finds no WeChat here
        Activity pay = openWithCode();
        assertEquals("微信支付", ((TextView) pay.findViewById(R.id.text_pay)).getText().toString()); // the first channel at first
        server.scanAtTill(last(server.issuedPayCodes()));
        assertTrue(Screens.waitFor(() -> Screens.toasted("支付失败，请安装微信APP"), 10000));
        assertTrue(Screens.toasted("1 1"));

        // Alipay (the second row): the new channel is sent, and the stand-in answers cancelled
        choose(pay, 1);
        // Row positions start at zero while channel codes start at one: row 1 sends "2", and row 2
        // sends "3" further down. Both the code request and the poll must carry the new channel.
        assertTrue(Screens.waitFor(() -> "2".equals(last(server.requests("acquirecode.xbl")).get("channelcode"))
                && "2".equals(last(server.requests("pollqueryredirect.xbl")).get("channelcode")), 5000));
        assertEquals("支付宝", ((TextView) pay.findViewById(R.id.text_pay)).getText().toString());
        server.scanAtTill(last(server.issuedPayCodes()));
        assertTrue(Screens.waitFor(() -> "支付宝支付取消".equals(Screens.toast()), 10000));
    }

    @Test
    public void pollStates() throws Exception {
        Screens.signedIn("tk-13800000002");
        Activity pay = openWithCode();
        // waiting: polled about every second, nothing started
        int polls = server.requests("pollqueryredirect.xbl").size();
        Screens.pass(1500);
        // The test requires at least three new polls during the 1.5 s passed, and nothing may be
        // started while the server is still waiting.
        assertTrue(server.requests("pollqueryredirect.xbl").size() >= polls + 3);
        assertTrue(!pay.isFinishing() && Screens.nextStarted() == null);

        // balance (third channel) with an empty balance: 116011, the channel dialog with the tip
        choose(pay, 2);
        assertTrue(Screens.waitFor(() -> "3".equals(last(server.requests("pollqueryredirect.xbl")).get("channelcode")), 5000));
        // The dialog shown before the scan is kept, so the wait can tell when a new dialog
        // appears.
        Dialog before = ShadowDialog.getLatestDialog();
        server.scanAtTill(last(server.issuedPayCodes()));
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000));
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.text_notenoughbalance);
        assertEquals("账户余额不足，请切换支付方式", tip.getText().toString());

        // balance with money left: the result page opens and the pay code closes
        Screens.signedOut();
        // A second account signs in by phone and password, for a user whose balance lets the
        // payment go through.
        Screens.signIn("13800000001", "1234");
        Activity rich = openWithCode();
        choose(rich, 2);
        assertTrue(Screens.waitFor(() -> server.requests("pollqueryredirect.xbl").stream()
                .anyMatch(p -> "3".equals(p.get("channelcode")) && "tk-13800000001".equals(p.get(":token"))), 5000));
        String code = last(server.issuedPayCodes());
        server.scanAtTill(code);
        assertTrue(Screens.waitFor(rich::isFinishing, 10000));
        Intent result = Screens.nextStarted();
        assertNotNull(result);
        // The started link carries the result page's address in its "url" query parameter, so it
        // is parsed a second time.
        Uri page = Uri.parse(Uri.parse(result.getDataString()).getQueryParameter("url"));
        assertTrue(page.toString(), page.getPath().endsWith("/app/app-store-h5/payresult.html"));
        assertEquals(code, page.getQueryParameter("authcode"));
    }

    private Activity openWithCode() throws Exception {
        // The newest poll time before opening lets the wait below confirm that this screen, and
        // not an earlier one, is now polling.
        long older = newestPolled(server.requests("pollqueryredirect.xbl"));
        Activity pay = Screens.open("xbl://scanpay");
        assertTrue(Screens.waitFor(() -> pay.findViewById(R.id.layout_paycode).getVisibility() == View.VISIBLE
                && pay.findViewById(R.id.text_score).getVisibility() == View.VISIBLE
                && last(server.issuedPayCodes()).equals(decode(pay, R.id.img_paycode_qrcode, BarcodeFormat.QR_CODE)), 5000));
        // this screen polls too: the stand-in sends a payment to the newest screen polling
        assertTrue(Screens.waitFor(() -> newestPolled(server.requests("pollqueryredirect.xbl")) > older, 5000));
        // Intents started by earlier screens are dropped so that Screens.nextStarted() returns
        // only what this page starts.
        Screens.dropStarted(); // drop what earlier screens started
        return pay;
    }

    /** Taps the channel row at position in the dialog behind the channel line. */
    private static void choose(Activity pay, int position) throws Exception {
        pay.findViewById(R.id.text_pay).performClick();
        PayWaySelectDialog dialog = (PayWaySelectDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_payway);
        // Rows are bound asynchronously, so the test waits until a view holder exists at that
        // position before tapping.
        assertTrue(Screens.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null, 3000));
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.pass(200);
    }

    /**
     * Returns 0 for an empty list, so any poll at all counts as newer. Long.parseLong throws if an
     * entry has no "createTime".
     */
    private static long newestPolled(List<Map<String, String>> polls) {
        long newest = 0;
        for (Map<String, String> p : polls) {
            newest = Math.max(newest, Long.parseLong(p.get("createTime")));
        }
        return newest;
    }

    /**
     * Returns null for an empty list rather than throwing.
     */
    private static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The text a ZXing reader finds in the image view's bitmap, or null. */
    private static String decode(Activity a, int id, BarcodeFormat format) {
        ImageView view = a.findViewById(id);
        // Returns null until the view shows a bitmap, so a waitFor that calls this keeps polling.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Stride w copies the rows contiguously, which is the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the reader to one format makes a Code128 check fail on a QR image, and the
        // reverse.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(format));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void alipayAnswerGoesBackToThePage() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/orderconfirm.html");
        // The last argument is the callback id, and awaitReply waits for the reply carrying that
        // same id.
        page.navigate("pay", "{\"channel\":2,\"payParams\":\"app_id=standin&out_trade_no=P1\"}", 11);
        JSONObject cancelled = page.awaitReply(11, 5000);
        assertNotNull(cancelled);
        assertEquals("error", cancelled.getString("status"));
        // With no result set, Alipay answers cancelled, and the page gets an error reply with
        // retCode 202.
        assertEquals(202, cancelled.getInt("retCode"));

        // This result status makes the next pay call reply success with retCode 101.
        PayTask.setResultStatus("9000");
        page.navigate("pay", "{\"channel\":2,\"payParams\":\"app_id=standin&out_trade_no=P2\"}", 12);
        JSONObject paid = page.awaitReply(12, 5000);
        assertNotNull(paid);
        assertEquals("success", paid.getString("status"));
        assertEquals(101, paid.getInt("retCode"));
    }

    @Test
    public void wechatPayWithoutWechatInstalled() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/orderconfirm.html");
        // The WeChat payParams value is itself a JSON string nested inside the outer JSON, hence
        // the double escaping.
        page.navigate("pay", "{\"channel\":1,\"payParams\":\"{\\\"appid\\\":\\\"wx-standin\\\",\\\"partnerid\\\":\\\"1900000109\\\","
                + "\\\"prepayid\\\":\\\"wx1\\\",\\\"package\\\":\\\"Sign=WXPay\\\",\\\"noncestr\\\":\\\"n1\\\","
                + "\\\"timestamp\\\":\\\"1700000000\\\",\\\"sign\\\":\\\"s1\\\"}\"}", 21);
        JSONObject reply = page.awaitReply(21, 5000);
        assertNotNull(reply);
        assertEquals("error", reply.getString("status"));
        assertEquals(202, reply.getInt("retCode"));
        assertTrue(Screens.toasted("支付失败，请安装微信APP"));
        // WeChat's pay answer page, laid out by the first commit's number
        Activity back = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WXPayCallbackActivity.class));
        // The fixed resource id must still resolve to this layout's entry name, so if the
        // resources are renumbered this line fails.
        assertEquals("activity_wxpay_call_back", back.getResources().getResourceEntryName(2131361851));
    }

    @Test
    public void paySignOpensTheSigningPageOrRefusesBadArguments() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/orderconfirm.html");
        // Opening the page starts an intent of its own, which is discarded so the next check sees
        // only the signing page.
        Screens.dropStarted(); // what opening the page started
        page.navigate("paySign", "{\"signChannel\":20,\"signUrl\":\"https://sign.example/contract?id=9\"}", 31);
        Intent browser = Screens.nextStarted();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://sign.example/contract?id=9", browser.getDataString());

        // signChannel 30 without a signUrl is refused with retCode 202 and errCode 10 in the
        // reply's args.
        page.navigate("paySign", "{\"signChannel\":30}", 32);
        JSONObject refused = page.awaitReply(32, 3000);
        assertEquals(202, refused.getInt("retCode"));
        assertEquals(10, refused.getJSONObject("args").getInt("errCode"));
    }
}
