/*
 * Linear layout wrapping one product row that reports itself to the tracking library under a fixed
 * element id. Its parameters come from the public fields the adapter sets on every bind.
 */
package com.renlevik.mobile.kingkong.biz.view.block.shelfblock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.d.GATrackable;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;

/**
 * 用来打点的位置：
 * 商品列表的每一个item;
 */

public class GAShelfItemView extends LinearLayout implements GATrackable {

    /**
     * The row's adapter position, sent as the position parameter.
     */
    public int                   position;
    public BaseItem              item;
    public MediaResourceBaseVO   floorResource;

    public GAShelfItemView(Context context) {
        super(context);
    }

    public GAShelfItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GAShelfItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public String getElementId() {
        return "floor_commodity_view";
    }

    @Override
    public EventParams getGAExtraParams() {
        // Reads floorResource and item at call time, so both must be set first. item.id is sent as
        // both spuid and skuid, and the floor's title and resource id identify the floor.
        return new EventParams()
                .put("module", "floor")
                .put("title", floorResource.resourceTitle)
                .put("position", position)
                .put("spuid", item.id)
                .put("skuid", item.id)
                .put("activityid", floorResource.resourceId)
                .put("merchId", item.merchId);
    }


}
