/*
 * Inflates layout_titlebar into itself, keeps references to its three containers and two text
 * views, and fills the title and subtitle from XML attributes when built from a layout. Show and
 * hide switch the whole bar between VISIBLE and GONE, so a hidden bar takes no space. The subtitle
 * line is shown only while it has text.
 */
package com.renlaria.jupiter.widget.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaria.jupiter.widget.R;

/**
 * Title bar view built from layout_titlebar: left container (e.g. a back image), center container
 * (title and subtitle) and right container. The title and subtitle may be given
 * in XML through the JupiterTitleBar attributes title and sub_title.
 */
public class JupiterTitleBar extends FrameLayout implements ITitleBar {

    private ViewGroup leftContainer;
    private ViewGroup centerContainer;
    private ViewGroup rightContainer;
    private TextView titleView;
    private TextView subTitleView;

    public JupiterTitleBar(Context context) {
        this(context, null);
    }

    public JupiterTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JupiterTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing attachToRoot as true makes the inflated views children of this FrameLayout,
        // which the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_titlebar, this, true);
        leftContainer = (ViewGroup) findViewById(R.id.titlebar_left_container);
        centerContainer = (ViewGroup) findViewById(R.id.titlebar_center_container);
        rightContainer = (ViewGroup) findViewById(R.id.titlebar_right_container);
        titleView = (TextView) findViewById(R.id.titlebar_title);
        subTitleView = (TextView) findViewById(R.id.titlebar_subtitle);

        // Built in code with no attrs, the title keeps whatever layout_titlebar sets and the
        // subtitle is hidden. Built from XML, a missing attribute gives null, which clears the
        // title and hides the subtitle.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JupiterTitleBar);
            String title = a.getString(R.styleable.JupiterTitleBar_title);
            String subTitle = a.getString(R.styleable.JupiterTitleBar_sub_title);
            a.recycle();
            setTitle(title);
            setSubTitle(subTitle);
        } else {
            setSubTitle(null);
        }
    }

    @Override
    public void setTitle(String title) {
        // A missing view is skipped, so setTitle and setSubTitle do nothing if the layout lacks
        // those ids.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * An empty subtitle hides its line.
     */
    public void setSubTitle(String subTitle) {
        if (subTitleView != null) {
            subTitleView.setText(subTitle);
            // Example: null or "" gives GONE, while "Beta" gives VISIBLE.
            subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
        }
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public ViewGroup getLeftContainer() {
        return leftContainer;
    }

    @Override
    public ViewGroup getCenterContainer() {
        return centerContainer;
    }

    @Override
    public ViewGroup getRightContainer() {
        return rightContainer;
    }

    @Override
    public void addLeftView(View view) {
        // There is no null check here, so the layout must contain titlebar_left_container.
        leftContainer.addView(view);
    }
}
