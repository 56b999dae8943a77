/*
 * Shows a general message dialog sized to 70 percent of the screen width, with a title, content
 * text, a confirm button and a close button. The plain setters change the views at once.
 * setContentTitle and setContentDesc only store values, which take effect when applyContent is
 * called. The close button dismisses the dialog and so notifies closeListener through
 * CallbackDialog. The confirm button has no action until setConfirmClickListener is called.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlevik.mobile.kingkong.R;

public class CommonDialog extends CallbackDialog {

    private Context context = null;

    private View closeButton;
    private TextView titleView = null;
    private TextView contentView = null;
    private LinearLayout contentContainer = null;
    private View.OnClickListener listener = null;
    private Button confirmButton = null;
    /**
     * Stored by setContentTitle and read only by applyContent, together with contentDesc.
     */
    private String contentTitle = null;
    private String contentDesc = null;

    public CommonDialog(Context context) {
        super(context, R.style.package_dialog_style);
        this.context = context;
        initViews();
    }


    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        contentContainer = (LinearLayout) contentView.findViewById(R.id.layout_content_container);
        titleView = (TextView) contentView.findViewById(R.id.text_title);
        this.contentView = (TextView) contentView.findViewById(R.id.text_content);
        confirmButton = (Button) contentView.findViewById(R.id.btn_i_knowed);
        // Keeps the visibility given in the layout until showCloseButton makes it visible.
        closeButton = contentView.findViewById(R.id.close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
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
        // Same sizing as ClearHistoryDialog: 30 percent off the first screen-size value, so 1080
        // px gives a 756 px wide dialog.
        int padding = (int) (wh.getFirst() * 0.30);
        lp.width = wh.getFirst() - padding;
        getWindow().setAttributes(lp);
    }

    public void setConfirmClickListener(View.OnClickListener onClickListener) {
        confirmButton.setOnClickListener(onClickListener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * A later applyContent call replaces this text with the stored content title.
     */
    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setConfirmText(String confirm) {
        confirmButton.setText(confirm);
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    /**
     * Shows the content title in the content text and adds the description below it in the
     * content container; an empty description adds nothing.
     */
    public void applyContent() {
        contentView.setText(contentTitle);
        // Every call with a non-empty description appends another TextView, so calling
        // applyContent twice shows the description twice.
        if (!TextUtils.isEmpty(contentDesc)) {
            TextView descView = new TextView(context);
            descView.setText(contentDesc);
            contentContainer.addView(descView);
        }
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

}
