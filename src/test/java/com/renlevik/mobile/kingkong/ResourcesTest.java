/*
 * Checks that the hand-written R classes of the libraries and the app point at the resources aapt
 * built. Each id must map back to the resource entry it names, and the alias in R2.Layout2 must
 * equal the app's own layout id.
 */
package com.renlevik.mobile.kingkong;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.renlaria.jupiter.hybridbase.R2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources aapt builds from src/main/res, as the hand-written R classes name them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void pinnedIdsResolveToTheResourcesTheyName() {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("activity_scan", res.getResourceEntryName(com.renlaria.jupiter.codescan.R.layout.activity_scan));
        assertEquals("layout_titlebar", res.getResourceEntryName(com.renlaria.jupiter.widget.R.layout.layout_titlebar));
        assertEquals("beep", res.getResourceEntryName(com.renlaria.jupiter.codescan.R.raw.beep));
        assertEquals("root_view", res.getResourceEntryName(R2.Id.root_view));
        // Two R classes name the same layout, so both must carry the identical integer id.
        assertEquals(R.layout.activity_web_jupiter, R2.Layout2.activity_web_jupiter);
    }
}
