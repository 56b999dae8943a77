/*
 * Holds the activity that every dialog attaches to and the loaded shop, whose source supplies the
 * dialog helper and the package-dialog model. Tests call click or showDetail; the helper then
 * calls back one show method per item kind, and the dialog built there reports back through
 * onAction and onDismiss on this same object. fastFoodDialog keeps the last fast-food fragment so
 * a test can reach its Dialog, and dismissed counts onDismiss calls for a test to read.
 */
package com.renlevik.mobile.kingkong.cart;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.ItemDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.MultipleSkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.PackageDialog2;
import com.renlevik.mobile.kingkong.biz.view.dialog.SkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.CommodityDetailDialogFragment;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.FastFoodDialogFragment;

/**
 * The item-click path of the in-store commodity screen, as its screen wires it: an item that needs
 * no choice goes straight into NativeCart, any other opens its dialog through ItemDialogHelper,
 * and a dialog's confirmed choice is added with count 1. A row's detail opens the commodity-detail
 * dialog with the row's item, whose add button comes back through onItemClick.
 */
final class Shelf implements ItemDialogHelper.ShowCommodityDialogListener, DialogActionListener, DialogDismissListener,
        CommodityAdapterListener {

    final FragmentActivity activity;
    final ShopItems shop;
    FastFoodDialogFragment fastFoodDialog;
    int dismissed;

    Shelf(FragmentActivity activity, ShopItems shop) {
        this.activity = activity;
        this.shop = shop;
    }

    CommodityDetailDialogFragment showDetail(BaseItem item) {
        DetailInput input = new DetailInput();
        // The store id is read from LocationShopSource when the detail is opened, and biztype is
        // fixed to "20".
        input.storeId = LocationShopSource.getInstance().getShopId();
        input.biztype = "20";
        input.item = item;
        // This object is passed three times, once for each listener role the fragment takes, so
        // all of its callbacks come back here.
        CommodityDetailDialogFragment dialog = new CommodityDetailDialogFragment(this, this, this, input);
        dialog.show(activity.getSupportFragmentManager(), null);
        return dialog;
    }

    @Override
    public void onItemClick(BaseItem item, int count, View view, GaCommodityModel gaModel) {
        click(item);
    }

    void click(BaseItem item) {
        // When no dialog is needed, a wrap is added with count 1 directly, without going through
        // onAction.
        if (shop.source.dialogHelper.doNotNeedOpenDialog(item)) {
            NativeCart.getInstance().changeItemCount(ItemWrapHelper.wrapItem(item), 1, null);
        } else {
            // openDialog receives this object as its ShowCommodityDialogListener and calls back
            // the show method that matches the item's kind.
            shop.source.dialogHelper.openDialog(item, this);
        }
    }

    @Override
    public void showSingleDialog(SingleItem item) {
        new MultipleSkuDialog(activity, item, this, this).show();
    }

    @Override
    public void showMultipleDialog(MultipleItem item) {
        new SkuDialog(activity, item, this, this).show();
    }

    @Override
    public void showSelfSelectionDialog(SelfSelectionItem item) {
        // The package dialog is built from a model that shop.source derives from the item, not
        // from the item itself.
        new PackageDialog2(activity, shop.source.buildPackageDialogModel(item), this, this).show();
    }

    @Override
    public void showFastFoodDialog(FastFoodItem item) {
        // Kept in a field because the fragment is shown through the fragment manager; a test reads
        // its Dialog once the transaction has run.
        fastFoodDialog = new FastFoodDialogFragment(this, this, item);
        fastFoodDialog.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public void onAction(BaseItemWrap itemWrap) {
        // Every confirmed choice adds count 1 of the wrap the dialog built.
        NativeCart.getInstance().changeItemCount(itemWrap, 1, null);
    }

    @Override
    public void onDismiss() {
        // Counted so a test can check that a dialog reports its closing exactly once.
        dismissed++;
    }
}
