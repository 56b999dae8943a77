/*
 * Builds the sheet's views in onCreate from the title and items passed to the constructor. Each
 * row's click sends its position to the ItemClickListener. The row views and the cancel row are
 * kept so callers can restyle them after the dialog is created.
 */
package com.renlaria.jupiter.hybridbase.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet for the page's actionsheet call: an optional title, one row per item and a cancel
 * row. A row click hands its index to the listener and closes the sheet; cancel only closes it.
 */
public class ActionSheetDialog extends Dialog {

    public interface ItemClickListener {
        void onItemClick(int itemIndex);
    }

    private final String title;
    private final ArrayList<String> items;
    private ItemClickListener listener;
    private final List<TextView> itemViews = new ArrayList<>();
    private TextView cancelButton;

    public ActionSheetDialog(Context context, String title, ArrayList<String> items) {
        super(context);
        this.title = title;
        this.items = items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout panel = DialogViews.panel(context, false);
        panel.addView(DialogViews.text(context, title, 13, DialogViews.HINT_COLOR, false));

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            // Each listener captures its own final copy of the position, so a click on the third
            // row reports 2.
            final int index = i;
            // A separator goes above every row except the first row of an untitled sheet: three
            // items with a title give three lines, without a title two.
            if (i > 0 || !TextUtils.isEmpty(title)) {
                list.addView(DialogViews.line(context, false));
            }
            TextView item = DialogViews.button(context, items.get(i), DialogViews.TEXT_COLOR);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setListener still works after the
                    // dialog is shown, and a null listener only closes the sheet.
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                    dismiss();
                }
            });
            itemViews.add(item);
            list.addView(item);
        }
        // The rows sit in a ScrollView, so a long list scrolls while the cancel row stays below
        // it.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        panel.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        View gap = new View(context);
        gap.setBackgroundColor(DialogViews.LINE_COLOR);
        // A 6 dp band in the separator color divides the item rows from the cancel row.
        panel.addView(gap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DialogViews.dp(context, 6)));
        cancelButton = DialogViews.button(context, "取消", DialogViews.TEXT_COLOR);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panel.addView(cancelButton);

        setContentView(panel);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The window background is made transparent so only the panel is drawn. Bottom gravity
            // with full width and wrapped height puts the panel at the bottom edge as a sheet.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * The list fills in onCreate, so it stays empty until the dialog is first created or shown.
     */
    public List<TextView> getItemViews() {
        return itemViews;
    }

    /**
     * Null until onCreate has run.
     */
    public TextView getCancelButton() {
        return cancelButton;
    }
}
