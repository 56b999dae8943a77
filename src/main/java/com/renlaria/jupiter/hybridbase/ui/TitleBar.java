/*
 * Contract for a web page's title bar: visibility, title text, title content given as JSON, and
 * four button slots (left, right, second, third). Each slot has an Icon setter that takes a ready
 * bitmap and a Button setter that takes text, an icon string and a hidden flag. These match the
 * shapes of ComplexButton.setIcon and ComplexButton.setContent.
 */
package com.renlaria.jupiter.hybridbase.ui;

import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONObject;

public interface TitleBar {

    void setVisible(boolean visible);

    void setWebTitle(String title);

    void setTitleContentParams(JSONObject json);

    void setLeftIcon(Bitmap bitmap, View.OnClickListener onClickListener);

    void setLeftButton(String text, String icon, boolean hidden, View.OnClickListener onClickListener);

    void setRightIcon(Bitmap bitmap, View.OnClickListener onClickListener);

    void setRightButton(String text, String icon, boolean hidden, View.OnClickListener onClickListener);

    void setSecondIcon(Bitmap bitmap, View.OnClickListener onClickListener);

    void setSecondButton(String text, String icon, boolean hidden, View.OnClickListener onClickListener);

    void setThirdIcon(Bitmap bitmap, View.OnClickListener onClickListener);

    void setThirdButton(String text, String icon, boolean hidden, View.OnClickListener onClickListener);
}
