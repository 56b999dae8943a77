/*
 * Shows a centered custom toast and does nothing for null or empty text. Short text is shown on
 * one line, and longer single-line text is split into two lines with a different background.
 */
package com.renlevik.mobile.kingkong.biz.util;

import android.text.TextUtils;
import android.view.Gravity;

import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.view.widget.CommonToast;

public class ToastUtil {
    /**
     * 显示Toast toast 风格默认显示在中央位置
     */
    public static void showToast(String toastInfo) {
        if (!TextUtils.isEmpty(toastInfo)) {
            final CommonToast toast = new CommonToast(AppConfig2.getAppContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            StringBuffer toastContent = new StringBuffer();
            // Text that already has a line break is shown as is, keeping the text view's default
            // background.
            if (toastInfo.contains("\n")) {
                toast.getTextView().setText(toastInfo);
                toast.show();
            } else {
                // Up to 12 characters get the one-line style. Longer text is split at the midpoint
                // rounded up, so 13 characters split into 7 and 6.
                if (toastInfo.length() <= 12) {
                    toast.getTextView().setBackground(ResourceUtil.getDrawable(R.drawable.toast_title));
                    toastContent.append(toastInfo);
                } else {
                    int half = (int) Math.ceil(toastInfo.length() / 2.0);
                    toast.getTextView().setBackground(ResourceUtil.getDrawable(R.drawable.toast_content));
                    toastContent.append(toastInfo.substring(0, half))
                            .append("\n")
                            .append(toastInfo.substring(half, toastInfo.length()));
                }
                toast.getTextView().setText(toastContent.toString());
                toast.show();
            }
        }
    }

    public static void showToastRes(int resId) {
       // Resolves the string resource, then follows the same rules.
       showToast(ResourceUtil.getString(resId));
    }

}
