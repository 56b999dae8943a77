/*
 * A ScrollView that keeps a reference to a PersonalCenterScrollLinearLayout. Touch interception is
 * the stock ScrollView behavior, and the disallow-intercept requests from that child are honored
 * by ViewGroup dispatch before this method is asked.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class PersonalParentScrollview extends ScrollView {
    public PersonalParentScrollview(Context context) {
        super(context);
    }

    public PersonalParentScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalParentScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private View scrollLinearLayout;

    public void setScrollLinearLayout(PersonalCenterScrollLinearLayout layout) {
        this.scrollLinearLayout = layout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Defers entirely to ScrollView; a child that has called
        // requestDisallowInterceptTouchEvent(true) is not reached here during that gesture.
        return super.onInterceptTouchEvent(ev);
    }
}
