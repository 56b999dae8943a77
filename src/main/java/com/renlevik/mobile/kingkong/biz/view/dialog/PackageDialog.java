/*
 * Shows a full-screen red-packet dialog that cannot be cancelled with the back key or an outside
 * tap; the only built-in exit is the close image, which dismisses it. The layout is inflated and
 * wired in the constructor. Callers reach the packet image, the button view and the close image
 * through the getters to attach their own behaviour.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlevik.mobile.kingkong.R;

/**
 * 领取红包对话框
 */

public class PackageDialog extends Dialog {
    // view
    protected Context context = null;
    protected ImageView packageImage = null;
    protected ImageView closeImage = null;
    protected View buttonView = null;

    public PackageDialog(Context context) {
        super(context, R.style.package_dialog_style);
        initView(context);
    }

    private void initView(Context context) {
        // 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_package,null);
        setContentView(view);

        packageImage = (ImageView) view.findViewById(R.id.image_get_package);
        buttonView = view.findViewById(R.id.view_button);
        closeImage = (ImageView) view.findViewById(R.id.image_close);

        // 设置不可取消
        setCancelable(false);
        // With both cancel paths disabled, any exit other than the close image must come from a
        // listener a caller sets on the exposed views.
        setCanceledOnTouchOutside(false);

        // 监听
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 调整大小
        Pair<Integer, Integer> screenSize = DeviceUtil.getScreenSize(getContext());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width and height take the two values of the screen size pair, so the window covers the
        // screen. The transparent background keeps undrawn areas of the layout see-through.
        layoutParams.width = screenSize.getFirst();
        layoutParams.height = screenSize.getSecond();
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public ImageView getPackageImage() {
        return packageImage;
    }

    public View getButtonView() {
        return buttonView;
    }

    public ImageView getCloseImage() {
        return closeImage;
    }
}
