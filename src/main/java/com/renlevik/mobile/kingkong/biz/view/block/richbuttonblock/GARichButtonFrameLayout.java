/*
 * Exposes a rich-button resource and its position on a FrameLayout so that, through GATrackable,
 * the statistics library can read tracking parameters from the view. Callers assign resource and
 * index. getGAExtraParams then sends the resource title as "note" and the index as "index", and
 * getElementId supplies no id.
 */
package com.renlevik.mobile.kingkong.biz.view.block.richbuttonblock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.d.GATrackable;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;

public class GARichButtonFrameLayout extends FrameLayout implements GATrackable {

    public MediaResourceBaseVO resource;
    public int index;

    public GARichButtonFrameLayout(Context context) {
        super(context);
    }

    public GARichButtonFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GARichButtonFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public EventParams getGAExtraParams() {
        // Requires resource to be assigned before the tracker asks for parameters, because its
        // title is read directly.
        return new EventParams()
                .put("note", resource.resourceTitle)
                .put("index", index);
    }

    @Override
    public String getElementId() {
        return null;
    }
}
