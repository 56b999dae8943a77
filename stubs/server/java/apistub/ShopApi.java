/*
 * Stand-in for the shop's API server (not the real server): the endpoint logic of ApiServer. Every
 * answer is looked up in stubs/server/data.json by the request's params, in the shapes the app's
 * models parse (fastjson maps keys to their public fields).
 */
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class ShopApi {

    private final ApiServer server;
    private final JSONObject data;
    private final JSONObject settings;
    /** token -> user, for the tokens currently signed in. */
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** phones a verification code was sent to. */
    private final Set<String> codesSent = new HashSet<>();
    /** poll counters (pay redirect, order verify) by key. */
    private final Map<String, Integer> polls = new HashMap<>();
    /** pay codes issued: "userId:createTime" -> authCode. */
    private final Map<String, String> payCodes = new HashMap<>();
    /** pay codes in the order they were issued. */
    final List<String> issuedPayCodes = new ArrayList<>();
    /** pay codes a till has scanned and not yet redirected. */
    final Set<String> scannedAtTill = new HashSet<>();
    /** userId -> the newest pay-code screen's createTime seen in a poll; older screens keep waiting. */
    private final Map<Integer, Long> newestPollChain = new HashMap<>();
    private int nextId = 90000;

    ShopApi(ApiServer server) {
        this.server = server;
        this.data = server.data;
        this.settings = data.getJSONObject("settings");
        for (Object o : arr(data, "users")) {
            JSONObject u = (JSONObject) o;
            if (u.getBooleanValue("signedIn")) {
                sessions.put(u.getString("token"), u);
            }
        }
    }

    void register() {
        Map<String, ApiServer.Route> m = server.routes;
        // account
        m.put("/platform/mapi/account/freshvalidatecode.xbl", r -> obj("code", 200, "imgBase64", captchaPng()));
        m.put("/platform/mapi/account/sendverificationcode.xbl", this::sendCode);
        m.put("/platform/mapi/account/userlogin.xbl", this::login);
        m.put("/account/mapi/youzan/login.xbl", r -> copy(user(r).getJSONObject("youzan")));
        m.put("/platform/mapi/account/logout.xbl", r -> {
            sessions.remove(user(r).getString("token"));
            return obj("statusCode", 200, "message", "已退出");
        });
        m.put("/platform/mapi/account/getuserdetail.xbl", r -> userVo(user(r)));
        m.put("/platform/mapi/account/updateuserdetail.xbl", this::updateUser);
        m.put("/platform/mapi/my/mypage.xbl", this::myPage);
        m.put("/platform/mapi/account/getrealuuid.xbl", r -> obj("uuid", "uuid-" + ApiServer.md5((r.get("androidid") + "|" + r.get("serialno") + "|"
                + r.get("deviceid") + "|" + r.get("macaddress")).getBytes()).substring(0, 20)));
        m.put("/platform/mapi/account/uploadrealuuid.xbl", r -> new JSONObject());
        m.put("/mapi/uploadpushid.xbl", r -> {
            String pushId = need(r, "pushId");
            JSONObject u = optUser(r);
            if (u != null) {
                u.put("pushId", pushId);
            }
            return new JSONObject();
        });
        // The URL in the QR code the debug screen scans to register this server as its mock server:
        // any successful answer registers it.
        m.put("/mock/register", r -> new JSONObject());
        m.put("/commercial/mapi/registerthirdunionbind", r -> obj("pushId", "push-" + ApiServer.md5((need(r, "devicesbindid") + "|"
                + r.get("thirduniontype") + "|" + r.get("appid")).getBytes()).substring(0, 16)));
        m.put("/mapi/face/queryuserface.xbl", r -> {
            String face = user(r).getString("faceUrl");
            if (face == null || face.isEmpty()) {
                r.message = "您还没有采集人脸";
                return new JSONObject();
            }
            return obj("faceUrl", face);
        });
        m.put("/mapi/face/updateuserfacebymachine.xbl", r -> {
            need(r, "userviewid");
            return new JSONObject();
        });
        // app config, ads, failover, search
        m.put("/mapi/version/queryappversion.xbl", r -> obj("config", json(data.getJSONObject("appConfig"))));
        m.put("/platform/mapi/ads/firstadsmediapage.xbl", r -> copy(arr(data, "ads")));
        m.put("/mapi/network/getnetworkconfig", r -> obj("config", json(data.getJSONObject("failover"))));
        m.put("/sto/cashier/sku/hotsearchtags.xbl", r -> copy(arr(data, "hotSearch")));
        // shops
        m.put("/mapi/store/getshopinfo.xbl", this::shopInfo);
        m.put("/platform/mapi/shop/getshopinfobybluetooth.xbl", r -> {
            String major = need(r, "bluetoothmajor");
            for (JSONObject s : stores()) {
                if (major.equals(s.getString("bleMajor"))) {
                    return shopInfoVo(s);
                }
            }
            throw err(404, "未找到蓝牙对应的门店");
        });
        m.put("/mapi/store/getLocationShop.xbl", r -> {
            JSONObject s = nearest(num(r, "userlat"), num(r, "userlng"), false);
            if (s == null) {
                throw err(404, "附近没有门店");
            }
            return shopInfoVo(s);
        });
        m.put("/sto/cashier/shop/locationselfshop.xbl", this::selfShops);
        // commodities
        m.put("/sto/cashier/sku/getordercommoditys.xbl", r -> commodities(r, false));
        m.put("/sto/cashier/sku/getselfcommoditys.xbl", r -> commodities(r, true));
        m.put("/sto/cashier/sku/getordercategorycommoditys.xbl", r -> obj("itemCategoryVO", categoryItems(store(r), num(r, "categoryid").intValue(), false)));
        m.put("/sto/cashier/sku/getselfcategorycommodity.xbl", r -> obj("itemCategoryVO", categoryItems(store(r), num(r, "categoryid").intValue(), true)));
        m.put("/sto/cashier/sku/checkcommodity.xbl", this::checkCommodity);
        m.put("/sto/cashier/sku/getcommodityinfo.xbl", this::commodityInfo);
        m.put("/sto/cashier/sku/getcommoditydetail.xbl", this::commodityDetail);
        m.put("/sto/cashier/sku/getscancoupontip.xbl", this::couponTip);
        // home page
        m.put("/mapi/store/firstpage.xbl", this::firstPage);
        m.put("/platform/mapi/first/pollpairqueue.xbl", this::pairQueue);
        m.put("/platform/mapi/video/getvideoinfo.xbl", r -> {
            String id = r.get("videoid") != null ? r.get("videoid") : need(r, "videoId");
            return copy(find(arr(data, "videos"), "videoId", id, "视频不存在"));
        });
        m.put("/mapi/store/firstticket.xbl", r -> {
            JSONObject u = optUser(r);
            return copy(u != null && u.containsKey("firstTicket") ? u.getJSONObject("firstTicket") : obj("popupCode", 0));
        });
        m.put("/mapi/store/getorderverifyresult.xbl", this::orderVerify);
        // addresses
        m.put("/mapi/receive/queryhistoryaddress.xbl", r -> obj("userReceiveVOs", copy(addresses(user(r)))));
        m.put("/mapi/receive/modifyreceiveaddress.xbl", this::saveAddress);
        m.put("/mapi/receive/deletereceiveaddress.xbl", r -> {
            JSONArray list = addresses(user(r));
            list.remove(find(list, "receiveId", need(r, "receiveid"), "地址不存在"));
            return new JSONObject();
        });
        m.put("/mapi/receive/vaguequeryaddress.xbl", this::fuzzyAddress);
        // pay
        m.put("/mapi/paycenter/upgrade/terminal/acquirecode.xbl", this::payCode);
        m.put("/mapi/paycenter/terminal/queryotherinfo.xbl", r -> {
            JSONObject u = user(r);
            JSONObject info = copy(u.getJSONObject("payInfo"));
            info.put("userId", u.getIntValue("userId"));
            return info;
        });
        m.put("/mapi/paycenter/upgrade/terminal/pollqueryredirect.xbl", this::payPoll);
    }

    // ---------------------------------------------------------------- account

    private Object sendCode(ApiServer.Req r) {
        String phone = need(r, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw err(4001, "手机号格式不正确");
        }
        // The app reads data.code: 1 sent, 0 failed, -11 image captcha needed, -12 captcha wrong.
        String pic = r.get("piccode");
        if (pic == null && arr(settings, "captchaPhones").contains(phone)) {
            return obj("code", -11, "imgBase64", captchaPng());
        }
        if (pic != null && !pic.equalsIgnoreCase(settings.getString("captchaCode"))) {
            return obj("code", -12, "imgBase64", captchaPng());
        }
        codesSent.add(phone);
        return obj("code", 1, "imgBase64", "");
    }

    /** The captcha image (base64 PNG): the code the stand-in expects, plain black text on white. */
    private String captchaPng() {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(settings.getString("captchaCode"), 15, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private Object login(ApiServer.Req r) {
        String phone = need(r, "phone");
        String code = need(r, "verifycode");
        if (!codesSent.contains(phone)) {
            throw err(4003, "请先获取验证码");
        }
        JSONObject u = userByPhone(phone);
        String expected = u != null ? u.getString("verifyCode") : settings.getString("newUserVerifyCode");
        if (!code.equals(expected)) {
            throw err(4004, "验证码错误");
        }
        if (u == null) {
            u = obj("userId", ++nextId, "phone", phone, "token", "tk-" + phone + "-" + nextId, "verifyCode", expected,
                    "nickName", phone.substring(0, 3) + "****" + phone.substring(7), "sex", 0, "birthday", "", "userHeadImg", "",
                    "wealth", obj("balance", "0.00", "point", "0", "ticketCount", "0", "ticketTag", ""),
                    "member", obj("isMember", 0), "messageCount", 0,
                    "payInfo", obj("credits", 0, "memberType", 0, "minimumCredits", 0), "addresses", new JSONArray());
            arr(data, "users").add(u);
        }
        sessions.put(u.getString("token"), u);
        return obj("token", u.getString("token"));
    }

    private Object updateUser(ApiServer.Req r) {
        JSONObject u = user(r);
        String[][] keys = {{"nickname", "nickName"}, {"birthday", "birthday"}, {"userheadimg", "userHeadImg"}};
        for (String[] k : keys) {
            if (r.get(k[0]) != null) {
                u.put(k[1], r.get(k[0]));
            }
        }
        if (r.get("sex") != null) {
            u.put("sex", num(r, "sex").intValue());
        }
        return userVo(u);
    }

    private Object myPage(ApiServer.Req r) {
        JSONObject page = copy(data.getJSONObject("myPage"));
        if (r.token() == null) {
            return page; // signed out: the page without userInfo
        }
        JSONObject u = user(r);
        page.put("userInfo", userVo(u));
        page.put("wealth", copy(u.getJSONObject("wealth")));
        page.put("member", copy(u.getJSONObject("member")));
        page.put("pushMessage", obj("messageCount", u.getIntValue("messageCount")));
        return page;
    }

    private JSONObject userVo(JSONObject u) {
        return obj("userHeadImg", u.getString("userHeadImg"), "nickName", u.getString("nickName"), "birthday", u.getString("birthday"),
                "sex", u.getIntValue("sex"), "userPhone", u.getString("phone"));
    }

    /** Bee uploads: uploadpic (avatar), updateuserface (face), tools/pictures/upload (scan frames). */
    JSONObject onUpload(ApiServer.Upload up) {
        if (up.path.endsWith("/tools/pictures/upload")) {
            return obj("code", 200, "data", up.url, "errMsg", "");
        }
        JSONObject u = sessions.get(up.fields.get("token"));
        if (u == null) {
            return obj("code", 401, "errMsg", "登录已失效，请重新登录");
        }
        if (up.path.endsWith("/mapi/face/updateuserface")) {
            u.put("faceUrl", up.url);
            return obj("code", 200, "data", up.url, "errMsg", "");
        }
        if (up.path.endsWith("/mapi/ajax/uploadpic")) {
            return obj("code", 200, "data", up.url, "errMsg", "");
        }
        return obj("code", 404, "errMsg", "上传地址不存在");
    }

    // ---------------------------------------------------------------- shops

    private Object shopInfo(ApiServer.Req r) {
        String code = r.get("shopcode");
        String mac = r.get("shopmac");
        if (code == null && mac == null) {
            throw err(400, "缺少门店参数");
        }
        for (JSONObject s : stores()) {
            if (code != null && code.equals(s.getString("shopcode"))) {
                return shopInfoVo(s);
            }
            if (mac != null) {
                for (Object a : arr(s, "macAddresses")) {
                    if (mac.equalsIgnoreCase((String) a)) {
                        return shopInfoVo(s);
                    }
                }
            }
        }
        // 110: the Wi-Fi is not a shop's (the mall page shows its no-Wi-Fi dialog on this code)
        throw code != null ? err(404, "门店不存在: " + code) : err(110, "未找到该WiFi对应的门店");
    }

    private Object selfShops(ApiServer.Req r) {
        Double lat = num(r, "userlat");
        Double lng = num(r, "userlng");
        JSONArray out = new JSONArray();
        int isLocation = 0;
        if ("10".equals(r.get("needlocation"))) {
            JSONObject s = nearest(lat, lng, true);
            if (s != null) {
                out.add(shopDetailVo(s, lat, lng));
                isLocation = 1;
            }
        }
        if (out.isEmpty()) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject s : stores()) {
                if (s.getIntValue("selfPickUpStatus") != 0) {
                    list.add(s);
                }
            }
            list.sort(Comparator.comparingDouble(s -> distance(s, lat, lng)));
            for (JSONObject s : list) {
                out.add(shopDetailVo(s, lat, lng));
            }
        }
        return obj("shopDetails", out, "isLocationShop", isLocation);
    }

    private JSONObject shopInfoVo(JSONObject s) {
        return obj("shopid", s.getIntValue("shopid"), "shopname", s.getString("shopname"), "status", s.getIntValue("status"),
                "address", s.getString("address"), "macAddresses", copy(arr(s, "macAddresses")));
    }

    private JSONObject shopDetailVo(JSONObject s, Double lat, Double lng) {
        JSONObject vo = obj("storeId", s.getIntValue("shopid"), "storeName", s.getString("shopname"), "storeAddress", s.getString("address"),
                "lat", s.getString("lat"), "lng", s.getString("lng"), "status", s.getIntValue("status"),
                "selfPickUpStatus", s.getIntValue("selfPickUpStatus"), "shopTags", copy(arr(s, "shopTags")),
                "shopStatusVo", copy(s.getJSONObject("shopStatusVo")));
        if (lat != null && lng != null) {
            double d = distance(s, lat, lng);
            vo.put("distance", Math.round(d));
            vo.put("distanceDesc", d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000));
        }
        return vo;
    }

    List<JSONObject> stores() {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : arr(data, "stores")) {
            out.add((JSONObject) o);
        }
        return out;
    }

    private JSONObject store(ApiServer.Req r) {
        JSONObject s = storeById(need(r, "storeid"));
        if (s == null) {
            throw err(404, "门店不存在: " + r.get("storeid"));
        }
        return s;
    }

    private JSONObject storeById(String id) {
        for (JSONObject s : stores()) {
            if (s.getString("shopid").equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The nearest online shop within the radius (self pick-up shops only if self). */
    private JSONObject nearest(Double lat, Double lng, boolean self) {
        if (lat == null || lng == null) {
            return null;
        }
        JSONObject best = null;
        for (JSONObject s : stores()) {
            if (s.getIntValue("status") != 10 || (self && s.getIntValue("selfPickUpStatus") != 10)) {
                continue;
            }
            if (distance(s, lat, lng) <= settings.getDoubleValue("nearbyRadiusMeters")
                    && (best == null || distance(s, lat, lng) < distance(best, lat, lng))) {
                best = s;
            }
        }
        return best;
    }

    private static double distance(JSONObject s, Double lat, Double lng) {
        if (lat == null || lng == null) {
            return 0;
        }
        double la1 = Math.toRadians(s.getDoubleValue("lat")), la2 = Math.toRadians(lat);
        double dla = la2 - la1, dlo = Math.toRadians(lng - s.getDoubleValue("lng"));
        double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- commodities

    private Object commodities(ApiServer.Req r, boolean self) {
        Double lat = num(r, "userlat");
        Double lng = num(r, "userlng");
        JSONObject s = storeById(String.valueOf(r.get("storeid")));
        if (s == null && self) {
            s = nearest(lat, lng, true);
        }
        if (s == null) {
            throw err(404, "门店不存在: " + r.get("storeid"));
        }
        if (self && s.getIntValue("selfPickUpStatus") == 0) {
            throw err(4010, "该门店暂不支持自提");
        }
        JSONArray cats = new JSONArray();
        for (Object o : arr(s, "categories")) {
            JSONObject c = (JSONObject) o;
            if (!self || c.getBooleanValue("self")) {
                JSONObject vo = categoryVo(c);
                vo.put("categoryScene", self ? "self_pickup_scene" : "ordermeal_scene");
                cats.add(vo);
            }
        }
        JSONObject out = new JSONObject(true);
        if (self) {
            out.put("shopDetailVo", shopDetailVo(s, lat, lng));
            out.put("shopStatusVo", copy(s.getJSONObject("shopStatusVo")));
        } else {
            out.put("shopInfoVO", shopInfoVo(s));
            JSONObject near = nearest(lat, lng, false);
            out.put("isLocationShop", near != null && near == s ? 10 : 0);
            out.put("userPointObtainLimitVO", copy(s.getJSONObject("userPointObtainLimitVO")));
            out.put("pointRuleVOs", copy(arr(s, "pointRuleVOs")));
        }
        out.put("categoryVOs", cats);
        out.put("itemCategoryVO", cats.isEmpty() ? null : categoryItems(s, cats.getJSONObject(0).getIntValue("categoryId"), self));
        out.put("huiCouponDetails", copy(arr(s, "huiCouponDetails")));
        out.put("couponsJson", json(arr(s, "couponsJson")));
        // the script takes each item's listed price as well as the coupons
        JSONObject prices = new JSONObject();
        skus(s).forEach(o -> prices.put(((JSONObject) o).getString("skuId"), ((JSONObject) o).getString("skuActualPrice")));
        out.put("discountJs", "var prices=" + prices + ";" + data.getString("discountJs"));
        return out;
    }

    private static JSONObject categoryVo(JSONObject c) {
        return obj("categoryId", c.getIntValue("categoryId"), "categoryName", c.getString("categoryName"),
                "categoryDesc", c.getString("categoryDesc"), "classifySort", c.getIntValue("classifySort"));
    }

    /** The items of one category; self pick-up only serves categories marked "self". */
    private JSONObject categoryItems(JSONObject s, int categoryId, boolean self) {
        JSONObject cat = null;
        for (Object o : arr(s, "categories")) {
            if (((JSONObject) o).getIntValue("categoryId") == categoryId) {
                cat = (JSONObject) o;
            }
        }
        if (cat == null || (self && !cat.getBooleanValue("self"))) {
            throw err(404, "分类不存在: " + categoryId);
        }
        JSONObject out = new JSONObject(true);
        for (String kind : new String[]{"singleItems", "multiItems", "packageItems"}) {
            JSONArray list = new JSONArray();
            for (Object o : arr(s, kind)) {
                if (arr((JSONObject) o, "categoryIds").contains(categoryId)) {
                    list.add(copy(o));
                }
            }
            out.put(kind, list);
        }
        out.put("categoryVO", categoryVo(cat));
        return out;
    }

    /** The shop's sold items: its single items and the skuViews of its multi items. */
    private static JSONArray skus(JSONObject s) {
        JSONArray out = new JSONArray();
        out.addAll(arr(s, "singleItems"));
        arr(s, "multiItems").forEach(o -> out.addAll(arr((JSONObject) o, "skuViews")));
        return out;
    }

    /** A sold item as a SkuModel, by merchId. */
    private JSONObject skuByMerch(JSONObject s, int merchId) {
        for (Object o : skus(s)) {
            if (((JSONObject) o).getIntValue("merchId") == merchId) {
                return skuModel((JSONObject) o, 0);
            }
        }
        return null;
    }

    private static JSONObject skuModel(JSONObject item, int salesType) {
        JSONObject sku = copy(item);
        sku.remove("barcodes");
        sku.remove("categoryIds");
        sku.put("salesType", salesType);
        return sku;
    }

    private Object checkCommodity(ApiServer.Req r) {
        JSONObject s = store(r);
        JSONArray skus = new JSONArray();
        for (Object id : ids(r.get("merchids"))) {
            JSONObject sku = skuByMerch(s, (Integer) id);
            if (sku != null) {
                skus.add(sku);
            }
        }
        for (Object id : ids(r.get("clearancemerchids"))) {
            for (Object o : arr(s, "clearanceItems")) {
                if (((JSONObject) o).getIntValue("merchId") == (Integer) id) {
                    skus.add(skuModel((JSONObject) o, 10));
                }
            }
        }
        JSONArray packages = new JSONArray();
        for (Object id : ids(r.get("packageids"))) {
            for (Object o : arr(s, "packageItems")) {
                if (((JSONObject) o).getIntValue("packageId") == (Integer) id) {
                    packages.add(copy(o));
                }
            }
        }
        return obj("cartSingleItems", skus, "packageItems", packages);
    }

    private static JSONArray ids(String json) {
        JSONArray out = new JSONArray();
        if (json != null && json.startsWith("[")) {
            for (Object o : JSON.parseArray(json)) {
                out.add(o instanceof Number ? ((Number) o).intValue() : Integer.valueOf(o.toString()));
            }
        }
        return out;
    }

    /** Barcode scan: finds the store (storeid or shopcode) and the item by barcode. */
    private Object commodityInfo(ApiServer.Req r) {
        String storeId = r.get("storeid");
        String code = r.get("commoditycode");
        JSONObject s = storeId == null ? null : storeById(storeId);
        if (s == null && r.get("shopcode") != null) {
            for (JSONObject st : stores()) {
                if (r.get("shopcode").equals(st.getString("shopcode"))) {
                    s = st;
                }
            }
        }
        if (s == null) {
            throw err(404, "门店不存在");
        }
        if (code == null || code.isEmpty()) {
            throw err(400, "请输入商品条码");
        }
        boolean clearance = r.get("salestype") != null && !"0".equals(r.get("salestype"));
        JSONObject item = null;
        if (clearance) {
            item = byBarcode(arr(s, "clearanceItems"), code);
        } else {
            item = byBarcode(skus(s), code);
        }
        if (item == null && !knownBarcode(code)) {
            // a code no shop sells: the app's input dialog shows its not-found message
            throw err(404, "没找到该商品");
        }
        JSONObject out = obj("ShopInfoVO", shopInfoVo(s));
        if (item == null) {
            out.put("scanResult", 20);
            return out;
        }
        JSONObject vo = skuModel(item, clearance ? 10 : 0);
        out.put("scanResult", 10);
        out.put("singleItemVO", vo);
        JSONObject tip = tipFor(s, vo, 0);
        if (tip != null) {
            out.put("itemCouponTipVO", tip);
        }
        return out;
    }

    /** Whether any shop sells an item with this barcode. */
    private boolean knownBarcode(String code) {
        for (JSONObject st : stores()) {
            if (byBarcode(skus(st), code) != null || byBarcode(arr(st, "clearanceItems"), code) != null) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject byBarcode(JSONArray items, String code) {
        for (Object o : items) {
            if (arr((JSONObject) o, "barcodes").contains(code)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private Object commodityDetail(ApiServer.Req r) {
        JSONObject s = store(r);
        String id = need(r, "itemid");
        String type = need(r, "itemtype");
        JSONObject out = new JSONObject(true);
        if ("10".equals(type)) {
            out.put("detailSingleItem", copy(find(arr(s, "singleItems"), "merchId", id, "商品不存在")));
        } else if ("20".equals(type)) {
            out.put("detailMultiItem", copy(find(arr(s, "multiItems"), "spuId", id, "商品不存在")));
        } else {
            out.put("detailPackageItem", copy(find(arr(s, "packageItems"), "packageId", id, "套餐不存在")));
        }
        // an item's "detail" object (description, net content, shelf life, ...) is only sent here
        for (Object o : out.values()) {
            JSONObject item = (JSONObject) o;
            if (item.containsKey("detail")) {
                item.putAll(item.getJSONObject("detail"));
                item.remove("detail");
            }
        }
        for (Object o : arr(s, "huiCouponDetails")) {
            JSONObject c = (JSONObject) o;
            if (id.equals(c.getJSONObject("huiCouponBase").getString("couponId"))) {
                out.put("huiCouponDetail", copy(c));
            }
        }
        return out;
    }

    private Object couponTip(ApiServer.Req r) {
        JSONObject s = store(r);
        int merchId = num(r, "merchid").intValue();
        JSONObject sku = skuByMerch(s, merchId);
        if (sku == null) {
            for (Object o : arr(s, "clearanceItems")) {
                if (((JSONObject) o).getIntValue("merchId") == merchId) {
                    sku = skuModel((JSONObject) o, 10);
                }
            }
        }
        if (sku == null) {
            throw err(404, "商品不存在: " + merchId);
        }
        Double amount = num(r, "orderamount");
        JSONObject tip = tipFor(s, sku, amount == null ? 0 : amount);
        return tip == null ? obj("couponTipType", 20) : tip;
    }

    /** The "buy more" tip of the first full-minus rule in couponsJson that covers the sku. */
    private JSONObject tipFor(JSONObject s, JSONObject sku, double amount) {
        for (Object o : arr(s, "couponsJson")) {
            JSONObject c = (JSONObject) o;
            JSONArray skuIds = c.getJSONArray("skuIds");
            if (!"minus".equals(c.getString("type")) || (skuIds != null && !skuIds.contains(sku.getIntValue("skuId")))) {
                continue;
            }
            double full = c.getDoubleValue("full");
            String text = amount >= full ? "已享满" + c.getString("full") + "减" + c.getString("minus")
                    : "再买" + String.format("%.2f", full - amount) + "元可减" + c.getString("minus") + "元";
            return obj("couponTipType", 10, "couponTip", text, "singleItemVO", sku, "count", 1);
        }
        return null;
    }

    // ---------------------------------------------------------------- home page

    private Object firstPage(ApiServer.Req r) {
        Double lat = num(r, "userlat");
        Double lng = num(r, "userlng");
        JSONObject s = storeById(String.valueOf(r.get("storeid")));
        if (s == null) {
            s = nearest(lat, lng, false);
        }
        JSONObject home = copy(data.getJSONObject("home"));
        home.put("bizType", r.get("biztype"));
        if (s != null) {
            home.put("shopDetail", shopDetailVo(s, lat, lng));
            home.put("huiCouponDetails", copy(arr(s, "huiCouponDetails")));
            home.put("selfPickUpEntrance", s.getIntValue("selfPickUpStatus") == 10 ? 1 : 0);
            // recommend block: the store's own items, listed by merchId in the data
            JSONArray recommend = new JSONArray();
            for (Object id : arr(s, "recommendMerchIds")) {
                for (Object o : arr(s, "singleItems")) {
                    JSONObject it = (JSONObject) o;
                    if (it.getIntValue("merchId") == ((Number) id).intValue()) {
                        JSONObject vo = skuModel(it, 0);
                        vo.put("actualPrice", it.getString("skuActualPrice"));
                        vo.put("originalPrice", it.getString("skuOriginalPrice"));
                        vo.put("features", copy(arr(it, "featuresVOs")));
                        vo.put("skuBrief", it.getString("skuDesc"));
                        recommend.add(vo);
                    }
                }
            }
            // the data's blocks of store items (recommend, new arrivals, special discount) list these
            for (Object block : copy(arr(data, "storeBlocks"))) {
                for (Object detail : arr((JSONObject) block, "mediaResourceDetails")) {
                    ((JSONObject) detail).put("itemQueryResult", new JSONArray().fluentAdd(obj("storeMediaSingleItems", copy(recommend))));
                }
                home.getJSONArray("mediaModels").add(block);
            }
        }
        JSONObject u = optUser(r);
        if (u != null) {
            home.put("portrait", u.getString("userHeadImg"));
            if (u.containsKey("orderVerify")) {
                home.put("orderVerify", copy(u.getJSONObject("orderVerify")));
            }
            if (u.containsKey("cartNo")) {
                home.put("recentShoppingCart", obj("cartNo", u.getString("cartNo")));
            }
            home.put("baseOrderQueues", copy(queues(arr(u, "orderViewIds"))));
            home.put("shopSelfOrders", copy(arr(u, "shopSelfOrders")));
        }
        return home;
    }

    private JSONArray queues(JSONArray ids) {
        JSONArray out = new JSONArray();
        for (Object o : arr(data, "orderQueues")) {
            if (ids.contains(((JSONObject) o).getString("orderViewId"))) {
                out.add(o);
            }
        }
        return out;
    }

    private Object pairQueue(ApiServer.Req r) {
        JSONArray ids = JSON.parseArray(need(r, "orderViewIds"));
        JSONArray out = queues(ids);
        // each poll moves every waiting queue one place forward
        for (Object o : out) {
            JSONObject q = (JSONObject) o;
            if (q.getIntValue("waitPeople") > 0) {
                q.put("waitPeople", q.getIntValue("waitPeople") - 1);
            }
        }
        return obj("baseOrderQueues", copy(out));
    }

    private Object orderVerify(ApiServer.Req r) {
        JSONObject u = user(r);
        String code = need(r, "verifycode");
        JSONObject ov = u.getJSONObject("orderVerify");
        if (ov == null || !code.equals(ov.getString("verifyCode"))) {
            throw err(404, "核销码不存在");
        }
        int n = count("verify:" + code);
        if (n <= settings.getIntValue("verifyPollsBeforeDone")) {
            return obj("verifyStatus", 20, "verifyTip", "等待核销", "storeId", ov.getIntValue("storeId"));
        }
        JSONObject out = copy(data.getJSONObject("verifyDone"));
        out.put("verifyStatus", 10);
        out.put("storeId", ov.getIntValue("storeId"));
        return out;
    }

    // ---------------------------------------------------------------- addresses

    private JSONArray addresses(JSONObject u) {
        if (!u.containsKey("addresses")) {
            u.put("addresses", new JSONArray());
        }
        return u.getJSONArray("addresses");
    }

    private Object saveAddress(ApiServer.Req r) {
        JSONArray list = addresses(user(r));
        String name = need(r, "receiveName");
        String phone = need(r, "receivePhone");
        JSONObject a;
        if ("20".equals(r.get("operateType"))) {
            a = find(list, "receiveId", need(r, "receiveId"), "地址不存在");
        } else {
            a = obj("receiveId", ++nextId);
            list.add(a);
        }
        int tag = r.get("receiveTagCode") == null ? 0 : num(r, "receiveTagCode").intValue();
        JSONArray tags = arr(settings, "receiveTags");
        a.put("receiveName", name);
        a.put("receivePhone", phone);
        a.put("receiveAddress", r.get("address"));
        a.put("receiveContext", r.get("addressDetail"));
        a.put("receiveTagCode", tag);
        a.put("receiveTag", tag >= 10 && tag / 10 <= tags.size() ? tags.getString(tag / 10 - 1) : ""); // codes 10, 20, 30
        a.put("sex", r.get("sex") == null ? 0 : num(r, "sex").intValue());
        a.put("receiveLat", r.get("receiveLat"));
        a.put("receiveLng", r.get("receiveLng"));
        a.put("storeId", r.get("storeId"));
        a.put("addressType", 10);
        return obj("receiveId", a.getIntValue("receiveId"));
    }

    private Object fuzzyAddress(ApiServer.Req r) {
        String key = need(r, "keyword");
        JSONArray out = new JSONArray();
        for (Object o : arr(data, "pois")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("receivePoi").contains(key) || p.getString("receiveAddress").contains(key)) {
                JSONObject vo = copy(p);
                JSONObject s = nearest(p.getDouble("receiveLat"), p.getDouble("receiveLng"), false);
                vo.put("storeId", s == null ? null : s.getString("shopid"));
                vo.put("shopStatus", s == null ? 20 : 10);
                out.add(vo);
            }
        }
        return obj("baseReceiveVos", out);
    }

    // ---------------------------------------------------------------- pay

    private Object payCode(ApiServer.Req r) {
        JSONObject u = user(r);
        int channel = r.get("channelcode") == null ? 0 : num(r, "channelcode").intValue();
        long now = System.currentTimeMillis();
        // user, issue number and time, so two codes issued within one second still differ
        String code = String.format("28%06d%04d%06d", u.getIntValue("userId") % 1000000, (issuedPayCodes.size() + 1) % 10000, (now / 1000) % 1000000L);
        payCodes.put(u.getIntValue("userId") + ":" + now, code);
        issuedPayCodes.add(code);
        JSONArray channels = copy(arr(data, "payChannels"));
        for (Object o : channels) {
            JSONObject c = (JSONObject) o;
            c.put("isSelected", channel == 0 ? c == channels.get(0) : c.getIntValue("channelCode") == channel);
        }
        return obj("authCode", code, "channels", channels, "createTime", now,
                "inValidTime", now + 1000L * settings.getIntValue("payCodeValidSeconds"));
    }

    private Object payPoll(ApiServer.Req r) {
        JSONObject u = user(r);
        String key = u.getIntValue("userId") + ":" + need(r, "createTime");
        if (payCodes.get(key) == null) {
            throw err(404, "付款码不存在");
        }
        // waiting until a till has scanned one of the user's codes, then for payPollsBeforeRedirect more polls
        String prefix = String.format("28%06d", u.getIntValue("userId") % 1000000);
        String code = null;
        for (String c : scannedAtTill) {
            if (c.startsWith(prefix)) {
                code = c;
            }
        }
        long chain = num(r, "createTime").longValue();
        long newest = Math.max(chain, newestPollChain.getOrDefault(u.getIntValue("userId"), 0L));
        newestPollChain.put(u.getIntValue("userId"), newest);
        if (code == null || chain < newest || count("pay:" + code) <= settings.getIntValue("payPollsBeforeRedirect")) {
            return obj("resultCode", 200, "url", "", "jumpParams", "");
        }
        scannedAtTill.remove(code);
        // Channels as the app numbers them: 1 WeChat and 2 Alipay get the pay SDK's parameters
        // (jumpParams), 3 (balance) the result page, or 116011 when the balance is empty.
        int channel = r.get("channelcode") == null ? 0 : num(r, "channelcode").intValue();
        JSONObject out = obj("resultCode", 200, "url", "", "jumpParams", "", "paychannel", channel,
                "prepayOrderNo", "P" + code, "isJump2Sign", 0);
        if (channel == 1) {
            JSONObject wx = copy(data.getJSONObject("wxPay"));
            // The sign here is an MD5 of "wx" plus the pay code, and noncestr an MD5 of the code
            // alone. WeChat Pay instead computes the sign over all of the request's sorted
            // parameters with the merchant key.
            wx.putAll(obj("prepayid", "wx" + code, "package", "Sign=WXPay", "noncestr", ApiServer.md5(code.getBytes()).substring(0, 16),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", ApiServer.md5(("wx" + code).getBytes())));
            out.put("jumpParams", json(wx));
        } else if (channel == 2) {
            // This order string carries only app_id, method and out_trade_no. An Alipay app-pay
            // order string also carries biz_content and the merchant's sign.
            out.put("jumpParams", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=P" + code);
        } else if (Double.parseDouble(u.getJSONObject("wealth").getString("balance")) <= 0) {
            out.put("resultCode", 116011);
        } else {
            out.put("url", "${server}/app/app-store-h5/payresult.html?authcode=" + code);
        }
        return out;
    }

    // ---------------------------------------------------------------- H5 pages

    boolean h5Exists(String path) {
        return data.getJSONObject("h5Pages").containsKey(path) || path.endsWith("/payresult.html");
    }

    String h5Page(String path) {
        String title = data.getJSONObject("h5Pages").getString(path);
        if (title == null) {
            title = path.endsWith("/payresult.html") ? "支付结果" : "页面不存在";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + path + "</p></body></html>";
    }

    // ---------------------------------------------------------------- helpers

    JSONObject userByPhone(String phone) {
        for (Object o : arr(data, "users")) {
            if (phone.equals(((JSONObject) o).getString("phone"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject optUser(ApiServer.Req r) {
        return r.token() == null ? null : sessions.get(r.token());
    }

    private JSONObject user(ApiServer.Req r) {
        JSONObject u = optUser(r);
        if (u == null) {
            throw new ApiServer.ApiError(401, 401, "登录已失效，请重新登录");
        }
        return u;
    }

    private int count(String key) {
        int n = polls.getOrDefault(key, 0) + 1;
        polls.put(key, n);
        return n;
    }

    private static ApiServer.ApiError err(int code, String message) {
        return new ApiServer.ApiError(400, code, message);
    }

    private static String need(ApiServer.Req r, String key) {
        String v = r.get(key);
        if (v == null || v.isEmpty() || "null".equals(v)) {
            throw err(400, "缺少参数: " + key);
        }
        return v;
    }

    private static Double num(ApiServer.Req r, String key) {
        String v = r.get(key);
        try {
            return v == null ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            throw err(400, "参数错误: " + key);
        }
    }

    private static JSONObject find(JSONArray list, String key, String value, String missing) {
        for (Object o : list) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        throw err(404, missing);
    }

    static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o == null ? null : o.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T o) {
        return o == null ? null : (T) JSON.parse(json(o), com.alibaba.fastjson.parser.Feature.OrderedField);
    }

    static String json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }
}
