/*
 * Holds the server and H5 page addresses as static strings built from two host fields. The hosts
 * are plain mutable statics, but each endpoint is final and is concatenated once, when
 * ApiEndpoints is first initialised. Reassigning a host after that changes none of the endpoints
 * already built. Reading any of the outer class's page URLs initialises ApiEndpoints first, so
 * those URLs use the host values in effect at that moment.
 */
package com.renlevik.mobile.kingkong.biz.config;

public class AppUrls {
    public static int retryLimit = 12;

    public static class ApiEndpoints {
        /**
         * Static initialisers run in textual order, so this host must be declared above every
         * constant that concatenates it. If it were moved below one, that constant would begin
         * with "null", for example "null/mapi/store/getshopinfo.xbl".
         */
        public static String apiHost = "https://www.shopapp.example";
        public static final String sendVerificationCodeUrl = apiHost + "/platform/mapi/account/sendverificationcode.xbl";
        public static final String loginUrl = apiHost + "/platform/mapi/account/userlogin.xbl";
        public static final String commodityInfoUrl = apiHost + "/sto/cashier/sku/getcommodityinfo.xbl";
        public static final String shopInfoUrl = apiHost + "/mapi/store/getshopinfo.xbl";
        public static final String bluetoothShopInfoUrl = apiHost + "/platform/mapi/shop/getshopinfobybluetooth.xbl";
        /**
         * Declared before orderConfirmUrl for the same ordering reason. The API endpoints above
         * this line do not depend on it.
         */
        public static String h5Host = "https://h5.shopapp.example";
        public static final String orderConfirmUrl = h5Host + "/app/app-store-h5/orderconfirm.html";
        public static final String firstPageUrl = apiHost + "/mapi/store/firstpage.xbl";
        public static final String myPageUrl = apiHost + "/platform/mapi/my/mypage.xbl";
        public static final String logoutUrl = apiHost +"/platform/mapi/account/logout.xbl" ;
        public static final String orderVerifyResultUrl=apiHost+"/mapi/store/getorderverifyresult.xbl";
        public static final String openTicketUrl=apiHost+"/mapi/ticket/issueopenticket.xbl";

        /**
         * This endpoint and uploadPicUrl lack the ".xbl" suffix that most other endpoints here
         * carry.
         */
        public static final String updateUserFaceUrl=apiHost+"/mapi/face/updateuserface";

        public static final String queryUserFaceUrl =apiHost + "/mapi/face/queryuserface.xbl";

        public static final String locationSelfShopUrl =apiHost +"/sto/cashier/shop/locationselfshop.xbl";

        public static final String appVersionUrl=apiHost+"/mapi/version/queryappversion.xbl";

        public static final String selfCommoditiesUrl=apiHost+"/sto/cashier/sku/getselfcommoditys.xbl";

        public static final String modifyReceiveAddressUrl=apiHost+"/mapi/receive/modifyreceiveaddress.xbl";

        public static final String vagueQueryAddressUrl=apiHost+"/mapi/receive/vaguequeryaddress.xbl";

        public static final String deleteReceiveAddressUrl=apiHost+"/mapi/receive/deletereceiveaddress.xbl";

        public static final String historyAddressUrl=apiHost+"/mapi/receive/queryhistoryaddress.xbl";

        public static final String firstTicketUrl=apiHost+"/mapi/store/firstticket.xbl";

        public static final String uploadPicUrl=apiHost+"/mapi/ajax/uploadpic";

        public static final String userDetailUrl=apiHost+"/platform/mapi/account/getuserdetail.xbl";

        public static final String updateUserDetailUrl=apiHost+"/platform/mapi/account/updateuserdetail.xbl";

        public static final String checkCommodityUrl=apiHost+"/sto/cashier/sku/checkcommodity.xbl";

        public static final String locationShopUrl=apiHost+"/mapi/store/getLocationShop.xbl";

        public static final String uploadPushIdUrl=apiHost+"/mapi/uploadpushid.xbl";

        public static final String firstAdsMediaUrl=apiHost+"/platform/mapi/ads/firstadsmediapage.xbl";

        public static final String orderCommoditiesUrl=apiHost+"/sto/cashier/sku/getordercommoditys.xbl";

        public static final String orderCategoryCommoditiesUrl=apiHost+"/sto/cashier/sku/getordercategorycommoditys.xbl";

        public static final String selfCategoryCommodityUrl =apiHost+"/sto/cashier/sku/getselfcategorycommodity.xbl";

        public static final String updateUserFaceByMachineUrl=apiHost+"/mapi/face/updateuserfacebymachine.xbl";

        public static final String commodityDetailUrl=apiHost+"/sto/cashier/sku/getcommoditydetail.xbl";

        public static final String videoInfoUrl=apiHost+"/platform/mapi/video/getvideoinfo.xbl";

        public static final String freshValidateCodeUrl=apiHost+"/platform/mapi/account/freshvalidatecode.xbl";

        public static final String acquireUpgradeCodeUrl=apiHost+"/mapi/paycenter/upgrade/terminal/acquirecode.xbl";

        public static final String terminalOtherInfoUrl=apiHost+"/mapi/paycenter/terminal/queryotherinfo.xbl";

        public static final String pollUpgradeRedirectUrl=apiHost+"/mapi/paycenter/upgrade/terminal/pollqueryredirect.xbl";

        public static final String youzanLoginUrl=apiHost+"/account/mapi/youzan/login.xbl";

        public static final String pollPairQueueUrl=apiHost+"/platform/mapi/first/pollpairqueue.xbl";

        public static final String scanCouponTipUrl=apiHost+"/sto/cashier/sku/getscancoupontip.xbl";

        public static final String hotSearchTagsUrl=apiHost+"/sto/cashier/sku/hotsearchtags.xbl";

        public static final String searchSkuUrl=apiHost+"/sto/cashier/sku/searchsku.xbl";
    }

    /**
     * This URL ends with "?", so callers append their query string directly. The next two page
     * URLs have no trailing "?".
     */
    public static final String shareConfirmUrl = ApiEndpoints.h5Host + "/app/app-store-h5/shareconfirm.html?";
    public static final String paymentSettingsUrl = ApiEndpoints.h5Host +"/app/app-store-h5/paymentsettings.html";
    public static final String shareLandingUrl = ApiEndpoints.h5Host + "/app/app-store-h5/sharelanding.html";
}
