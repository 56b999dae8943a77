/*
 * Test helpers that set up the state a shop screen starts from and read back what the screen
 * shows. enterShop loads a shop by its code through ScanShopDataSource and blocks until
 * LocationShopSource holds it, and network replaces the active connection and Wi-Fi info on
 * Robolectric's shadows. texts, row and add walk view trees to read visible texts, find a list row
 * by its text or tap its add control, and the dialog helpers apply the same walk to Robolectric's
 * latest dialog.
 */
package com.renlevik.mobile.kingkong.shop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.ScanShopDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** What the shop tests share: the shop and network a screen starts from, finding rows and texts. */
final class ShopScreens {

    private ShopScreens() {
    }

    /** Sets the shop the way a scanned shop code does: the shop info from the server, applied as a scan result. */
    static void enterShop(String code) throws Exception {
        ScanShopDataSource source = new ScanShopDataSource();
        source.loadShopInfo(code, new DataLoadAdapter<ShopInfoModel>() {
            @Override
            public void loadDataFinished(ShopInfoModel data) {
                // Only a loaded shop reaches handleScanResult; if loading fails, nothing sets the
                // shop, so the wait below runs out and the assertion fails.
                source.handleScanResult(data, "s");
            }
        });
        // The load can finish after loadShopInfo returns, so this polls until LocationShopSource
        // is no longer empty.
        assertTrue(Screens.waitFor(() -> !LocationShopSource.getInstance().isEmpty(), 5000));
    }

    /** The device's network as Android reports it: Wi-Fi with this BSSID, or mobile data when bssid is null. */
    static void network(String bssid) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = bssid == null ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The Wi-Fi info is replaced even for mobile data, so code that reads the BSSID then gets
        // null rather than one left from an earlier call.
        shadowOf(info).setBSSID(bssid);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** The visible texts under a view, "|"-separated. */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // A hidden or gone view drops its whole subtree, so text inside a hidden container is
        // never collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped and each text ends with "|": visible texts "Tea" then "12" give
        // "Tea|12|", and a view with no visible text gives "". The walk is depth-first, with
        // children in index order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The shown row of a list holding a text view with exactly this text, or null. */
    static View row(RecyclerView list, String text) {
        // Only the list's attached children are searched, so a row scrolled out of view is not
        // found; the first match in child order wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (Screens.findText(child, text) != null) {
                return child;
            }
        }
        return null;
    }

    /** Taps "+" on the row showing the commodity's name. */
    static void add(RecyclerView list, String name) throws Exception {
        assertTrue("row " + name, Screens.waitFor(() -> row(list, name) != null, 5000));
        row(list, name).findViewById(R.id.add_area_tv).performClick();
        Screens.pass(300);
    }

    /** The content of the latest dialog shown. */
    static View lastDialogView() {
        // Expects a dialog to have been shown: with none, getLatestDialog gives null and this
        // throws, while lastDialog returns "" instead.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The texts of the latest dialog shown, or "". */
    static String lastDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that was already dismissed counts as none.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }
}
