/*
 * Builds the prompt dialog in onCreate from the stored texts: the shared panel with title and
 * message, a single-line input, a divider, and a button row. In that row, cancel on the left and
 * confirm on the right are split by a vertical line. Each button notifies the listener set at
 * click time and then dismisses. The input is read only when confirm is clicked, so the result is
 * whatever the user has typed. The getters return null until onCreate has run.
 */
package com.renlaria.jupiter.hybridbase.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input dialog for the page's prompt call: title, message, an input prefilled with text (hint
 * placeholder), and confirm/cancel buttons ("确定"/"取消" when the page gives none). Confirm hands
 * the input to the listener, cancel tells it so; both close the dialog.
 */
public class PromptDialog extends Dialog {

    public interface PromptListener {
        void onConfirm(String result);

        void onCancel();
    }

    private final String title;
    private final String text;
    private final String placeholder;
    private final String message;
    private final String confirm;
    private final String cancel;
    private PromptListener listener;
    /**
     * Created in onCreate and read by the confirm click; it stays null before then.
     */
    private EditText input;
    private TextView confirmButton;
    private TextView cancelButton;

    public PromptDialog(Context context, String title, String text, String placeholder, String message,
                        String confirm, String cancel) {
        super(context);
        this.title = title;
        this.text = text;
        this.placeholder = placeholder;
        this.message = message;
        this.confirm = confirm;
        this.cancel = cancel;
    }

    public void setListener(PromptListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any content is set, as the window requires;
        // the panel shows the title itself.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout panel = DialogViews.alertPanel(context, title, message);

        input = new EditText(context);
        // The preset text is the starting value that confirm returns if left untouched; the
        // placeholder only shows while the field is empty.
        input.setText(text);
        input.setHint(placeholder);
        input.setSingleLine(true);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DialogViews.dp(context, 16);
        // Side margins of 16dp line the field up with the padding that text() gives the title and
        // message. The bottom margin is half that, 8dp, before the divider.
        inputParams.setMargins(margin, 0, margin, margin / 2);
        panel.addView(input, inputParams);
        panel.addView(DialogViews.line(context, false));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Cancel uses the grey hint colour and confirm the accent colour; both labels fall back
        // when null or empty.
        cancelButton = DialogViews.button(context, DialogViews.orDefault(cancel, "取消"), DialogViews.HINT_COLOR);
        confirmButton = DialogViews.button(context, DialogViews.orDefault(confirm, "确定"), DialogViews.BUTTON_COLOR);
        // Width 0 with weight 1 on both buttons splits the row into equal halves around the
        // one-pixel divider, whatever the label lengths.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(DialogViews.line(context, true));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(buttons);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports no text; the listener only learns that the prompt was dismissed.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is read at click time, and an empty field gives an empty string.
                    listener.onConfirm(input.getText().toString());
                }
                dismiss();
            }
        });
        setContentView(panel);
        if (getWindow() != null) {
            // A transparent window background lets the panel's rounded corners show.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public EditText getInput() {
        return input;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }
}
