/*
 * Exposes a rich-button resource and its position on a LinearLayout so that, through GATrackable,
 * the statistics library can read tracking parameters from the view. Callers assign resource and
 * index. getGAExtraParams then sends the resource title as "note" and the index as "index".
 */
package com.renlevik.mobile.kingkong.biz.view.block.richbuttonblock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.d.GATrackable;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;

public class GARichButtonLinearLayout extends LinearLayout implements GATrackable {

    public MediaResourceBaseVO resource;
    public int index;

    public GARichButtonLinearLayout(Context context) {
        super(context);
    }

    public GARichButtonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GARichButtonLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public EventParams getGAExtraParams() {
        return new EventParams()
                .put("note", resource.resourceTitle)
                .put("index", index);
    }

    @Override
    public String getElementId() {
        // Matches the event name RichButtonBlock uses when it tracks a rich-button click.
        return "richbutton";
    }
}
