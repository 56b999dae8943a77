package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.renlevik.mobile.kingkong.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** pay: channel 2 goes to Alipay (its stand-in answers cancelled), channel 1 to WeChat (not installed here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class PayBridgeTest {

    @Test
    public void alipayCancelledAnswersTheError() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/orderconfirm.html");
        page.navigate("pay", "{\"channel\":2,\"payParams\":\"app_id=2021&biz_content=order-1&sign=x\"}", 1);
        for (long end = System.currentTimeMillis() + 5000; page.reply(1) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            page.drain();
        }
        assertNotNull(page.reply(1));
        assertEquals(202, page.reply(1).getInt("retCode"));
    }

    @Test
    public void wechatPayWithoutWechatShowsInstallNoticeAndAnswersTheError() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/orderconfirm.html");
        page.navigate("pay", "{\"channel\":1,\"payParams\":\"{\\\"appid\\\":\\\"wx0000000000000000\\\",\\\"partnerid\\\":\\\"p1\\\","
                + "\\\"prepayid\\\":\\\"wx1\\\",\\\"package\\\":\\\"Sign=WXPay\\\",\\\"noncestr\\\":\\\"n\\\",\\\"timestamp\\\":\\\"1\\\",\\\"sign\\\":\\\"s\\\"}\"}", 2);
        assertEquals("支付失败，请安装微信APP", ShadowToast.getTextOfLatestToast());
        assertEquals(202, page.reply(2).getInt("retCode"));
    }
}
