/*
 * Shows a fixed-width dialog that can't be cancelled, with a store's name and address, a locate
 * action and a close icon. The constructor builds the views and sets the width, and setStoreInfo
 * fills in the text. Each click dismisses first and then calls the matching ShopChangedListener
 * method without a null check, so setListener must be called before the user can tap.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlevik.mobile.kingkong.R;

public class ShopChangedDialog extends Dialog implements View.OnClickListener {

    protected View locateChangedView = null;
    protected View closeView = null;
    protected TextView storeAddressTv = null, storeNameTv = null;

    private ShopChangedListener listener = null;

    public ShopChangedDialog(Context context) {
        super(context);
        initView(context);
    }

    public void setListener(ShopChangedListener listener) {
        this.listener = listener;
    }

    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_shophaschanged, null);
        this.setContentView(contentView);
        storeAddressTv = (TextView) contentView.findViewById(R.id.text_store_address);
        storeNameTv = (TextView) contentView.findViewById(R.id.text_store_name);
        locateChangedView = contentView.findViewById(R.id.layout_locate_changed);
        closeView = contentView.findViewById(R.id.image_close);

        locateChangedView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // Neither outside taps nor the back key close the dialog; the two clickable views are its
        // only exits.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        adjustWidth();
    }

    /**
     * The width is the screen width less 20dp on each side; at 3 pixels per dp on a 1080-pixel
     * screen that is 1080 minus 120, or 960.
     */
    private void adjustWidth() {
        Pair<Integer, Integer> screenSize = DeviceUtil.getScreenSize(getContext());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int marginSize = DensityUtil.dpToPx(getContext(), 20.0f);
        marginSize = marginSize * 2;
        params.width = screenSize.getFirst() - marginSize;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setStoreInfo(String name, String address) {
        storeNameTv.setText(name);
        storeAddressTv.setText(address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_locate_changed:
                dismiss();
                // Only the locate path logs an event; the close path calls back without one.
                GAHelper.trackEvent("locationshoppopup", EventParams.create().put("clicktype", "overthirtyminutes_shopinfoclick"), ElementEventType.CLICK);
                listener.onLocateClick();
                break;
            case R.id.image_close:
                dismiss();
                listener.onCloseClick();
                break;
        }
    }

    /**
     * Callback pair for the dialog's two exits; each method runs after the dialog has been
     * dismissed.
     */
    public interface ShopChangedListener {
        void onCloseClick();

        void onLocateClick();
    }

}
