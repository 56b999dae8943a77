/*
 * Checks ScanResultHelper directly. parseQrParams turns a code into key/value pairs, and
 * detectSourceType picks one key by a fixed priority. type chains the two the way the scanners use
 * them.
 */
package com.renlevik.mobile.kingkong.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.datasource.cart.ScanResultHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ScanResultHelperTest {

    private static String type(String code) {
        return ScanResultHelper.detectSourceType(ScanResultHelper.parseQrParams(code), code);
    }

    @Test
    public void qrPathSegmentsBecomeKeyValuePairs() {
        Map<String, String> expected = new HashMap<>();
        expected.put("i", "12");
        expected.put("s", "SH1001");
        // After the qr segment, the segments pair up as key then value. The lone trailing c has no
        // value and is dropped.
        assertEquals(expected, ScanResultHelper.parseQrParams("https://qr.example/qr/i/12/s/SH1001/c"));
        assertEquals("https://qr.example/openrack/7",
                ScanResultHelper.parseQrParams("https://qr.example/openrack/7").get("openrack"));
        // Without a qr segment no pairs are read.
        assertTrue(ScanResultHelper.parseQrParams("https://qr.example/shop/s/SH1001").isEmpty());
    }

    @Test
    public void sourceTypeFollowsTheFixedOrder() {
        // Every /qr/ code here also carries s, yet i, d and p win over it. s alone comes next,
        // then openrack, then http, and anything else is unknown.
        assertEquals("i", type("https://qr.example/qr/s/SH1001/i/6901234567892"));
        assertEquals("d", type("https://qr.example/qr/s/SH1001/d/9"));
        assertEquals("p", type("https://qr.example/qr/s/SH1001/p/3"));
        assertEquals("s", type("https://qr.example/qr/s/SH1001"));
        assertEquals("openrack", type("https://qr.example/openrack/7"));
        assertEquals("http", type("https://www.example.com/promo"));
        assertEquals("unknown", type("6901234567892"));
    }
}
