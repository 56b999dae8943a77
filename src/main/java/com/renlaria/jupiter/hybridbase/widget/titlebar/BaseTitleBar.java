/*
 * Builds a title bar as a FrameLayout: two rows of four hidden ComplexButtons pinned to the start
 * and end sides, and a title view from the subclass placed in the center on top of them. The
 * TitleBar setters route each call to one button or to the title view, so the page decides the
 * content while this class handles placement. onMeasure keeps the title centered by giving it
 * equal margins sized to the wider button row. takeButtonsFrom lets a replacement bar adopt the
 * buttons a previous bar already set up.
 */
package com.renlaria.jupiter.hybridbase.widget.titlebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renlaria.jupiter.hybridbase.ui.ComplexButton;
import com.renlaria.jupiter.hybridbase.ui.TitleBar;

import org.json.JSONObject;

/**
 * Title bar of the web container: two buttons on the left (left, second), the title in the
 * middle and two buttons on the right (third, right). Subclasses choose the title view through
 * createView(). The page fills the four buttons with setLLButton, setLRButton, setRLButton and
 * setRRButton.
 */
public abstract class BaseTitleBar extends FrameLayout implements TitleBar {

    /**
     * Told when the title is clicked.
     */
    public interface TitleCallback {
        void onCallback(JSONObject result);
    }

    /**
     * Kept for subclasses to call when the title is tapped; this class only stores it, and it is
     * null until setTitleCallback is called.
     */
    protected TitleCallback titleCallback;

    protected LinearLayout leftContainer;
    protected LinearLayout rightContainer;
    protected ComplexButton leftButton;
    protected ComplexButton secondButton;
    protected ComplexButton thirdButton;
    protected ComplexButton rightButton;
    protected TitleItem titleItem;

    public BaseTitleBar(Context context) {
        super(context);
        // createView runs inside this constructor, before the subclass's field initializers and
        // constructor body, so a subclass's createView must not depend on its own fields.
        initViews();
    }

    public abstract TitleItem createView();

    private void initViews() {
        // 44 dp converted to pixels and truncated; with density 3.0 a button is at least 132 px
        // wide and gets 33 px of padding on each side.
        int buttonMinWidth = (int) (44 * getResources().getDisplayMetrics().density);

        leftButton = createButton(buttonMinWidth);
        secondButton = createButton(buttonMinWidth);
        leftContainer = addContainer(leftButton, secondButton, Gravity.START);
        thirdButton = createButton(buttonMinWidth);
        rightButton = createButton(buttonMinWidth);
        rightContainer = addContainer(thirdButton, rightButton, Gravity.END);

        // The title is added after both rows, so the FrameLayout draws it above them; it gets
        // FrameLayout.LayoutParams, which onMeasure later casts to.
        titleItem = createView();
        addView((View) titleItem, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /**
     * A row holding two buttons, added at one side of the bar (Gravity.START or Gravity.END).
     */
    private LinearLayout addContainer(View first, View second, int side) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(first);
        container.addView(second);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                side | Gravity.CENTER_VERTICAL));
        return container;
    }

    private ComplexButton createButton(int minWidth) {
        ComplexButton button = new ComplexButton(getContext());
        button.setMinimumWidth(minWidth);
        button.setPadding(minWidth / 4, 0, minWidth / 4, 0);
        // Buttons start GONE, so an unused slot takes no width in its row and does not widen the
        // title margins.
        button.setVisibility(GONE);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }

    /**
     * Keeps the title centered: it gets the width left between the wider of the two button groups
     * on either side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures the two rows, whose widths decide the title margins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View title = (View) titleItem;
        // Both margins use the wider row so the title stays in the middle: with a 264 px left row
        // and a 132 px right row, the title gets 264 px on each side.
        int side = Math.max(leftContainer.getMeasuredWidth(), rightContainer.getMeasuredWidth());
        LayoutParams lp = (LayoutParams) title.getLayoutParams();
        // The second measure runs only when the margins change, so a stable layout is measured
        // once per call.
        if (lp.leftMargin != side || lp.rightMargin != side) {
            lp.leftMargin = side;
            lp.rightMargin = side;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setTitleCallback(TitleCallback titleCallback) {
        this.titleCallback = titleCallback;
    }

    public String getWebTitle() {
        return titleItem.getTitle();
    }

    @Override
    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space in its parent.
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setWebTitle(String title) {
        titleItem.setTitle(title);
    }

    @Override
    public void setTitleContentParams(JSONObject json) {
        titleItem.setData(json);
    }

    @Override
    public void setLeftIcon(Bitmap bitmap, OnClickListener onClickListener) {
        leftButton.setIcon(bitmap, onClickListener);
    }

    @Override
    public void setLeftButton(String text, String icon, boolean hidden, OnClickListener onClickListener) {
        leftButton.setContent(text, icon, hidden, onClickListener);
    }

    @Override
    public void setRightIcon(Bitmap bitmap, OnClickListener onClickListener) {
        rightButton.setIcon(bitmap, onClickListener);
    }

    @Override
    public void setRightButton(String text, String icon, boolean hidden, OnClickListener onClickListener) {
        rightButton.setContent(text, icon, hidden, onClickListener);
    }

    @Override
    public void setSecondIcon(Bitmap bitmap, OnClickListener onClickListener) {
        secondButton.setIcon(bitmap, onClickListener);
    }

    @Override
    public void setSecondButton(String text, String icon, boolean hidden, OnClickListener onClickListener) {
        secondButton.setContent(text, icon, hidden, onClickListener);
    }

    @Override
    public void setThirdIcon(Bitmap bitmap, OnClickListener onClickListener) {
        thirdButton.setIcon(bitmap, onClickListener);
    }

    @Override
    public void setThirdButton(String text, String icon, boolean hidden, OnClickListener onClickListener) {
        thirdButton.setContent(text, icon, hidden, onClickListener);
    }

    /**
     * Moves the four buttons of another bar, with their content and click listeners, into this
     * one, so replacing the bar (setTitle with or without a subtitle) keeps what the page set.
     */
    public void takeButtonsFrom(BaseTitleBar other) {
        // A View can have only one parent, so the other bar's containers are emptied before its
        // buttons are added here; addView would otherwise throw. This bar's own buttons are
        // dropped, and the other bar's fields still point to the moved buttons.
        leftContainer.removeAllViews();
        rightContainer.removeAllViews();
        other.leftContainer.removeAllViews();
        other.rightContainer.removeAllViews();
        leftButton = other.leftButton;
        secondButton = other.secondButton;
        thirdButton = other.thirdButton;
        rightButton = other.rightButton;
        leftContainer.addView(leftButton);
        leftContainer.addView(secondButton);
        rightContainer.addView(thirdButton);
        rightContainer.addView(rightButton);
    }
}
