/*
 * Holds the title bar's default look: drawable and layout resource ids, two colors and a shadow
 * flag. Only the back icon can be changed after construction. Every getter returns the value set
 * here or, for the back icon, the last value passed to setBackIcon.
 */
package com.renlaria.jupiter.hybridbase.ui;

import android.graphics.Color;

import com.renlaria.jupiter.hybridbase.R;

public class TitleBarStyle {
    /**
     * These are resource ids from R, not images; callers resolve them against their own resources.
     */
    private int backIcon = R.drawable.ic_web_back;
    private int shareIcon = R.drawable.icon_web_share;
    private int searchIcon = R.drawable.ic_web_search;
    private int favouriteOnIcon = R.drawable.ic_favourite_on;
    private int favouriteOffIcon = R.drawable.ic_favourite_off;
    private int backTextIcon = R.drawable.ic_web_back_text;
    private int closeIcon = R.drawable.ic_web_close;
    private int progressBg = R.drawable.webview_progress_bg;

    private int errorItem = R.layout.titans_error_item;
    /**
     * parseColor turns six hex digits into an opaque ARGB int.
     */
    private int textColor = Color.parseColor("#999999");
    private int backgroundColor = Color.parseColor("#f0f0f0");
    /**
     * There is no setter here, so isShadowVisible returns false for every instance.
     */
    private boolean shadowVisible = false;

    /**
     * Any int is stored as given; nothing checks that it names a drawable.
     */
    public void setBackIcon(int icon) {
        backIcon = icon;
    }

    public boolean isShadowVisible() {
        return shadowVisible;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public int getShareIcon() {
        return shareIcon;
    }

    public int getSearchIcon() {
        return searchIcon;
    }

    public int getFavouriteOnIcon() {
        return favouriteOnIcon;
    }

    public int getFavouriteOffIcon() {
        return favouriteOffIcon;
    }

    public int getBackTextIcon() {
        return backTextIcon;
    }

    public int getCloseIcon() {
        return closeIcon;
    }

    public int getProgressBg() {
        return progressBg;
    }
}
