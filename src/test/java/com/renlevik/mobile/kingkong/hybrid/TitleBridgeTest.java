/*
 * Checks the title bar calls through the fragment's toolbar. setTitle sets the web title on a
 * BaseTitleBar. A subtitle makes the fragment replace its bar with a TitleSubtitleBar, and a right
 * button set earlier must still be on the new bar. setRRButton's first reply is non-terminal, so a
 * later tap on the button can answer id 4 again with 301.
 */
package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renlaria.jupiter.hybridbase.widget.titlebar.BaseTitleBar;
import com.renlaria.jupiter.hybridbase.widget.titlebar.TitleSubtitleBar;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page's title bar calls: setTitle and the four buttons (setRRButton here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class TitleBridgeTest {

    @Test
    public void setTitleChangesTheTitle() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("setTitle", "{\"title\":\"我的活动\"}", 1);
        assertEquals(101, page.reply(1).getInt("retCode"));
        assertEquals("我的活动", ((BaseTitleBar) page.fragment.getToolBar()).getWebTitle());
    }

    @Test
    public void titleWithSubtitleSwapsTheBarAndKeepsItsButtons() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        // The button is set before the subtitle, so a bar swap that dropped existing buttons would
        // fail the last assertion.
        page.navigate("setRRButton", "{\"text\":\"完成\"}", 2);
        page.navigate("setTitle", "{\"title\":\"订单\",\"subtitle\":\"门店 SH1001\"}", 3);
        assertEquals(101, page.reply(3).getInt("retCode"));
        // The toolbar is fetched again after setTitle, because the subtitle call replaces the bar
        // object.
        View bar = (View) page.fragment.getToolBar();
        assertTrue(bar instanceof TitleSubtitleBar);
        // findText returns null when no view in the bar shows that text, so assertNotNull proves
        // the text is present.
        assertNotNull(Screens.findText(bar, "门店 SH1001"));
        assertNotNull(Screens.findText(bar, "完成"));
    }

    @Test
    public void rightButtonShowsAndItsClickCallsThePageBack() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("setRRButton", "{\"text\":\"完成\"}", 4);
        assertEquals(101, page.reply(4).getInt("retCode"));
        // Non-terminal keeps id 4 open for the reply the click sends.
        assertEquals(false, page.reply(4).getBoolean("isTerminal"));

        // The label's parent is taken as the clickable button, and the click is made on it.
        View button = (View) Screens.findText((View) page.fragment.getToolBar(), "完成").getParent();
        assertTrue(button.isShown());
        button.performClick();
        page.drain();
        assertEquals(301, page.reply(4).getInt("retCode"));
    }
}
