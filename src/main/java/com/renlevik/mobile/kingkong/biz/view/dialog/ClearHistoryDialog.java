/*
 * Shows a clear-history confirmation with a title, a cancel button and a confirm button, sized to
 * 70 percent of the screen width. Cancel dismisses the dialog, which through CallbackDialog also
 * notifies closeListener. The confirm button does nothing until setKnownClickListener gives it a
 * handler.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlevik.mobile.kingkong.R;

public class ClearHistoryDialog extends CallbackDialog {

    private Context context = null;

    private Button cancelButton;
    private Button knownButton;
    private TextView titleView;

    public ClearHistoryDialog(Context context) {
        super(context, R.style.package_dialog_style);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_clear_history, null);
        cancelButton = (Button) contentView.findViewById(R.id.btn_i_cancel);
        knownButton = (Button) contentView.findViewById(R.id.btn_i_knowed);
        titleView = (TextView) contentView.findViewById(R.id.text_title);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);

        setDialogWidth();
    }

    private void setDialogWidth() {
        Pair<Integer, Integer> wh = DeviceUtil.getScreenSize(getContext());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Removes 30 percent of the first screen-size value, truncated to int: a width of 1080 px
        // gives padding 324 and a dialog 756 px wide.
        int padding = (int) (wh.getFirst() * 0.30);
        lp.width = wh.getFirst() - padding;
        getWindow().setAttributes(lp);
    }

    /**
     * Replaces any earlier handler. Nothing here dismisses the dialog on confirm, so the handler
     * must close it if it should close.
     */
    public void setKnownClickListener(View.OnClickListener onClickListener) {
        knownButton.setOnClickListener(onClickListener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

}
