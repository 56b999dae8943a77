/*
 * Shows a bottom sheet in which MutipleSkuView picks options for one MultipleItem, and returns the
 * picked data through DialogActionListener. The views are built in onCreate on the first show, and
 * the SKU view routes its widget clicks back to onClick. There, submit logs a GA event with the
 * item's merchId, passes getSubmitData to the listener and dismisses, while the close image only
 * dismisses.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;
import com.renlevik.mobile.kingkong.biz.view.widget.MutipleSkuView;

public class SkuDialog extends CallbackDialog implements View.OnClickListener{

    protected MutipleSkuView skuView;
    protected MultipleItem item;

    protected DialogActionListener skuListener;

    public SkuDialog(Context context, MultipleItem item, DialogActionListener skuListener, DialogDismissListener closeListener) {
        super(context, R.style.skuDialog);
        this.item = item;
        this.skuListener = skuListener;
        // closeListener is inherited from CallbackDialog; it is only stored here.
        this.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sku);

        // Full width, wrap-content height, bottom gravity and a transparent background make the
        // window a bottom sheet drawn only by its layout.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        skuView = (MutipleSkuView) this.findViewById(R.id.mutipleskuview);
        skuView.setWidgetsClickListener(this);
        skuView.initView(item);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Only btn_submit and closeImage are handled; any other id from the SKU view does nothing
        // and leaves the dialog open.
        switch (v.getId()) {
            case R.id.btn_submit:
                // GA
                GAHelper.trackEvent("popup_confirm", new EventParams().put("merchId", item.merchId), ElementEventType.CLICK);
                // 回调提交的数据
                if (skuListener != null) {
                    // A null skuListener skips the callback, but the dialog still dismisses below.
                    skuListener.onAction(skuView.getSubmitData());
                }
                // 关闭
                dismiss();
                break;
            case R.id.closeImage:
                dismiss();
                break;
        }
    }
}
