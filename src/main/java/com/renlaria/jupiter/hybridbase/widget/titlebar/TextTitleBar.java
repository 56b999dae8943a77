/*
 * Title bar variant whose title item is a single centered, ellipsized TextView. createView
 * overrides the base and delegates to createTitleView, which styles a TitleTextView. Clicking that
 * view sends a JSON object with status set to action through titleCallback when one is set. The
 * inner view ignores any extra data passed to setData.
 */
package com.renlaria.jupiter.hybridbase.widget.titlebar;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renlaria.jupiter.hybridbase.R;

import org.json.JSONException;
import org.json.JSONObject;

//只有文字的titlebar
public class TextTitleBar extends BaseTitleBar {

    public TextTitleBar(Context context) {
        super(context);
    }

    public TitleTextView createTitleView() {
        TitleTextView titleView = new TitleTextView(getContext());
        // The TitleBarTitleView style is applied first; the single-line, ellipsis and gravity
        // settings below then take precedence over it.
        titleView.setTextAppearance(getContext(), R.style.TitleBarTitleView);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        return titleView;
    }

    private class TitleTextView extends TextView implements View.OnClickListener, TitleItem{

        public TitleTextView(Context context) {
            super(context);
            setOnClickListener(this);
        }

        @Override
        public void setTitle(String title) {
            setText(title);
        }

        @Override
        public String getTitle() {
            return getText().toString();
        }

        @Override
        public int measureTextWidth() {
            // Width the full title would need on one unbroken line, measured with this view's
            // paint regardless of ellipsis.
            return (int) Layout.getDesiredWidth(getTitle(), getPaint());
        }

        @Override
        public void setData(JSONObject extendData) {

        }

        @Override
        public void setColor(int color) {
            setTextColor(color);
        }

        @Override
        public void onClick(View view) {
            if (titleCallback != null) {
                JSONObject jsonObject = new JSONObject();
                // The checked JSONException from put is only logged; the callback still gets the
                // object.
                try {
                    jsonObject.put("status", "action");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                titleCallback.onCallback(jsonObject);
            }
        }

    }

    @Override
    public TitleItem createView() {
        return createTitleView();
    }

}
