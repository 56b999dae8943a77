package com.renlevik.mobile.kingkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlaria.jupiter.mapi.JupiterIpFailoverManager.IpAccessor;
import com.renlaria.jupiter.mapi.e.AesCipher;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.NetworkResponse;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.mapi.error.AuthError;
import com.renlaria.jupiter.mapi.error.ParseError;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.LoginDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.ShopInfoDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiServer;

/** The app's mapi stack against the API stand-in (its Bee upload runs in ProfileTest, its Butterfly download in AppUpdateTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class NetworkTest {

    /** Collects a data source's outcome. */
    static class Outcome<T> extends DataLoadAdapter<T> {
        /**
         * Holds either the data or the ErrorMsg, so await callers tell the two apart with
         * instanceof.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void loadDataFinished(T data) {
            // A null model is stored as the string "null", because a null in the reference would
            // look like no answer yet.
            result.set(data == null ? "null" : data);
        }

        @Override
        public void loadDataFailed(ErrorMsg errorMsg) {
            result.set(errorMsg);
        }

        Object await() throws InterruptedException {
            assertTrue("no answer", Screens.waitFor(() -> result.get() != null, 10000));
            return result.get();
        }
    }

    @Test
    public void shopInfoComesFromTheStandInThroughTheEncryptedProtocol() throws Exception {
        ApiServer server = StandIn.server();
        // Counting first makes reqs.get(before) this test's request, even when earlier tests have
        // already hit the endpoint.
        int before = server.requests("getshopinfo.xbl").size();
        Outcome<ShopInfoModel> out = new Outcome<>();
        new ShopInfoDataSource().queryShopByCode("SH1001", "scan", out);

        ShopInfoModel shop = (ShopInfoModel) out.await();
        assertEquals(1001, shop.shopid);
        assertEquals("示例商店 人民广场店", shop.shopname);
        assertEquals(2, shop.macAddresses.size());
        List<Map<String, String>> reqs = server.requests("getshopinfo.xbl");
        Map<String, String> req = reqs.get(before);
        assertEquals("GET", req.get(":method"));
        assertEquals("SH1001", req.get("shopcode"));
        assertEquals("application/mapi", req.get(":accept"));
        assertEquals("www.shopapp.example", req.get(":host"));
    }

    @Test
    public void failoverConfigIsFetchedFromTheStandInAtStart() throws Exception {
        assertTrue(Screens.waitFor(() -> IpAccessor.getInstance().getTotalCount() == 10, 10000));
        assertTrue(IpAccessor.getInstance().getIpList().contains(StandIn.server().host()));
        assertFalse(StandIn.server().requests("/mapi/network/getnetworkconfig").isEmpty());
    }

    @Test
    public void unknownShopCodeFailsWithTheServersMessage() throws Exception {
        Outcome<ShopInfoModel> out = new Outcome<>();
        new ShopInfoDataSource().queryShopByCode("SH9999", "scan", out);

        ErrorMsg error = (ErrorMsg) out.await();
        assertEquals(404, error.statusCode);
        assertEquals("门店不存在: SH9999", error.content);
    }

    @Test
    public void verifyCodeIsPostedInAnEncryptedBody() throws Exception {
        ApiServer server = StandIn.server();
        Outcome<Object> out = new Outcome<>();
        new LoginDataSource().sendVerifyCode("13800000001", 1, null, out);

        // Any non-ErrorMsg answer counts, including the "null" marker for an empty body.
        assertFalse(out.await() instanceof ErrorMsg);
        List<Map<String, String>> reqs = server.requests("sendverificationcode.xbl");
        Map<String, String> req = reqs.get(reqs.size() - 1);
        assertEquals("POST", req.get(":method"));
        assertEquals("13800000001", req.get("phone"));
        assertEquals("1", req.get("sendtype"));

        Outcome<Object> bad = new Outcome<>();
        // A two-digit phone number comes back as a failure whose content is the format error
        // message.
        new LoginDataSource().sendVerifyCode("12", 1, null, bad);
        assertEquals("手机号格式不正确", ((ErrorMsg) bad.await()).content);
    }

    // ---- envelope rules (JupiterRequest.parseNetworkResponse / deliverError) ----

    static NetworkResponse encrypted(String json, int status) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        // Gzip first, then encrypt, which is the order parseNetworkResponse undoes. A body that is
        // only plain text fails, as the garbage case below shows.
        return new NetworkResponse(status, AesCipher.encrypt(gzip(json.getBytes(StandardCharsets.UTF_8))), headers, false);
    }

    static byte[] gzip(byte[] b) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(out)) {
            gz.write(b);
        }
        return out.toByteArray();
    }

    static Response<JupiterResponse<ShopInfoModel>> parse(String json) throws Exception {
        // The URL is never contacted, since the request is only used to parse the given response.
        return JupiterRequest.newGetRequest("http://x/y", null, ShopInfoModel.class, null, null).parseNetworkResponse(encrypted(json, 200));
    }

    @Test
    public void envelopeDataMapsToModelOrListAndNonObjectDataIsAParseError() throws Exception {
        JupiterResponse<ShopInfoModel> one = parse("{\"statusCode\":200,\"message\":\"ok\",\"data\":{\"shopid\":7}}").result;
        assertEquals(200, one.getStatusCode());
        assertEquals("ok", one.getMessage());
        assertEquals(7, one.getData().shopid);

        JupiterResponse<ShopInfoModel> list = parse("{\"statusCode\":200,\"data\":[{\"shopid\":1},{\"shopid\":2}]}").result;
        assertEquals(2, list.getDataList().size());
        assertNull(list.getData());
        // A missing message becomes an empty string rather than null.
        assertEquals("", list.getMessage());

        // Missing data is allowed and yields a null model, but data that is a string, a number or
        // an explicit null is a ParseError.
        assertNull(parse("{\"statusCode\":200}").result.getData());
        assertTrue(parse("{\"statusCode\":200,\"data\":\"text\"}").error instanceof ParseError);
        assertTrue(parse("{\"statusCode\":200,\"data\":3}").error instanceof ParseError);
        assertTrue(parse("{\"statusCode\":200,\"data\":null}").error instanceof ParseError);
        Response<?> garbage = JupiterRequest.newGetRequest("http://x/y", null, ShopInfoModel.class, null, null)
                .parseNetworkResponse(new NetworkResponse(200, "not encrypted".getBytes(StandardCharsets.UTF_8), new HashMap<>(), false));
        assertTrue(garbage.error instanceof ParseError);
    }

    @Test
    public void errorsMapOntoErrorMsg() throws Exception {
        AtomicReference<ErrorMsg> got = new AtomicReference<>();
        JupiterRequest<ShopInfoModel> req = JupiterRequest.newGetRequest("http://x/y", null, ShopInfoModel.class, null, got::set);

        req.deliverError(new com.renlaria.jupiter.mapi.error.NetworkError(
                encrypted("{\"statusCode\":4001,\"message\":\"m\",\"content\":\"手机号格式不正确\"}", 400)));
        // For a NetworkError the status and content come from the decrypted error body, not from
        // the HTTP 400.
        assertEquals(4001, got.get().statusCode);
        assertEquals("手机号格式不正确", got.get().content);

        req.deliverError(new ParseError(new IllegalArgumentException()));
        assertEquals(ErrorMsg.ERROR_CODE_DECRYPT, got.get().statusCode);

        req.deliverError(new com.renlaria.jupiter.mapi.error.ConnectionError(new java.io.IOException()));
        assertEquals(ErrorMsg.ERROR_CODE_NETWORK, got.get().statusCode);
        assertTrue(ErrorMsg.isNetworkError(got.get()));

        // Cleared first, so the null afterwards proves that an AuthError reaches the listener with
        // nothing at all.
        got.set(null);
        req.deliverError(new AuthError(encrypted("{}", 401)));
        assertNull(got.get());
    }
}
