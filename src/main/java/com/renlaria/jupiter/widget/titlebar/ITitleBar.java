/*
 * Contract for a title bar with a title text, show and hide, and left, center and right containers
 * that callers fill with their own views. addLeftView adds a view to the left container.
 */
package com.renlaria.jupiter.widget.titlebar;

import android.view.View;
import android.view.ViewGroup;

/**
 * Title bar of the native screens: a left, a center and a right area, each a container the
 * screen may fill with its own views.
 */
public interface ITitleBar {

    void setTitle(String title);

    void hide();

    void show();

    ViewGroup getLeftContainer();

    ViewGroup getCenterContainer();

    ViewGroup getRightContainer();

    void addLeftView(View view);
}
