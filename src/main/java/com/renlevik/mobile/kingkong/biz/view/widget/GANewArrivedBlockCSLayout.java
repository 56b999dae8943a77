/*
 * Constraint layout that acts as a GATrackable block, with a tracking element id chosen by the
 * public isNewArrived flag.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.d.GATrackable;

public class GANewArrivedBlockCSLayout extends ConstraintLayout implements GATrackable {

    public GANewArrivedBlockCSLayout(Context context) {
        super(context);
    }

    public GANewArrivedBlockCSLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GANewArrivedBlockCSLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The owner sets this before tracking reads getElementId. When false, the discount element id
     * is used.
     */
    public boolean isNewArrived;

    /**
     * These setGA overloads, setGAEnable and putGAExtraParam all return null and store nothing.
     */
    public GATrackable setGA(String elementName) {
        return null;
    }

    public GATrackable setGA(String elementName, int position) {
        return null;
    }

    public GATrackable setGA(String elementName, EventParams params) {
        return null;
    }

    public GATrackable setGAEnable(boolean enable) {
        return null;
    }

    @Override
    public String getElementId() {
        return isNewArrived ? "home_new_view" : "home_discount_view";
    }

    @Override
    public EventParams getGAExtraParams() {
        // Each call returns a new, empty EventParams.
        return new EventParams();
    }

    public GATrackable putGAExtraParam(String key, Object value) {
        return null;
    }
}
