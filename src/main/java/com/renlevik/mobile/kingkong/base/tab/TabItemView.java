/*
 * Displays one tab made of a badge image, an icon and a title, all inflated from a layout into
 * this view. setTabData binds a TabItemData and redraws at once, and refresh copies the bound data
 * into the child views. setIsSelected only stores a flag, so the caller must call refresh
 * afterwards for the title colour and icon to change.
 */
package com.renlevik.mobile.kingkong.base.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.ColorUtil;
import com.renlevik.mobile.kingkong.R;

public class TabItemView extends RelativeLayout {
    private ImageView badgeIcon;
    private TextView titleView;
    private ImageView tabIcon;
    private TabItemData tabItem;
    /**
     * View-level selection flag, separate from the data item's own selected field; refresh reads
     * both.
     */
    private  boolean selected=false;



    public TabItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the parent attaches the children to this layout, which is why the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_tabitem, this);
        badgeIcon=(ImageView)findViewById(R.id.superscriptIcon);
        tabIcon=(ImageView)findViewById(R.id.tabIcon);
        titleView=(TextView)findViewById(R.id.tabTitle);
    }

    public void setTabData(TabItemData tabItemData) {
        // Null data is ignored and the previous binding stays in place.
        if (tabItemData != null) {
            this.tabItem =tabItemData;
            this.refresh();
        }
    }
    public  TabItemData getTabItem(){
        return tabItem;
    }


    @SuppressLint("WrongConstant")
    public void refresh(){
        // Before any data is bound, refresh does nothing.
        if(tabItem!=null){

            // The tag lets click handlers read the bound data straight from the view.
            this.setTag(tabItem);
            // The badge follows the data item's selected field, not the view's selected flag.
            badgeIcon.setVisibility(tabItem.selected ? View.VISIBLE: View.GONE);
            // A null or empty title hides the title with GONE, so it takes no space in the layout.
            if(!TextUtils.isEmpty(tabItem.title)){
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(tabItem.title);
            }else{
                titleView.setVisibility(View.GONE);
            }
            // The title colour follows the view-level flag set by setIsSelected.
            titleView.setTextColor(selected ? ColorUtil.parseColor("#111111") : ColorUtil.parseColor("#B3B3B3"));
            tabIcon.setImageResource(selected? tabItem.iconResId: tabItem.badgeCount);

        }


    }
    public  void setIsSelected(boolean isSelected){
        selected =isSelected;
    }


}
