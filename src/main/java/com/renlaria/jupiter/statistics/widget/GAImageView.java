/*
 * ImageView that sends a GA click event through GAHelper.trackClick when clicked, but only while a
 * click listener is set and tracking is enabled. The element id comes from the JupiterGA XML
 * attribute first, then from GAHelper.getTagElementId. If both are empty, getElementId derives it
 * lazily from the view's resource name. Extra parameters accumulate in gaExtraParams and are
 * handed out through getGAExtraParams.
 */
package com.renlaria.jupiter.statistics.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.GAResIds;
import com.renlaria.jupiter.statistics.d.GATrackable;
import com.renlaria.jupiter.toolbox.c.Logger;

/**
 * ImageView that reports its clicks for GA.
 */

public class GAImageView extends ImageView implements GATrackable {

    /**
     * Extra event parameters; setElementIdWithParams merges into this map rather than replacing
     * it.
     */
    public EventParams gaExtraParams;

    private String elementId;
    /**
     * Last listener passed to setOnClickListener; passing null stops click tracking.
     */
    private OnClickListener clickListener;
    private boolean gaEnabled;

    public GAImageView(Context context) {
        super(context);

        gaExtraParams = new EventParams();
        elementId = null;
        gaEnabled = true;
    }

    public GAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gaExtraParams = new EventParams();
        elementId = null;
        gaEnabled = true;

        initAttrs(context, attrs);
    }

    @SuppressLint("NewApi")
    public GAImageView(Context context, AttributeSet attrs, int defStysle) {
        super(context, attrs, defStysle);

        gaExtraParams = new EventParams();
        elementId = null;
        gaEnabled = true;

        initAttrs(context, attrs);
    }

    /**
     * Reads the elementId attribute and falls back to GAHelper.getTagElementId when it is empty;
     * the Context-only constructor skips this, leaving elementId null until getElementId derives
     * one.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, GAResIds.Attr.JupiterGA);
        this.setElementId(typedArray.getString(GAResIds.Attr.JupiterGA_elementId));
        typedArray.recycle();
        if (TextUtils.isEmpty(this.elementId)) {
            this.setElementId(GAHelper.getTagElementId(this));
        }
    }

    /**
     * Override {@link #setOnClickListener(OnClickListener)} to remember the listener,
     * so that clicks are tracked only when one is set.
     *
     * @param l The click event listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        clickListener = l;
    }

    @Override
    public boolean performClick() {
        // The click is reported before super.performClick invokes the listener.
        if (clickListener != null && gaEnabled) {
            GAHelper.trackClick(this, ElementEventType.CLICK);
        }

        return super.performClick();
    }

    public GATrackable setElementId(String elementId) {
        this.elementId = elementId;
        return this;
    }

    public GATrackable setElementIdWithParams(String elementId, EventParams params) {
        this.elementId = elementId;
        this.gaExtraParams.putAll(params);
        return this;
    }

    /**
     * With no id set, uses the resource entry name after the last '/', e.g. "com.app:id/logo"
     * gives "logo"; a failed lookup is logged and leaves the id unset.
     */
    public String getElementId() {
        if (TextUtils.isEmpty(elementId)) {
            try {
                final String elementId = this.getResources().getResourceName(this.getId());
                this.elementId = elementId.substring(elementId.lastIndexOf("/") + 1);
            } catch (Exception e) {
                Logger.error("GAViewDotter", "getId() failed");
            }
        }

        return elementId;
    }

    public EventParams getGAExtraParams() {
        return gaExtraParams;
    }
}
