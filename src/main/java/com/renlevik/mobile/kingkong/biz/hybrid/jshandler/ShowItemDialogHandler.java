/*
 * Adds the item described by the page's spu, type and huicoupondetail params to the cart, opening
 * a choice dialog first when the item needs one. execute parses the item with its coupon detail,
 * and ItemDialogHelper decides whether a dialog is needed; otherwise the item is added right away.
 * Dialogs report back through onAction, which adds one unit and reports success.
 */
package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.hybridbase.bridge.handler.JsHandlerBase;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.ItemDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.PackageDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.cart.CartManager;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiCouponDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PackageDialogModel;
import com.renlevik.mobile.kingkong.biz.view.dialog.MultipleSkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.PackageDialog2;
import com.renlevik.mobile.kingkong.biz.view.dialog.SkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;

public class ShowItemDialogHandler extends JsHandlerBase implements ItemDialogHelper.ShowCommodityDialogListener,
        DialogActionListener, DialogDismissListener {

    @Override
    public void execute() {
        String spu = getRequest().params.optString("spu");
        String huiCouponDetail = getRequest().params.optString("huicoupondetail");
        // huicoupondetail is parsed with fastjson into a HuiCouponDetailVO and passed to
        // ItemHelper along with spu and type.
        final BaseItem item = ItemHelper.parseString(spu, getRequest().params.optInt("type"), JSON.parseObject(huiCouponDetail, HuiCouponDetailVO.class));

        // When parsing yields null, the call ends without any report.
        if (item != null) {
            ItemDialogHelper helper = new ItemDialogHelper();
            // Items that need no choice get one unit added and success reported at once. Otherwise
            // success is reported later from onAction, when the dialog confirms.
            if (helper.doNotNeedOpenDialog(item)) {
                BaseItemWrap itemWrap = ItemWrapHelper.wrapItem(item);
                CartManager.getInstance().changeItemCount(itemWrap, 1, null);
                reportSuccess(null, true, null);
            } else {
                // openDialog gets this handler as its ShowCommodityDialogListener, and the show
                // methods below open the matching dialog.
                helper.openDialog(item, this);
            }
        }

    }

    @Override
    public void showSingleDialog(SingleItem singleItem) {
        // Each dialog gets this handler twice, as both the action and the dismiss listener it
        // implements.
        new MultipleSkuDialog(getHybridView().getContext(), singleItem, this, this).show();
    }

    @Override
    public void showMultipleDialog(MultipleItem multipleItem) {
        new SkuDialog(getHybridView().getContext(), multipleItem, this, this).show();
    }

    @Override
    public void showSelfSelectionDialog(SelfSelectionItem selfSelectionItem) {
        // The model's coupon flag reflects the cart at the moment the dialog opens.
        new PackageDialog2(getHybridView().getContext(), buildPackageDialogModel(selfSelectionItem), this, this).show();
    }

    @Override
    public void showFastFoodDialog(FastFoodItem fastFoodItem) {
    }

    private PackageDialogModel buildPackageDialogModel(SelfSelectionItem item) {
        PackageDialogModel model = PackageDialogHelper.adapter(item);
        model.couponValid = isCouponValid(item.id, item.huiCouponDetailVO);
        return model;
    }

    private boolean isCouponValid(int skuId, HuiCouponDetailVO vo) {
        // 判定item是否可以享受优惠券
        boolean couponValid = vo != null && vo.huiCouponBase != null && vo.huiPostRule != null;
        if (!couponValid)
            return false;

        // Only couponStatus 10 passes, and a limitCount of 0 skips the cart check and allows the
        // coupon.
        if (vo.huiCouponBase.couponStatus != 10)
            return false;

        if (vo.huiPostRule.limitCount == 0)
            return true;

        int selectedCount = 0;

        // Counts units already in the cart for this item id across all self-selection wraps; the
        // cast assumes each wrap is a SelfSelectionItemWrap.
        for (BaseItemWrap selfSelectionItemWrap : CartManager.getInstance().getSelfSelectionItemWraps()) {
            if (((SelfSelectionItemWrap) selfSelectionItemWrap).item.id == skuId) {
                selectedCount += selfSelectionItemWrap.count;
            }
        }
        // Example: limitCount 3 with matching wraps of counts 2 and 1 gives 3, and 3 < 3 is false,
        // so the coupon is refused; counts of 1 and 1 give 2, which allows it.
        return selectedCount < vo.huiPostRule.limitCount;
    }

    @Override
    public void onAction(BaseItemWrap item) {
        // A confirmed dialog adds exactly one unit before reporting success.
        CartManager.getInstance().changeItemCount(item, 1, null);
        reportSuccess(null, true, null);
    }

    @Override
    public void onDismiss() {
    }

}
