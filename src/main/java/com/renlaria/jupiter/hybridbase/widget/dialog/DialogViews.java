/*
 * Static builders for the dialogs' code-made views. panel makes a white vertical container, and
 * alertPanel fills one with the title and message rows. text and button make centred labels, and
 * line makes a divider. Every size goes through dp, so the dialogs scale with screen density.
 */
package com.renlaria.jupiter.hybridbase.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small view builders shared by the bridge dialogs, which build their content in code.
 */
final class DialogViews {

    static final int TEXT_COLOR = Color.parseColor("#333333");
    static final int HINT_COLOR = Color.parseColor("#999999");
    static final int BUTTON_COLOR = Color.parseColor("#007aff");
    static final int LINE_COLOR = Color.parseColor("#e5e5e5");

    private DialogViews() {
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 270dp at density 2.625 is
     * 708.75, plus 0.5 gives 709.25, which becomes 709.
     */
    static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static LinearLayout panel(Context context, boolean rounded) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // Only the alert-style panels ask for rounding; the corner radius is 8dp scaled by dp.
        if (rounded) {
            bg.setCornerRadius(dp(context, 8));
        }
        panel.setBackground(bg);
        return panel;
    }

    /**
     * The rounded centre panel of the alert and prompt dialogs, holding the title and the message.
     */
    static LinearLayout alertPanel(Context context, String title, String message) {
        LinearLayout panel = panel(context, true);
        // A minimum width only: longer text can still widen the panel, but a short title never
        // makes it narrower than 270dp.
        panel.setMinimumWidth(dp(context, 270));
        panel.addView(text(context, title, 17, TEXT_COLOR, true));
        panel.addView(text(context, message, 15, TEXT_COLOR, false));
        return panel;
    }

    static TextView text(Context context, String text, float sp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        if (bold) {
            view.getPaint().setFakeBoldText(true);
        }
        // The sides get 16dp and the top and bottom half of that, so stacked rows sit 16dp apart
        // between their texts.
        int pad = dp(context, 16);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        // Null or empty text makes the row GONE, so it takes no space; a dialog without a title
        // shows only the message.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    static TextView button(Context context, String text, int color) {
        TextView view = text(context, text, 17, color, false);
        // Forced back to visible after text(), so a button whose label came out empty still shows
        // and can be clicked.
        view.setVisibility(View.VISIBLE);
        view.setMinHeight(dp(context, 48));
        view.setClickable(true);
        return view;
    }

    static View line(Context context, boolean vertical) {
        View line = new View(context);
        line.setBackgroundColor(LINE_COLOR);
        line.setLayoutParams(vertical
                ? new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    static String orDefault(String text, String fallback) {
        // Null and empty both select the fallback, since TextUtils.isEmpty treats them alike.
        return TextUtils.isEmpty(text) ? fallback : text;
    }
}
