/*
 * Seeds the saved search history in preferences, opens the search page, and checks three things.
 * The page must show that history in stored order. It must fill the hot-tag flow once the server's
 * answer arrives. Confirming the clear-history dialog must hide the history and leave the stored
 * value empty.
 */
package com.renlevik.mobile.kingkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlevik.mobile.kingkong.biz.view.dialog.ClearHistoryDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The commodity search page (xbl://searchcommodity): saved history, hot tags from the stand-in, clearing history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SearchCommodityTest {

    @Test
    public void searchPageShowsHistoryAndHotTagsAndClearsHistory() throws Exception {
        // The history is stored as a JSON array string and must be written before the page opens,
        // because the assertions right after opening expect it already shown in that order.
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "search_key_history", "[\"牛奶\",\"可乐\"]");
        Activity page = Screens.open("xbl://searchcommodity");
        ViewGroup history = (ViewGroup) page.findViewById(R.id.history_flow);
        assertEquals(2, history.getChildCount());
        assertEquals("可乐", ((TextView) history.getChildAt(1)).getText().toString());

        ViewGroup hot = (ViewGroup) page.findViewById(R.id.hot_flow);
        // Hot tags come from a server request, so the test polls for up to 10 s until four tags
        // are in the flow rather than checking at once.
        assertTrue("no hot tags", Screens.waitFor(() -> hot.getChildCount() == 4, 10000));
        assertEquals(View.VISIBLE, page.findViewById(R.id.hot_title).getVisibility());
        // Each hot tag is an item view whose text sits in a child with id title, while each
        // history tag is itself the TextView.
        assertEquals("咖啡", ((TextView) hot.getChildAt(1).findViewById(R.id.title)).getText().toString());

        page.findViewById(R.id.tv_clear_history).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ClearHistoryDialog);
        confirm.findViewById(R.id.btn_i_knowed).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.history_title_container).getVisibility());
        assertEquals("", PrefUtil.getString(RuntimeEnvironment.getApplication(), "search_key_history"));
    }
}
