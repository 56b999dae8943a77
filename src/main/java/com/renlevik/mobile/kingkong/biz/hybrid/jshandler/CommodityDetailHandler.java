/*
 * Opens a commodity detail dialog for an item described by the page's spu and type params and
 * turns the user's choices there into cart changes. execute parses the item, reports success and
 * shows a CommodityDetailDialogFragment that gets this handler as its three listeners. A click
 * either changes the cart directly or goes through ItemDialogHelper and the show methods, whose
 * dialogs confirm through onAction; both cart paths report code 101.
 */
package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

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
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiCouponDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PackageDialogModel;
import com.renlevik.mobile.kingkong.biz.hybrid.widget.KingKongWebFragment;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.MultipleSkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.PackageDialog2;
import com.renlevik.mobile.kingkong.biz.view.dialog.SkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.CommodityDetailDialogFragment;

public class CommodityDetailHandler extends JsHandlerBase implements ItemDialogHelper.ShowCommodityDialogListener,
        CommodityAdapterListener, DialogActionListener, DialogDismissListener {
    /**
     * Set by each execute call whose item parses and read by onDismiss; it stays null until then,
     * so onDismiss checks it first.
     */
    public CommodityDetailDialogFragment dialogFragment;

    /**
     * One helper per handler, used by onItemClick to decide whether a click needs a choice dialog
     * and to open it.
     */
    public ItemDialogHelper itemDialogHelper = new ItemDialogHelper();

    @Override
    public void execute() {
        String spu = getRequest().params.optString("spu");
        int type = getRequest().params.optInt("type");
        // An empty spu and the type values 0 and 50 are refused; optInt returns 0 for a missing
        // type, so a request without type is refused too.
        if (TextUtils.isEmpty(spu) || type == 50 || type == 0) {
            reportError(null);
        } else {
            BaseItem item = ItemHelper.parseString(spu, type, null);

            // When parsing yields null, neither success nor error is reported.
            if (item != null) {
                // Success is reported before the dialog opens; later cart changes are reported
                // separately as code 101.
                reportSuccess(null, false, null);
                DetailInput input = new DetailInput();
                input.item = item;
                input.biztype = "" + ShopManager.getInstance().getPriority();
                input.storeId = ShopManager.getInstance().getActiveShopId();
                dialogFragment = new CommodityDetailDialogFragment(this, this, this, input);
                // The cast requires the hybrid view to be a KingKongWebFragment; any other host
                // throws ClassCastException here.
                KingKongWebFragment thisFragment = (KingKongWebFragment) getHybridView();
                FragmentManager fragmentManager = thisFragment.getActivity().getSupportFragmentManager();
                dialogFragment.showDialog(fragmentManager, input);
            }
        }
    }

    @Override
    public void onItemClick(BaseItem item, int buyNum, View v, GaCommodityModel gaData) {
        // Items that need no choice are added with the buyNum from the detail view. Items
        // confirmed through a dialog (see onAction) always add one unit.
        if (itemDialogHelper.doNotNeedOpenDialog(item)) {
            BaseItemWrap itemWrap = ItemWrapHelper.wrapItem(item);
            CartManager.getInstance().changeItemCount(itemWrap, buyNum, null);
            reportHandle(101, null, true, null);
            return;
        }
        // openDialog receives this handler as its ShowCommodityDialogListener, and the show
        // methods below open the matching dialog.
        itemDialogHelper.openDialog(item, this);
    }

    @Override
    public void onDismiss() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void showSingleDialog(SingleItem singleItem) {
        // Passes this handler twice, covering both the action and the dismiss listener it
        // implements.
        new MultipleSkuDialog(getHybridView().getContext(), singleItem, this, this).show();
    }

    @Override
    public void showMultipleDialog(MultipleItem multipleItem) {
        new SkuDialog(getHybridView().getContext(), multipleItem, this, this).show();
    }

    @Override
    public void showSelfSelectionDialog(SelfSelectionItem selfSelectionItem) {
        new PackageDialog2(getHybridView().getContext(), buildPackageDialogModel(selfSelectionItem), this, this).show();
    }

    @Override
    public void showFastFoodDialog(FastFoodItem fastFoodItem) {

    }

    private PackageDialogModel buildPackageDialogModel(SelfSelectionItem item) {
        PackageDialogModel model = PackageDialogHelper.adapter(item);
        // The flag depends on the cart contents when the dialog opens, not when it is confirmed.
        model.couponValid = isCouponValid(item.id, item.huiCouponDetailVO);
        return model;
    }

    private boolean isCouponValid(int skuId, HuiCouponDetailVO vo) {
        // 判定item是否可以享受优惠券
        boolean couponValid = vo != null && vo.huiCouponBase != null && vo.huiPostRule != null;
        if (!couponValid)
            return false;

        // Only couponStatus 10 passes; any other status refuses the coupon.
        if (vo.huiCouponBase.couponStatus != 10)
            return false;

        // A limitCount of 0 skips the cart check, so the coupon stays valid whatever the cart
        // holds.
        if (vo.huiPostRule.limitCount == 0)
            return true;

        int selectedCount = 0;

        // Sums the counts of every self-selection wrap whose item id equals skuId; the cast
        // assumes the list holds only SelfSelectionItemWrap instances.
        for (BaseItemWrap selfSelectionItemWrap : CartManager.getInstance().getSelfSelectionItemWraps()) {
            if (((SelfSelectionItemWrap) selfSelectionItemWrap).item.id == skuId) {
                selectedCount += selfSelectionItemWrap.count;
            }
        }
        // Example: limitCount 2 with two matching wraps of count 1 gives 2, and 2 < 2 is false, so
        // the coupon is refused; one such wrap gives 1 and allows it.
        return selectedCount < vo.huiPostRule.limitCount;
    }

    @Override
    public void onAction(BaseItemWrap item) {
        // A confirmed dialog adds one unit of the chosen wrap and reports code 101, the same code
        // as a direct add from onItemClick.
        CartManager.getInstance().changeItemCount(item, 1, null);
        reportHandle(101, null, true, null);

    }
}
