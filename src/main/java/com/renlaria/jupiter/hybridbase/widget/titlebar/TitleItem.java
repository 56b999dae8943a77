/*
 * Declares what a title view must offer the bar: the title text, a width measure, the page's JSON
 * content and a color; BaseTitleBar casts implementors to View when adding them.
 */
package com.renlaria.jupiter.hybridbase.widget.titlebar;

import org.json.JSONObject;

/**
 * The center part of a BaseTitleBar: a View that shows the page title.
 */
public interface TitleItem {

    void setTitle(String title);

    String getTitle();

    /**
     * Width in pixels the whole title needs when drawn on one line.
     */
    int measureTextWidth();

    /**
     * Content sent by the page with setTitle, e.g. {"title": ..., "subtitle": ...}.
     */
    void setData(JSONObject extendData);

    void setColor(int color);
}
