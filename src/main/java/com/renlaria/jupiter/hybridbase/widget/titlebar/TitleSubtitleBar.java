/*
 * Title bar variant whose title item stacks a title over a smaller subtitle in a vertical
 * LinearLayout. createView builds a TitleSubtitleView, which creates both TextViews in code.
 * setData fills them from the title and subtitle keys of a JSONObject. setColor tints both lines,
 * while measureTextWidth and getTitle use only the main title. A click anywhere on the item sends
 * a JSON object with status set to action through titleCallback when it is set.
 */
package com.renlaria.jupiter.hybridbase.widget.titlebar;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

//有主副标题的titlebar
public class TitleSubtitleBar extends BaseTitleBar{

    public TitleSubtitleBar(Context context) {
        super(context);
    }

    @Override
    public TitleItem createView() {
        return new TitleSubtitleView(getContext());
    }

    private class TitleSubtitleView extends LinearLayout implements View.OnClickListener, TitleItem {

        private TextView titleView;
        private TextView subtitleView;

        public TitleSubtitleView(Context context) {
            // Chained to the two-argument constructor so the views are built in one place.
            this(context, null);
        }

        public TitleSubtitleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        private void initViews(Context context) {
            setOrientation(VERTICAL);
            // Centers each line horizontally inside the column.
            setGravity(Gravity.CENTER_HORIZONTAL);
            titleView = new TextView(context);
            // setTextSize(float) takes scaled pixels: 15 for the title and 11 for the subtitle
            // below.
            titleView.setTextSize(15);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            subtitleView = new TextView(context);
            subtitleView.setTextSize(11);
            subtitleView.setSingleLine();
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            addView(titleView);
            addView(subtitleView);

            // The listener sits on the whole container, so taps on either line reach onClick.
            setOnClickListener(this);
        }

        @Override
        public void setTitle(String title) {
            titleView.setText(title);
        }

        @Override
        public String getTitle() {
            return titleView.getText().toString();
        }

        @Override
        public int measureTextWidth() {
            // Subtitle width is not counted, so a long subtitle under a short title can be wider
            // than this value.
            float width1 = Layout.getDesiredWidth(getTitle(), titleView.getPaint());
            return (int) width1;
        }

        @Override
        public void setData(JSONObject extendData) {
            // Missing keys become empty strings, so a call without a title key clears the existing
            // title; extendData itself must not be null.
            String subtitle = extendData.optString("subtitle", "");
            String title = extendData.optString("title", "");
            subtitleView.setText(subtitle);
            titleView.setText(title);
        }

        @Override
        public void setColor(int color) {
            titleView.setTextColor(color);
            subtitleView.setTextColor(color);
        }

        @Override
        public void onClick(View view) {
            if (titleCallback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The checked JSONException from put is only logged; the callback still
                    // receives the object.
                    jsonObject.put("status", "action");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                titleCallback.onCallback(jsonObject);
            }
        }
    }
}
