/*
 * Common flow for the toolbar-button handlers. execute reads the request and defaults an empty
 * type to "native". It then resolves built-in icon names to app resource URIs, or decodes a base64
 * icon into a bitmap, and calls the subclass's applyButton, which only picks the toolbar slot. The
 * fields carry state from execute to applyButton. Success is reported only after applyButton
 * returns.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;

public abstract class NavButtonHandler extends JsHandlerBase {

    /**
     * Button label; for a native button with an unknown icon name it must be non-empty.
     */
    protected String text;
    /**
     * Either a built-in name such as "H5_Share", later replaced by a resource URI, or base64 image
     * data.
     */
    protected String icon;
    protected String type;
    /**
     * Filled only for the "base64" type; applyButton clears it after use.
     */
    protected Bitmap bitmap;
    protected boolean disabled;
    /**
     * False when the request's callback id is "0"; see readParams.
     */
    protected boolean enabled = true;
    /**
     * Native click action, set only for the share, back and custom-back icons when enabled is
     * false; it stays null for the other icons.
     */
    protected View.OnClickListener clickListener;

    @Override
    public void execute() {

        readParams();

        // optString gives an empty string for a missing "type", so such requests are treated as
        // native buttons.
        if (TextUtils.isEmpty(type)) {
            type = "native";
        }

        switch (type) {
            case "native":
                // icon is never null here because optString returns an empty string for a missing
                // key, so the string switch cannot throw.
                switch (icon) {
                    case "H5_Share":
                        icon = "android.resource://" + getHybridView().getContext().getApplicationContext().getPackageName() + "/" + getHybridView().getTitleBar().getShareIcon();
                        if (!enabled) {
                            // Clicking calls share on the host, so the host must be a
                            // JupiterWebBaseFragment at click time.
                            clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((JupiterWebBaseFragment) getHybridView()).share();
                                }
                            };
                        }
                        break;
                    case "H5_Back":
                        icon = "android.resource://" + getHybridView().getContext().getApplicationContext().getPackageName() + "/" + getHybridView().getTitleBar().getBackIcon();
                        if (!enabled) {
                            clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((JupiterWebBaseFragment) getHybridView()).goBack();
                                }
                            };
                        }
                        break;
                    case "H5_Search":
                        // Search and the favourite icons get no native click action, so with
                        // callback id "0" they receive a null listener.
                        icon = "android.resource://" + getHybridView().getContext().getApplicationContext().getPackageName() + "/" + getHybridView().getTitleBar().getSearchIcon();
                        break;
                    case "H5_Favorite_On":
                        icon = "android.resource://" + getHybridView().getContext().getApplicationContext().getPackageName() + "/" + getHybridView().getTitleBar().getFavouriteOnIcon();
                        break;
                    case "H5_Favorite_Off":
                        icon = "android.resource://" + getHybridView().getContext().getApplicationContext().getPackageName() + "/" + getHybridView().getTitleBar().getFavouriteOffIcon();
                        break;
                    case "H5_Custom_Back":
                        icon = "android.resource://" + getHybridView().getContext().getApplicationContext().getPackageName() + "/" + getHybridView().getTitleBar().getBackTextIcon();
                        if (!enabled) {
                            clickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((JupiterWebBaseFragment) getHybridView()).goBack();
                                }
                            };
                        }
                        break;
                    default:
                        // An unknown icon name is allowed only when there is text to show. With
                        // empty text the handler reports an error and returns before applyButton,
                        // so the toolbar is left unchanged.
                        if (TextUtils.isEmpty(text)) {
                            reportError("icon not implemented");
                            return;
                        }
                }
                break;
            case "base64":
                // Base64.decode throws IllegalArgumentException on malformed input.
                // decodeByteArray returns null when the bytes are not a supported image.
                byte[] decodedString = Base64.decode(icon, Base64.DEFAULT);
                this.bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                break;
        }
        // A type other than "native" or "base64" skips preparation. applyButton still runs, but
        // the subclasses ignore such types, and success is still reported.
        applyButton();

        reportSuccess(null, false, null);
    }

    private void readParams() {
        this.text = getRequest().params.optString("text");
        this.icon = getRequest().params.optString("icon");
        this.type = getRequest().params.optString("type");
        // Only the integer 1 disables the button; a missing value reads as 0.
        this.disabled = getRequest().params.optInt("disable") == 1;
        // with callback id "0" the button keeps its native click action instead of calling back to the page
        this.enabled = !"0".equals(getRequest().callbackId);
    }

    /**
     * Subclasses place the prepared button in one toolbar slot, using type, text, icon, disabled,
     * bitmap, enabled and clickListener.
     */
    public abstract void applyButton();
}
