/*
 * Robolectric tests that drive the address screens through their links and check both the widgets
 * and the server-side address list from StandIn.server() for PHONE. follow and returnResult replay
 * the start-for-result round trip by hand: follow opens the started activity and records its
 * intent, and returnResult feeds the finished activity's result code and data back to its caller.
 * search and openChooser poll with Screens.waitFor for up to 10 s, because the lists fill in
 * asynchronously. Tests that add or delete addresses count on the saved list's size before and
 * after.
 */
package com.renlevik.mobile.kingkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFuzzyAddressModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayAddressModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The delivery-address screens (choose, search, add/edit/delete) as the signed-in user 13800000002. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AddressTest {

    /**
     * The account whose saved addresses every test reads and changes.
     */
    private static final String PHONE = "13800000002";

    @Before
    public void signIn() {
        // Each test starts from a fixed test location and a fresh sign-in, so no test depends on
        // what the one before it left signed in.
        AMapLocationClient.setTestLocation(31.2315, 121.4748, "021");
        Screens.signedIn("tk-" + PHONE);
    }

    /**
     * Tests add to and look things up in this array, so the chooser's row count is always compared
     * with its current size.
     */
    static JSONArray savedAddresses() {
        return StandIn.server().user(PHONE).getJSONArray("addresses");
    }

    static ListView list(Activity chooser) {
        return (ListView) chooser.findViewById(R.id.address_listview);
    }

    static Activity openChooser() throws Exception {
        // The expected count is read once, after the chooser opens. Any mismatch that lasts 10 s
        // fails with "list not loaded".
        Activity chooser = Screens.open("xbl://chooseaddress");
        int saved = savedAddresses().size();
        assertTrue("list not loaded", Screens.waitFor(() -> list(chooser).getAdapter().getCount() == saved, 10000));
        return chooser;
    }

    /** Opens the activity the given one started, as Android would. */
    static Activity follow(Activity from, String link) throws Exception {
        // The intent is taken from what the caller started for result, and its data link is
        // checked against link before anything is opened.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(link, next.getDataString());
        Activity opened = Screens.open(new Intent(next));
        // The original intent is kept so that returnResult can hand it back as the request when
        // delivering the result.
        startedBy.put(opened, next);
        return opened;
    }

    /**
     * An identity map, so entries are matched by activity instance and not by any equals override.
     */
    private static final java.util.Map<Activity, Intent> startedBy = new java.util.IdentityHashMap<>();

    /** Hands the finished activity's result back to the one that started it. */
    static void returnResult(Activity finished, Activity to, int requestCode) {
        // The finished activity must already be finishing. Only activities opened through follow
        // have an entry in startedBy to replay.
        assertTrue(finished.isFinishing());
        Intent data = shadowOf(finished).getResultIntent();
        shadowOf(to).receiveResult(startedBy.get(finished), shadowOf(finished).getResultCode(), data);
    }

    static RecyclerView results(Activity search) {
        return (RecyclerView) search.findViewById(R.id.search_address_rv);
    }

    /** Types a keyword in the address search and waits for the places. */
    static void search(Activity search, String keyword, int expected) throws Exception {
        ((EditText) search.findViewById(R.id.edittext_search)).setText(keyword);
        // The wait needs an exact match, so a search that returns more places than expected also
        // times out.
        assertTrue("no places", Screens.waitFor(() -> results(search).getAdapter().getItemCount() == expected, 10000));
        RecyclerView rv = results(search);
        // Measuring and laying out at a fixed 720x1280 makes the RecyclerView create its row
        // views. Without this, getChildAt would return null, since Robolectric does not lay out
        // the view by itself.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
    }

    static String rowText(Activity chooser, int row, int id) {
        ListView lv = list(chooser);
        // A row is built fresh from the adapter with no recycled view, so it does not depend on
        // which rows the ListView has laid out.
        View v = lv.getAdapter().getView(row, null, lv);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void chooserListsTheSavedAddresses() throws Exception {
        Activity chooser = openChooser();
        // Checks the first saved address's text ending, the name with its title suffix, and its
        // label.
        assertTrue(rowText(chooser, 0, R.id.address_text).endsWith("来福士广场3楼"));
        assertEquals("李小红(女士)", rowText(chooser, 0, R.id.text_name));
        assertEquals("家", rowText(chooser, 0, R.id.label_text));
    }

    @Test
    public void searchingListsMatchingPlacesAndReturnsThePick() throws Exception {
        Activity chooser = openChooser();
        chooser.findViewById(R.id.searchbar).performClick();
        Activity search = follow(chooser, "xbl://searchaddress");
        search(search, "广场", 2);
        TextView first = (TextView) results(search).getChildAt(0).findViewById(R.id.text_address);
        assertEquals("黄浦区人民大道", first.getText().toString());

        results(search).getChildAt(0).performClick();
        // A search pick finishes with result code 2 and puts the chosen place, with its store id,
        // under FUZZYADDRESS.
        assertEquals(2, shadowOf(search).getResultCode());
        BaseFuzzyAddressModel pick = shadowOf(search).getResultIntent().getParcelableExtra("FUZZYADDRESS");
        assertEquals("1001", pick.storeId);
        // Once the pick reaches the chooser, the chooser sets its own result: a
        // TakeawayAddressModel whose receiveAddress matches the picked place.
        returnResult(search, chooser, 2);
        TakeawayAddressModel chosen = shadowOf(chooser).getResultIntent().getParcelableExtra("data");
        assertEquals("黄浦区人民大道", chosen.receiveAddress);
    }

    @Test
    public void addingAnAddressSavesItAndItShowsInTheList() throws Exception {
        Activity chooser = openChooser();
        int before = savedAddresses().size();
        ((ViewGroup) chooser.findViewById(R.id.titlebar_right_container)).getChildAt(0).performClick();
        Activity form = follow(chooser, "xbl://modifyaddress");
        View save = form.findViewById(R.id.btn_save_address);
        // The save button starts disabled on an empty form.
        assertFalse(save.isEnabled());

        // the address row opens the search; its pick fills the address
        form.findViewById(R.id.layout_address).performClick();
        Activity search = follow(form, "xbl://searchaddress");
        search(search, "来福士", 1);
        results(search).getChildAt(0).performClick();
        // The form receives the pick through the result path and shows the picked address in its
        // address row.
        returnResult(search, form, 3);
        assertEquals("黄浦区西藏中路268号", ((TextView) form.findViewById(R.id.text_address)).getText().toString());

        ((EditText) form.findViewById(R.id.name_et)).setText("周小芳");
        ((EditText) form.findViewById(R.id.phone_et)).setText("13900000009");
        ((ViewGroup) form.findViewById(R.id.flowlayout_address)).getChildAt(1).performClick(); // 公司
        ((ViewGroup) form.findViewById(R.id.flowlayout_gender)).getChildAt(1).performClick(); // 女士
        // With address, name, phone, tag and gender all filled in, the form allows saving.
        assertTrue(save.isEnabled());
        save.performClick();
        assertTrue("not saved", Screens.waitFor(form::isFinishing, 10000));

        // The server appends the new address at the end of the list, at index before, while the
        // chooser shows it in row 0 after the result returns.
        assertEquals(before + 1, savedAddresses().size());
        JSONObject saved = savedAddresses().getJSONObject(before);
        assertEquals("13900000009", saved.getString("receivePhone"));
        // The second choice in each flow layout is stored as code 20 in both fields.
        assertEquals(20, saved.getIntValue("receiveTagCode"));
        assertEquals(20, saved.getIntValue("sex"));
        returnResult(form, chooser, 1);
        assertEquals(before + 1, list(chooser).getAdapter().getCount());
        assertEquals("周小芳(女士)", rowText(chooser, 0, R.id.text_name));
        assertEquals("公司", rowText(chooser, 0, R.id.label_text));
    }

    @Test
    public void pickingTheAddressLastEnablesSave() throws Exception {
        Activity chooser = openChooser();
        ((ViewGroup) chooser.findViewById(R.id.titlebar_right_container)).getChildAt(0).performClick();
        Activity form = follow(chooser, "xbl://modifyaddress");
        ((EditText) form.findViewById(R.id.name_et)).setText("周小芳");
        ((EditText) form.findViewById(R.id.phone_et)).setText("13900000009");
        // Name and phone alone do not enable save while the address is still empty.
        assertFalse(form.findViewById(R.id.btn_save_address).isEnabled());

        form.findViewById(R.id.layout_address).performClick();
        Activity search = follow(form, "xbl://searchaddress");
        search(search, "来福士", 1);
        results(search).getChildAt(0).performClick();
        returnResult(search, form, 3);
        // The form re-checks save after the search result arrives. No tag or gender is clicked in
        // this test, so those do not gate the button.
        assertTrue(form.findViewById(R.id.btn_save_address).isEnabled());
    }

    @Test
    public void editingAndDeletingWork() throws Exception {
        // The id is "7" followed by nanoTime modulo 100000, so repeated runs rarely collide. For
        // example, a remainder of 4321 gives receiveId 74321.
        JSONObject mine = JSONObject.parseObject("{\"receiveId\":7" + System.nanoTime() % 100000 + ",\"receiveName\":\"王五\","
                + "\"receivePhone\":\"13700000000\",\"receiveAddress\":\"人民广场\",\"receiveContext\":\"1号\",\"sex\":10,"
                + "\"receiveTagCode\":30,\"addressType\":10,\"storeId\":\"1001\"}");
        savedAddresses().add(mine);
        Activity chooser = openChooser();
        // Counted after the chooser has loaded, so last is the index of the address this test
        // appended.
        int before = savedAddresses().size();
        int last = before - 1;
        ListView lv = list(chooser);
        lv.getAdapter().getView(last, null, lv).findViewById(R.id.edit_img).performClick();
        Activity form = follow(chooser, "xbl://modifyaddress");
        assertEquals("修改地址", ((TextView) form.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals("13700000000", ((EditText) form.findViewById(R.id.phone_et)).getText().toString());
        ((EditText) form.findViewById(R.id.name_et)).setText("改过的名字");
        form.findViewById(R.id.btn_save_address).performClick();
        assertTrue("not saved", Screens.waitFor(form::isFinishing, 10000));
        // Editing replaces the entry in place: the count stays the same, and the entry found by id
        // carries the new name.
        assertEquals(before, savedAddresses().size());
        assertEquals("改过的名字", find(mine.getIntValue("receiveId")).getString("receiveName"));
        returnResult(form, chooser, 1);
        assertEquals("改过的名字(先生)", rowText(chooser, last, R.id.text_name));

        // The edit form is opened again on the same row to reach the delete action in its title
        // bar. Deleting goes through a confirmation dialog.
        lv.getAdapter().getView(last, null, lv).findViewById(R.id.edit_img).performClick();
        Activity again = follow(chooser, "xbl://modifyaddress");
        ((ViewGroup) again.findViewById(R.id.titlebar_right_container)).getChildAt(0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("not deleted", Screens.waitFor(again::isFinishing, 10000));
        assertEquals(before - 1, savedAddresses().size());
        // After the delete, the id is gone from the server list, and the chooser's row count drops
        // by one once the result returns.
        assertEquals(null, find(mine.getIntValue("receiveId")));
        returnResult(again, chooser, 1);
        assertEquals(before - 1, list(chooser).getAdapter().getCount());
    }

    /**
     * A linear scan by receiveId. It returns null when no saved address has that id.
     */
    static JSONObject find(int receiveId) {
        for (Object o : savedAddresses()) {
            if (((JSONObject) o).getIntValue("receiveId") == receiveId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void formRefusesAnEmptyPhone() throws Exception {
        Activity chooser = openChooser();
        ListView lv = list(chooser);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.edit_img).performClick();
        Activity form = follow(chooser, "xbl://modifyaddress");
        View save = form.findViewById(R.id.btn_save_address);
        EditText phone = (EditText) form.findViewById(R.id.phone_et);
        // A single character is enough to enable save, so the form's enable rule checks that the
        // phone is non-empty, not its length.
        phone.setText("1");
        assertTrue(save.isEnabled());
        phone.setText("");
        assertFalse(save.isEnabled());
        ((EditText) form.findViewById(R.id.name_et)).setText("");
        ((EditText) form.findViewById(R.id.name_et)).setText("名字");
        // Clearing and then refilling the name leaves save disabled because the phone is still
        // empty.
        assertFalse("name alone is not enough", save.isEnabled());
        assertNotNull(form.findViewById(R.id.text_address));
    }
}
