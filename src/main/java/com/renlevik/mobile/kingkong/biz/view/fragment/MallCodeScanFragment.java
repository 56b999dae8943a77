/*
 * Runs a camera barcode and QR scanning screen inside the mall activity. It binds the scanner and
 * finder views, sizes a square scan frame, and starts or stops the camera as the fragment is
 * resumed, paused, hidden or granted camera permission. Each decoded text goes from
 * handleDecodeResult to handleScanResult, which classifies it and branches into shop, category,
 * package, item or plain-code lookups. Those branches store scan state on the MallScanDataSource
 * presenter (shopCode, skuCode, barCode, qrCodeValue, scanMode, scanType, shopInfo,
 * currentItemWrap), and later callbacks such as onLocateClick read it back to decide where to go.
 * Cart adds, detail pages and category jumps all go out through the navigator listener.
 */
package com.renlevik.mobile.kingkong.biz.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaria.jupiter.codescan.DecodeConfiguration;
import com.renlaria.jupiter.codescan.JupiterCodeScanView;
import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.XBLFinderView;
import com.renlaria.jupiter.codescan.camera.CameraManager;
import com.renlaria.jupiter.codescan.interfaces.ICodeScanCallBack;
import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.JupiterBaseFragment;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ClearanceSaleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ClearanceSaleItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SingleItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.MallScanDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.ScanResultHelper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.QueryGoodDetailModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuCouponTipVO;
import com.renlevik.mobile.kingkong.biz.view.activity.MallActivity;
import com.renlevik.mobile.kingkong.biz.view.activity.callback.ItemActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.CommonDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.ShopChangedDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.BarcodeDialogFragment;
import com.renlevik.mobile.kingkong.biz.view.widget.CouponCommodityView;

import java.util.Map;

/**
 * The fragment is its own listener for clicks, decode callbacks, barcode dialog dismissal,
 * shop-changed dialog buttons and coupon add-to-cart, so all of those events arrive in this
 * class's methods.
 */
public class MallCodeScanFragment extends JupiterBaseFragment implements View.OnClickListener, ICodeScanCallBack, DialogDismissListener, ShopChangedDialog.ShopChangedListener, CouponCommodityView.Add2CartListener {
    private JupiterCodeScanView scanView;

    private XBLFinderView finderView;
    protected ShopChangedDialog shopDialog = null;
    private Vibrator vibrator;
    private View startView;

    protected TextView shopNameView = null;

    protected PermissionManager.PermissionRequest permissionRequest;
    /**
     * Set to the current time in every onResume. reportScanSuccess subtracts it from the decode
     * time to get the duration sent with the first successful scan.
     */
    private long scanStartTime = Long.MIN_VALUE;
    /**
     * Becomes true after the first successful decode, so the duration event is sent at most once
     * per fragment instance. Nothing in this class resets it.
     */
    private boolean codeReported = false;
    /**
     * Kept so that showLocationDialog can skip building a second prompt while one is still
     * showing.
     */
    protected CommonDialog hintDialog = null;

    public  CouponCommodityView couponView;

    /**
     * This is the only place shown that sets navigator. Cart adds, item detail and category
     * navigation all call through it, so the fragment should be created here rather than with the
     * plain constructor.
     */
    public static MallCodeScanFragment newInstance(ItemActionListener listener){
        MallCodeScanFragment fragment = new MallCodeScanFragment();
        fragment.navigator = listener;
        return fragment;
    }

    public ItemActionListener navigator;

    /**
     * Delegates to createDataSource so that a subclass can supply its own MallScanDataSource.
     * Every method here casts presenter to that type.
     */
    @Override
    protected DataSource createPresenter() {
        return createDataSource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall_code_scan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Wires the views once the layout exists. The decoder config is handed to scanView.init before
     * the scan frame is set on it. The same frame object then drives the finder overlay and the
     * position of the manual-input button.
     */
    private void bindViews(View root){
        scanView = (JupiterCodeScanView) root.findViewById(R.id.scanner_view);
        finderView= (XBLFinderView) root.findViewById(R.id.finder_view);
        DecodeConfiguration config = new DecodeConfiguration();
        config.setCharacterSet("UTF-8");
        // Casts the host to MallActivity, so this fragment only works when attached to that
        // activity.
        config.setPageView(((MallActivity)getActivity()).getPageName());
        scanView.init(this,config);
        Rect frame = createScanFrame();
        config.setScanFrame(frame);
        finderView.updateFrame(frame);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        shopNameView = (TextView) root.findViewById(R.id.shop_name_tv);
        shopDialog = new ShopChangedDialog(getActivity());
        shopDialog.setListener(this);
        couponView = (CouponCommodityView) root.findViewById(R.id.coupon_view);
        couponView.setAdd2CartListener(this);
        startView = root.findViewById(R.id.start_view);
        TextView inputButton = (TextView) root.findViewById(R.id.text_inputbarcode);
        inputButton.setOnClickListener(this);
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams)inputButton.getLayoutParams();
        // Places the manual-input button 16dp below the frame's bottom edge. For example, a frame
        // bottom of 768px on a 3x-density screen gives a top margin of 816px.
        p.setMargins(0,frame.bottom+ DensityUtil.dp2px(getContext(),16.0F),0,0);
        inputButton.setLayoutParams(p);

        showShopName();

        // Asks only when the permission is missing. When it is already granted, onResume starts
        // the scan itself.
        if(!hasCameraPermission()){
            requestCameraPermission();
        }
    }

    /**
     * Fills in the shop name only when ShopManager reports priority 20, which is the case where
     * the active shop is cast to ShopInfoModel. Otherwise the view keeps its layout text.
     */
    private void showShopName() {
        if(ShopManager.getInstance().getPriority()==20){
            ShopInfoModel model = (ShopInfoModel) ShopManager.getInstance().getActiveShop();
            if(model!=null){
                shopNameView.setText(model.shopname);
            }
        }
    }

    /**
     * Does nothing while presenter is null. A loaded tip goes to showCouponTip, which ignores
     * null. No failure override is given here, so this class shows nothing when the load fails.
     */
    public void queryCouponByCode(String barCode){
        if(presenter!=null){
            ((MallScanDataSource)presenter).loadSkuCouponTip(barCode,new DataLoadAdapter(){
                @Override
                public void loadDataFinished(Object result) {
                    onCouponLoaded((SkuCouponTipVO) result);
                }

                public void onCouponLoaded(SkuCouponTipVO result){
                    showCouponTip(result);
                }
            });
        }

    }

    /**
     * 用于控制扫描条的尺寸。
     */
    private Rect createScanFrame(){
        // Returns null when the camera manager has no screen resolution yet.
        Point size = CameraManager.get().getConfigManager().getScreenResolution();
        if(size==null)
            return null;
        // The side of the square is 3/5 of the smaller screen dimension. For 1080x1920: 648
        // against 1152 keeps 648, left is (1080-648)/2 = 216, and with top at 120px (40dp at 3x)
        // the rect is (216,120,864,768).
        int leftRightOffset =  size.x*3/5;
        int topDownOffset = size.y*3/5;

        // Keeping the smaller offset for both directions makes the frame square and makes it fit
        // the narrower side.
        if(topDownOffset<leftRightOffset){
            leftRightOffset= topDownOffset;
        }else{
            topDownOffset= leftRightOffset;
        }

        int left = (size.x-leftRightOffset)/2;
        // The frame is centred horizontally but pinned 40dp from the top rather than centred
        // vertically.
        int top = DensityUtil.dp2px(CameraManager.get().getContext(),40.0F);

        return new Rect(left,top,left+leftRightOffset,top+topDownOffset);
    }

    protected boolean hasCameraPermission(){
        return PermissionManager.with(this).hasPermission(Manifest.permission.CAMERA);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            scanView.stopScan();
        }else{
            requestCameraPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the timing window on every resume, so the reported duration counts from the
        // latest resume.
        scanStartTime = System.currentTimeMillis();
        // Without the permission the scan stays stopped until the permission request's granted
        // callback starts it.
        if(hasCameraPermission()){
            scanView.startScan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        scanView.stopScan();
    }

    protected MallScanDataSource createDataSource(){
        return new MallScanDataSource();
    }

    @Override
    public void handleDecodeResult(ScanResult result) {
        if(result==null)
            scanView.scanDelayed(2000);
        else {
            vibrator.vibrate(200);
            Log.e("mall all result",result.getText());
            if(!TextUtils.isEmpty(result.getText())){

                reportScanSuccess(result);
                handleScanResult(result);

            }else{
                ToastUtil.showShortNew("解码失败");
                scanView.scanDelayed(2000);
            }
        }
    }

    /**
     * Lets callers outside this class resume the camera with the same 2000 ms delay used after
     * failures.
     */
    public void resumeScanLater(){
        scanView.scanDelayed(2000);
    }

    /**
     * Every decode is passed to ScanResultHelper, but the tracked event with duration and barcode
     * format goes out only once. For example, a code read 3500 ms after onResume is reported with
     * duration 3500.
     */
    private void reportScanSuccess(ScanResult result){
        ScanResultHelper.reportScan(result);
        if(!codeReported){
            codeReported = true;
            GAHelper.trackEvent("code_scan_success", EventParams.create()
                    .put("duration",System.currentTimeMillis()-scanStartTime)
                    .put("codeType",result.getBarcodeFormat().toString())
                    , ElementEventType.CLICK);
        }

    }

    /**
     * Parses the text into parameters and a source type. Each branch stores what it needs on
     * presenter before starting any async call, because the callbacks (queryShopByCode,
     * navigateToShop, showLocationDialog, onLocateClick) read those presenter fields instead of
     * taking arguments.
     */
    protected void handleScanResult(ScanResult result) {
        Map<String,String> param = ScanResultHelper.parseQrParams(result.getText());
        String sourceType = ScanResultHelper.detectSourceType(param,result.getText());
        switch (sourceType){
            case "openrack":
                // The whole scanned text is URL-encoded as the url parameter of a web page route,
                // and the scanner activity then finishes. The http case does exactly the same.
                openPage("xbl://web?url="+ Uri.encode(result.getText()));
                getActivity().finish();
                break;
            case "u":
                verifyFace(param.get("u"));
                break;
            case "http":
                openPage("xbl://web?url="+ Uri.encode(result.getText()));
                getActivity().finish();
                break;
            case "s":
                ((MallScanDataSource)presenter).shopCode = "s";
                queryShopByCode(param.get("s"));
                break;
            case "c":
                ((MallScanDataSource)presenter).shopCode = "c";
                ((MallScanDataSource)presenter).skuCode = param.get(((MallScanDataSource)presenter).shopCode);
                ((MallScanDataSource)presenter).barCode = param.get(((MallScanDataSource)presenter).shopCode);
                ((MallScanDataSource)presenter).scanType = ShopManager.getInstance().getActiveShopId();
                // When refreshAndCheckEmpty returns true, a code without an s parameter goes
                // through the nearby-shop lookup and one with it goes through the shop lookup.
                // Otherwise the category opens at once, with barCode as the id.
                if(LocationShopSource.getInstance().refreshAndCheckEmpty()) {
                    if(TextUtils.isEmpty(param.get("s")))
                        navigateToShop();
                    else queryShopByCode(param.get("s"));
                }else{
                    // skuCode and barCode both hold the c parameter. openCategory parses it as an
                    // integer id.
                    openCategory(((MallScanDataSource)presenter).barCode);
                }
                break;
            case "p":
                ((MallScanDataSource)presenter).shopCode = "p";
                ((MallScanDataSource)presenter).qrCodeValue = param.get("p");
                ((MallScanDataSource)presenter).scanType = ShopManager.getInstance().getActiveShopId();
                if(LocationShopSource.getInstance().refreshAndCheckEmpty()) {
                    // In the p case skuCode is still taken from the i parameter, which
                    // handleNonStoreCode then uses for the item lookup.
                    if(TextUtils.isEmpty(param.get("s"))){
                        ((MallScanDataSource)presenter).skuCode = param.get("i");
                        handleNonStoreCode();
                    }else queryShopByCode(param.get("s"));
                }else{
                    // With the held shop, checkAndAddItem decides between adding the package to
                    // the cart and opening its detail page, using the qrCodeValue stored above.
                    checkAndAddItem();
                }
                break;
            case "i":
                ((MallScanDataSource)presenter).shopCode = "i";
                ((MallScanDataSource)presenter).qrCodeValue = param.get(((MallScanDataSource)presenter).shopCode);
                ((MallScanDataSource)presenter).scanMode = 1;
                ((MallScanDataSource)presenter).scanType = ShopManager.getInstance().getActiveShopId();
                // scanMode 1 set above makes showGoodDetail track the add as a price code and pass
                // that mode to getCodeIcon.
                if(LocationShopSource.getInstance().refreshAndCheckEmpty()) {
                    if(TextUtils.isEmpty(param.get("s"))){
                        ((MallScanDataSource)presenter).skuCode = param.get("i");
                        handleNonStoreCode();
                    }else queryShopByCode(param.get("s"));
                }else{
                    // Looks the item up in the active shop through queryGoodDetailByCode, so
                    // paramType is "0" and the result is wrapped as a single item.
                    queryGoodDetailByCode(ShopManager.getInstance().getActiveShopId()+"",((MallScanDataSource)presenter).qrCodeValue,"",1);
                }
                break;
            case "d":
                ((MallScanDataSource)presenter).qrCodeValue = param.get("d");
                ((MallScanDataSource)presenter).shopCode = "d";
                ((MallScanDataSource)presenter).scanType = ShopManager.getInstance().getActiveShopId();
                // Unlike the other branches this one never looks up a shop. In the
                // refreshAndCheckEmpty case it only toasts that the shop has expired. Otherwise it
                // queries with paramType "10", which makes showGoodDetail build a clearance-sale
                // wrap.
                if(LocationShopSource.getInstance().refreshAndCheckEmpty()) {
                    com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("门店已经过期，请重新定位门店");
                }else{
                    queryGoodDetail(LocationShopSource.getInstance().getShopId()+"",((MallScanDataSource)presenter).qrCodeValue,"","10",1);
                }
                break;
            case "z":
                ((MallScanDataSource)presenter).skuCode = param.get("z");
                ((MallScanDataSource)presenter).shopCode = "z";
                // Goes straight to handleNonStoreCode with the z parameter as skuCode, and leaves
                // scanMode as presenter already holds it.
                handleNonStoreCode();
                break;
            // Unrecognised text is used whole as skuCode with scanMode 2, so showGoodDetail
            // reports the add as type code.
            default:
                ((MallScanDataSource)presenter).skuCode = result.getText();
                ((MallScanDataSource)presenter).scanMode = 2;
                handleNonStoreCode();
                // 未识别到协议的扫码结果
        }
    }

    /**
     * On true it adds whatever currentItemWrap presenter holds at that moment, quantity 1,
     * animating from startView with request code 1. On false it opens the detail page for
     * qrCodeValue. A failure only toasts; scanning is not resumed here.
     */
    public void checkAndAddItem(){
        ((MallScanDataSource)presenter).loadPackageItem(((MallScanDataSource)presenter).qrCodeValue,new DataLoadAdapter(){
            @Override
            public void loadDataFinished(Object result) {
                onItemChecked((Boolean) result);
            }

            public void onItemChecked(Boolean result){
                if(result){
                    addItemToCart(((MallScanDataSource)presenter).currentItemWrap,1,startView,1);
                }else{
                    openItemDetail();
                }
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(error.content);
            }
        });
    }

    /**
     * qrCodeValue fills itemId, merchId and spuId alike. biztype 20 and itemtype 30 are fixed, and
     * the store id comes from the located shop. The request and the tracking model both go to
     * navigator.
     */
    public void openItemDetail(){
        DetailInput input = new DetailInput();
        input.storeId = LocationShopSource.getInstance().getShopId();
        input.biztype =  "20";
        input.itemId = ((MallScanDataSource)presenter).qrCodeValue;
        input.itemtype = "30";

        GaCommodityModel model = new GaCommodityModel();
        model.elementId = "scan_skuinfo_click";
        model.merchId = ((MallScanDataSource)presenter).qrCodeValue;
        model.spuId = ((MallScanDataSource)presenter).qrCodeValue;
        navigator.onDetailReady(input,model);
    }

    /**
     * Loading is shown before the request and hidden on both outcomes. On success the returned
     * detail is not used; only the face page route opens.
     */
    private void verifyFace(String scanValue){
        showLoading();
        ((MallScanDataSource)presenter).loadCommodityDetail(scanValue,new DataLoadAdapter(){
            @Override
            public void loadDataFinished(Object result) {
                hideLoading();
                openPage("xbl://face");
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                hideLoading();
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(error.content);
            }
        });
    }

    /**
     * Reads skuCode and scanMode from presenter, so callers must set them first. In the
     * refreshAndCheckEmpty case it first locates a shop. Otherwise it queries the item in the
     * located shop with paramType "0".
     */
    private void handleNonStoreCode(){
        if(LocationShopSource.getInstance().refreshAndCheckEmpty()){
            navigateToShop();
        }else{
            queryGoodDetailByCode(LocationShopSource.getInstance().shopInfo.getShopId()+"",((MallScanDataSource)presenter).skuCode,"",((MallScanDataSource)presenter).scanMode);
        }
    }

    /**
     * An invalid device location or a failed nearby-shop load both end in the location dialog. On
     * success it stores presenter.shopInfo as the located shop. It then opens the category for c
     * codes, or for any other code finishes the activity and opens the online-shopping route with
     * skuCode as commodityCode.
     */
    public void navigateToShop(){
        if(!LocationManager.getInstance().getLocation().isValid()){
            showLocationDialog();
        }else{
            ((MallScanDataSource)presenter).loadNearbyShop(new DataLoadAdapter(){
                @Override
                public void loadDataFinished(Object result) {
                    onShopInfoLoaded((ShopInfoModel) result);
                }

                public void onShopInfoLoaded(ShopInfoModel result){
                    LocationShopSource.getInstance().updateShop(((MallScanDataSource)presenter).shopInfo);
                    if(((MallScanDataSource)presenter).shopCode.equals("c")){
                        openCategory(((MallScanDataSource)presenter).skuCode);
                    }else{
                        Bundle params = new Bundle();
                        params.putString("commodityCode",((MallScanDataSource)presenter).skuCode);
                        // finish only schedules the activity's close, so openUrl on the next line
                        // can still start the new page from it.
                        getActivity().finish();
                        openUrl("xbl://onlineshopping?type=2",params);
                    }
                }

                @Override
                public void loadDataFailed(ErrorMsg error) {
                    showLocationDialog();
                }
            });
        }

    }

    /**
     * Builds a new non-cancelable dialog unless one is already showing, so repeated failures do
     * not stack dialogs. Closing it finishes the activity. Confirming passes the stored shopCode
     * and skuCode to the shop-scan page, then dismisses the dialog and finishes.
     */
    public void showLocationDialog(){
        if(hintDialog==null||!hintDialog.isShowing()) {
            hintDialog = new CommonDialog(getActivity());
            hintDialog.setCanceledOnTouchOutside(false);
            hintDialog.setCancelable(false);
            hintDialog.setTitleText("在哪里购物?");
            hintDialog.setContentText("扫二维码定位便利店哦");
            hintDialog.setConfirmText("扫码定位");
            hintDialog.showCloseButton();
            hintDialog.closeListener = new DialogDismissListener() {
                @Override
                public void onDismiss() {
                    getActivity().finish();
                }
            };
            hintDialog.setConfirmClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("ScanAllInOneDataSource_current_scantype", ((MallScanDataSource)presenter).shopCode);
                    params.putString("code", ((MallScanDataSource)presenter).skuCode);
                    openUrl("xbl://scanstore?ijupiterdatasource_key_sourcetype=1",params);

                    // overridePendingTransition is called right after the next page is started,
                    // which is where Android applies it to that transition.
                    getActivity().overridePendingTransition(R.anim.activity_down_in,R.anim.activity_out_still);
                    hintDialog.dismiss();
                    getActivity().finish();
                }
            });
            hintDialog.show();
        }

    }

    /**
     * On success the shop model is tagged with a scanType string that matches the stored shopCode
     * and handed to that type's handler. Any other shopCode gets nothing beyond hiding the loader.
     * On failure it toasts, hides loading and retries the scan after 2000 ms.
     */
    private void queryShopByCode(String shopCode){
        showLoading();
        ((MallScanDataSource)presenter).loadShopByCode(shopCode,new DataLoadAdapter(){
            @Override
            public void loadDataFinished(Object result) {
                onShopInfoLoaded((ShopInfoModel) result);
            }

            public void onShopInfoLoaded(ShopInfoModel result){
                if (((MallScanDataSource)presenter).shopCode.equals("s")) {
                    result.scanType = "scancode_shopcode";
                    onShopScanned(result);
                } else if (((MallScanDataSource)presenter).shopCode.equals("c")) {
                    result.scanType = "scancode_categorycode";
                    onCategoryScanned(result);
                } else if (((MallScanDataSource)presenter).shopCode.equals("i")) {
                    result.scanType = "scancode_commoditycode";
                    onItemScanned(result);
                } else if (((MallScanDataSource)presenter).shopCode.equals("p")) {
                    result.scanType = "scancode_package";
                    onPackageScanned(result);
                }
                hideLoading();
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(error.content);
                hideLoading();
                scanView.scanDelayed(2000);
            }
        });
    }

    /**
     * Kept in permissionRequest so onRequestPermissionsResult can forward the system's answer to
     * it. If granted, scanning starts. If denied, a toast asks the user to enable the camera in
     * settings.
     */
    private void requestCameraPermission(){
        permissionRequest = PermissionManager.with(this).permissions(Manifest.permission.CAMERA)
                .onGranted(new VoidCallback() {
                    @Override
                    protected void call() {
                        scanView.startScan();
                    }
                }).onDenied(new VoidCallback() {
                    @Override
                    protected void call() {
                        ToastUtil.showLongNew("请前往设置中开启相机权限");
                    }
                }).request(1001);
    }

    /**
     * Fixes paramType to "0", which takes the single-item branch of showGoodDetail.
     */
    public void queryGoodDetailByCode(String shopId,String code,String bacode,int scanMode){
        queryGoodDetail(shopId, code, bacode, "0", scanMode);
    }

    /**
     * The callback captures qrcode, scanMode and paramType and passes them to showGoodDetail
     * unchanged. On failure it toasts, hides loading and retries the scan after 2000 ms.
     */
    public void queryGoodDetail(String shopId, String qrcode, String bacode, String paramType, int scanMode){
        showLoading();
        ((MallScanDataSource)this.presenter).queryGoodDetail(shopId,qrcode,bacode,paramType,new DataLoadAdapter(){
            @Override
            public void loadDataFinished(Object result) {
                onGoodDetailLoaded((QueryGoodDetailModel) result);
            }

            public void onGoodDetailLoaded(QueryGoodDetailModel result){
                hideLoading();
                showGoodDetail(result,qrcode,scanMode,paramType);
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(error.content);
                hideLoading();
                scanView.scanDelayed(2000);
            }
        });
    }


    /**
     * Only scanResult 10 and 20 are acted on; any other value returns without doing anything.
     */
    public void showGoodDetail(QueryGoodDetailModel result, String qrcode, int scanMode, String paramType) {
        // A 10 without singleItemVO only toasts a request to scan again. Nothing is stored in that
        // case.
        if(result.scanResult==10){
            if (result.singleItemVO == null) {
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("获取商品信息失败，请重新扫码");
            } else {
                ((MallScanDataSource)presenter).shopInfo = result.ShopInfoVO;
                // "0" wraps the item as a SingleItemWrap. Any other paramType ("10" from the d
                // case) wraps it as a clearance-sale item and sets its clearance tag first. Both
                // then select the item's default features.
                if(paramType.equals("0")){
                    ((MallScanDataSource)presenter).currentItemWrap = ItemWrapHelper.wrapItem(ItemAdapter.adapter(result.singleItemVO));
                    ((SingleItemWrap)((MallScanDataSource)presenter).currentItemWrap).makeWrapSelectDefaultFeature(((SingleItem)((SingleItemWrap)((MallScanDataSource)presenter).currentItemWrap).item).featuresVOs);
                }else{
                    ((MallScanDataSource)presenter).currentItemWrap = ItemWrapHelper.wrapItem(ItemAdapter.adapter(result.singleItemVO,true));
                    ((ClearanceSaleItemWrap)((MallScanDataSource)presenter).currentItemWrap).initClearanceTag();
                    ((ClearanceSaleItemWrap)((MallScanDataSource)presenter).currentItemWrap).makeWrapSelectDefaultFeature(((ClearanceSaleItem)((ClearanceSaleItemWrap)((MallScanDataSource)presenter).currentItemWrap).item).featuresVOs);
                }
                // Two tracking events go out for every add; this manual-input event is sent for
                // camera scans as well.
                GAHelper.trackEvent("submit_manual_input_qrcode",new EventParams().put("event_id","add_to_shopping_cart")
                        .put("qrcode", qrcode)
                        .put("merchid",((MallScanDataSource)presenter).currentItemWrap.item.merchId)
                        .put("skuid",((MallScanDataSource)presenter).currentItemWrap.item.id)
                        .put("event_source", "inputqccode_plus"), ElementEventType.CLICK);

                // scanMode 1 is reported as price_code. Everything else, including the manual
                // dialog's 2, is reported as code.
                String addType = scanMode == 1 ? "price_code" : "code";
                GAHelper.trackEvent("scan_plus",new EventParams().put("event_id","add_to_shopping_cart")
                        .put("event_source", "scan_plus")
                        .put("add_type", addType)
                        .put("merchId",((MallScanDataSource)presenter).currentItemWrap.item.merchId), ElementEventType.VIEW);
                // After the add, scanning resumes in 2000 ms and shopCode becomes i, so a later
                // onLocateClick takes the item branch.
                addItemToCart(((MallScanDataSource)presenter).currentItemWrap,1,startView,((MallScanDataSource)presenter).getCodeIcon(scanMode));
                scanView.scanDelayed(2000);
                ((MallScanDataSource)presenter).shopCode = "i";
            }
        }else if(result.scanResult==20){
            ((MallScanDataSource)presenter).shopCode = "z";
            // shopCode becomes z, and the code opens in the barcode landing page for the active
            // shop.
            openBarcodeWeb(qrcode,ShopManager.getInstance().getActiveShopId()+"");
        }
    }

    /**
     * Shows the tip only when none is displayed yet or the merchId differs, so scanning the same
     * merchandise again does not pop it again. Each show sends one tracking event.
     */
    private void showCouponTip(SkuCouponTipVO skuCouponTipVO) {
        if(skuCouponTipVO==null)
            return;
        if(couponView.skuCouponTipVO==null ||couponView.skuCouponTipVO.singleItemVO.merchId!=skuCouponTipVO.singleItemVO.merchId){
            GAHelper.trackEvent("pop_plus",new EventParams().put("event_source","pop_plus")
                    .put("event_id","add_to_shopping_cart"), ElementEventType.VIEW);
            couponView.show(skuCouponTipVO);
        }


    }

    /**
     * In the refreshAndCheckEmpty case, a scanned shop with the same id as the active shop is
     * simply stored, and a different id is offered through the shop dialog. Otherwise it toasts
     * the current shop's name and resumes scanning after 2000 ms.
     */
    public void onShopScanned(ShopInfoModel result){
        int shopId = ShopManager.getInstance().getActiveShopId();
        if(LocationShopSource.getInstance().refreshAndCheckEmpty()){
            if(shopId==result.shopid){
                LocationShopSource.getInstance().updateShop(result);
            }else{
                showShopDialog(result.shopname,result.address);
            }
        }else{
            com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("您当前已在"
                    + ((ShopInfoModel)((LocationShopSource)ShopManager.getInstance().getActiveSource()).getShop()).shopname
                    + "店内,请直接购物吧");
            scanView.scanDelayed(2000);
        }
    }

    /**
     * scanType holds the active shop id captured when the code was routed. A match stores the shop
     * and opens the category. A mismatch shows the shop dialog, whose onLocateClick continues the
     * flow.
     */
    public void onCategoryScanned(ShopInfoModel result){
        if(((MallScanDataSource)presenter).scanType==result.shopid){
            LocationShopSource.getInstance().updateShop(result);
            openCategory(((MallScanDataSource)presenter).barCode);
        }else{
            showShopDialog(result.shopname,result.address);
        }
    }

    /**
     * Same shop check as for categories. A match stores the shop and runs the package check; a
     * mismatch leaves the decision to the shop dialog.
     */
    public void onPackageScanned(ShopInfoModel result){
        if(((MallScanDataSource)presenter).scanType==result.shopid){
            LocationShopSource.getInstance().updateShop(result);
            checkAndAddItem();
        }else{
            showShopDialog(result.shopname,result.address);
        }
    }

    /**
     * Same shop check. A match stores the shop and looks up qrCodeValue as an item with scanMode
     * 1.
     */
    public void onItemScanned(ShopInfoModel result){
        if(((MallScanDataSource)presenter).scanType==result.shopid){
            LocationShopSource.getInstance().updateShop(result);
            queryGoodDetailByCode(ShopManager.getInstance().getActiveShopId()+"",((MallScanDataSource)presenter).qrCodeValue,"",1);
        }else{
            showShopDialog(result.shopname,result.address);
        }
    }

    /**
     * Only refills and shows the dialog when it is not already visible, so a second scan does not
     * replace the shop being shown.
     */
    protected void showShopDialog(String shopName,String address){
        if(shopDialog==null||!shopDialog.isShowing()){
            shopDialog.setStoreInfo(shopName,address);
            shopDialog.show();
        }
    }

    /**
     * Encodes twice: barcode and shopid are encoded inside the landing URL, then the whole landing
     * URL is encoded as the url parameter. For example, barcode "a b" becomes a%20b in the landing
     * URL and a%2520b in the final scheme.
     */
    protected void openBarcodeWeb(String barcode,String shopid){
        String landing = AppUrls.shareLandingUrl + "?barcode=" + Uri.encode(barcode) + "&shopid=" + Uri.encode(shopid);
        String scheme = "xbl://web?url=" + Uri.encode(landing);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(scheme));
        startActivity(i);
    }

    /**
     * Non-numeric text leaves categoryId out of the bundle; navigation to index 0 still happens.
     */
    private void openCategory(String category){
        Bundle bundle = new Bundle();
        try {
            bundle.putInt ("categoryId", Integer.parseInt(category));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        navigator.onNavigate(0,bundle);
    }

    /**
     * Scanner callback that redraws the finder overlay.
     */
    @Override
    public void drawViewfinder(){
        finderView.drawViewfinder();
    }

    /**
     * Opening the manual barcode dialog stops the camera. The dialog's destroyListener is this
     * fragment, whose onDismiss restarts it. A good found there is shown with scanMode 2 and
     * paramType "0", the same as a plain code scan.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_tv:
                getActivity().finish();
                break;
            case R.id.text_inputbarcode:
                BarcodeDialogFragment dialog = new BarcodeDialogFragment(new BarcodeDialogFragment.OnGoodFoundListener(){
                    @Override
                    public void onGoodFound(QueryGoodDetailModel result,String barcode) {
                        showGoodDetail(result,barcode,2,"0");
                    }
                });
                dialog.destroyListener = this;
                dialog.show(getActivity().getSupportFragmentManager(),null);
                scanView.stopScan();
                break;
        }
    }

    /**
     * Forwards the result to the pending request so that its granted or denied callback runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(permissionRequest!=null){
            permissionRequest.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    /**
     * The shop-changed dialog's close button leaves the scanner entirely.
     */
    @Override
    public void onCloseClick() {
        getActivity().finish();
    }

    /**
     * Accepts the dialog's shop by storing presenter.shopInfo as the located shop. It then resumes
     * the flow for the shopCode stored at scan time and finishes the activity in every listed
     * branch. For example, c parses barCode into categoryId for online-shopping type 1, while p
     * passes qrCodeValue with commodityType 30. Any other shopCode only stores the shop.
     */
    @Override
    public void onLocateClick() {
        LocationShopSource.getInstance().updateShop(((MallScanDataSource)presenter).shopInfo);
        switch (((MallScanDataSource)presenter).shopCode){
            case "s":
                getActivity().finish();
                openPage("xbl://onlineshopping?type=2");
                break;
            case "c":
                Bundle params = new Bundle();
                try {
                    params.putInt("categoryId",Integer.parseInt(((MallScanDataSource)presenter).barCode));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                getActivity().finish();
                openUrl("xbl://onlineshopping?type=1",params);
                break;
            case "p":
                Bundle param = new Bundle();
                param.putString("commodityType","30");
                param.putString("commodityCode",((MallScanDataSource)presenter).qrCodeValue);
                getActivity().finish();
                openUrl("xbl://onlineshopping?type=2",param);
                break;
            case "i":
                getActivity().finish();
                openPage("xbl://onlineshopping?type=2");
                // Adds the already-built item, if any, with request code 0 through navigator after
                // the online-shopping page has been opened.
                if(((MallScanDataSource)presenter).currentItemWrap != null) {
                    addItemToCart(((MallScanDataSource)presenter).currentItemWrap,1,startView,0);
                }
                break;
            case "z":
                getActivity().finish();
                // The landing page gets the stored skuCode and the id of the shop just accepted.
                openBarcodeWeb(((MallScanDataSource)presenter).skuCode,((MallScanDataSource)presenter).shopInfo.getShopId()+"");
                break;
        }

    }

    /**
     * Coupon-view adds animate from couponView and use request code 0.
     */
    @Override
    public void onCommodityAdd2Cart(BaseItemWrap result, int num) {
        addItemToCart(result,num,couponView,0);
    }

    /**
     * Every cart add goes through navigator. requestCode varies by caller: 1 for packages,
     * getCodeIcon(scanMode) for looked-up items, and 0 for coupon and located-item adds.
     */
    protected void addItemToCart(BaseItemWrap itemWrap,int num, View startView,int requestCode) {
        navigator.onItemAction(itemWrap,num,startView,requestCode);
    }

    /**
     * Called when the manual barcode dialog closes, restarting the camera that onClick stopped.
     */
    @Override
    public void onDismiss() {
        scanView.startScan();
    }
}
