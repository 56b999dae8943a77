/*
 * Shows a home-page row of rich buttons taken from the home data source's media slot, tracks each
 * click and opens the clicked button's jump URL. onCreate calls registerType(1000) and wires the
 * click listener once on the RichBtnLayout. Each onMessage re-reads the media slot. When the slot
 * is usable, it shows the block, fills the layout and hands the layout's gaViews to the
 * HomeFragment's scroll view; otherwise it hides the block.
 */
package com.renlevik.mobile.kingkong.biz.view.block.richbuttonblock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;
import com.renlevik.mobile.kingkong.base.block.BlockMessage;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaModelVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceDetailsVO;
import com.renlevik.mobile.kingkong.biz.view.fragment.HomeFragment;
import com.renlevik.mobile.kingkong.biz.view.widget.RichBtnLayout;

import java.util.ArrayList;

public class RichButtonBlock extends BaseBlock {

    private RichBtnLayout buttonLayout;
    private MediaModelVO model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerType(1000);
        initButtonLayout();
    }

    private void initButtonLayout() {
        this.buttonLayout = (RichBtnLayout) view.findViewById(R.id.rich_button_layout);
        this.buttonLayout.setOnRichButtonClickListener(new RichBtnLayout.OnRichButtonClickListener() {
            @Override
            public void onClick(MediaResourceBaseVO data, int index) {
                // Records the click with the button's position and with its title, jump URL and
                // resource id.
                GAHelper.trackEvent("richbutton",
                        new EventParams().put("index", index)
                        .put("note", data.resourceTitle).put("linkurl", data.resourceJumpUrl)
                        .put("activityid", data.resourceId), ElementEventType.CLICK);
                if(data != null) {
                    String url = data.resourceJumpUrl;
                    // A null or empty jump URL leaves the click recorded but opens nothing.
                    if(!TextUtils.isEmpty(url)) {
                        RichButtonBlock.this.navigate(url);
                    }
                }

            }
        });
    }

    @Override
    protected void onMessage(BlockMessage message) {
        if(this.buttonLayout != null) {
            // Read again on every message, so each message reflects the data source's current
            // media slot.
            this.model = ((HomePageDataSource)this.getDataSource()).getMediaSlot();
            // Shows the block only with at least one detail and no null entry; a missing model, a
            // null or empty list, or any null entry hides it.
            if(this.model != null && this.model.mediaResourceDetails != null && this.model.mediaResourceDetails.size() >= 1 && this.allDetailsValid(this.model.mediaResourceDetails)) {
                this.show();

                // show() has already run, so any exception while filling the layout or registering
                // views is logged and the block stays visible.
                try {
                    this.buttonLayout.init(this.model.mediaResourceDetails);

                    // The cast assumes the block's fragment is a HomeFragment; if it is not, the
                    // ClassCastException is caught and logged below.
                    for(View view : this.buttonLayout.gaViews) {
                        ((HomeFragment)this.fragment).scrollView.addGAViews(view);
                    }

                }catch (Exception e) {
                    Logger.error("RichButtonBlock", e);
                }

            }else {
                this.hide();
            }
        }
    }

    /**
     * Returns false at the first null entry. An empty list returns true, which is why the caller
     * also checks the size.
     */
    private boolean allDetailsValid(ArrayList<MediaResourceDetailsVO> mediaResourceDetails) {
        for (MediaResourceDetailsVO vo : mediaResourceDetails) {
            if (vo == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.block_rich_button;
    }
}
