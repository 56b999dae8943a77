/*
 * A quantity stepper made of add and delete tap areas over icon views, a count label, and a custom
 * label. setCount, setSpuTypeAndCount and setAvailable all lead into changeCountStatus, which
 * picks which parts are visible and then enables or disables the two tap areas. Taps never change
 * count; they only report onAddSuccess or onDelSuccess to the listener. The shown number therefore
 * changes only when a caller sets it again.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.KingKongAttrs;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.IOnAddDelListener;

public class AmountButton extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private TextView addTv;
    private TextView countTv;
    private TextView delTv;
    private TextView delAreaTv;
    private TextView addAreaTv;
    private TextView customTv;

    private Drawable addEnableDrawable;
    private Drawable addDisableDrawable;
    private Drawable delEnableDrawable;
    private Drawable delDisableDrawable;

    private IOnAddDelListener iOnAddDelListener;

    /**
     * setMaxCount does not refresh the state, so a new limit takes effect on the next setCount or
     * setAvailable call.
     */
    private int maxCount = 99;
    private int count;
    private boolean available = true;

    /**
     * 50 is the only value the code treats differently: at zero count it shows customTv, and it
     * leaves the add area unchanged.
     */
    private int spuType = 10;


    public AmountButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public AmountButton(Context context) {
        this(context, null);
    }

    public AmountButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The styleable indices are 1 for add enabled, 0 for add disabled, 3 for delete enabled
        // and 2 for delete disabled. Each missing attribute falls back to a mipmap.
        TypedArray ta = context.obtainStyledAttributes(attrs, KingKongAttrs.MenuViewStyleable.AmountButton, defStyle, 0);
        addEnableDrawable = ta.getDrawable(1);
        if (addEnableDrawable == null) {
            addEnableDrawable = context.getResources().getDrawable(R.mipmap.ic_commodity_add_enable);
        }
        addDisableDrawable = ta.getDrawable(0);
        if (addDisableDrawable == null) {
            addDisableDrawable = context.getResources().getDrawable(R.mipmap.ic_add_disable);
        }
        delEnableDrawable = ta.getDrawable(3);
        if (delEnableDrawable == null) {
            delEnableDrawable = context.getResources().getDrawable(R.mipmap.ic_commodity_del_enable);
        }
        delDisableDrawable = ta.getDrawable(2);
        if (delDisableDrawable == null) {
            delDisableDrawable = context.getResources().getDrawable(R.mipmap.ic_del_disabled);
        }
        ta.recycle();

        // Because attachToRoot is true, the layout's children are added directly under this
        // FrameLayout before the lookups below.
        LayoutInflater.from(context).inflate(R.layout.view_amount, this, true);
        addTv = (TextView) findViewById(R.id.add_tv);
        countTv = (TextView) findViewById(R.id.count_tv);
        delTv = (TextView) findViewById(R.id.del_tv);
        delAreaTv = (TextView) findViewById(R.id.del_area_tv);
        // Listeners go on the larger area views rather than the icons. onTouch returns false, so
        // the click still fires.
        delAreaTv.setOnClickListener(this);
        delAreaTv.setOnTouchListener(this);
        addAreaTv = (TextView) findViewById(R.id.add_area_tv);
        addAreaTv.setOnClickListener(this);
        addAreaTv.setOnTouchListener(this);
        customTv = (TextView) findViewById(R.id.custom_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_area_tv:
                // Delete is reported only while the delete icon is visible, which means count > 0.
                // At zero count, the delete area can still be enabled.
                if (iOnAddDelListener != null && delTv.getVisibility() == VISIBLE) {
                    iOnAddDelListener.onDelSuccess();
                }
                break;
            case R.id.add_area_tv:
                if (iOnAddDelListener != null) {
                    iOnAddDelListener.onAddSuccess();
                }
                break;
            case R.id.custom_tv:
                if (iOnAddDelListener != null) {
                    iOnAddDelListener.onAddSuccess();
                }
                break;
            default:
                break;
        }
    }

    public void setOnAddDelListener(IOnAddDelListener onAddDelListener) {
        this.iOnAddDelListener = onAddDelListener;
    }

    public void setCount(int count) {
        this.count = count;
        countTv.setText(count + "");
        changeCountStatus(count);
    }

    public void setSpuTypeAndCount(int spuType, int count) {
        this.spuType = spuType;
        this.count = count;
        countTv.setText(count + "");
        changeCountStatus(count);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 设置是否可操作
     */
    public void setAvailable(boolean available) {
        this.available = available;
        changeCountStatus(count);
    }

    private void changeCountStatus(int count) {
        // Trace: count 0 with spuType 50 shows only customTv. Count 0 with any other type shows
        // only the add icon. Count 5 with max 99 and available shows everything with both areas
        // enabled. Count 99 with max 99 disables add but keeps delete. When unavailable, both
        // areas are disabled.
        if (count <= 0) {
            if (spuType == 50) {
                customTv.setVisibility(VISIBLE);
                addTv.setVisibility(GONE);
            } else {
                customTv.setVisibility(GONE);
                addTv.setVisibility(VISIBLE);
            }
            delTv.setVisibility(GONE);
            countTv.setVisibility(GONE);
        } else {
            customTv.setVisibility(GONE);
            addTv.setVisibility(VISIBLE);
            delTv.setVisibility(VISIBLE);
            countTv.setVisibility(VISIBLE);
        }
        if (count < maxCount && available) {
            addClickAble(true);
            delClickAble(true);
        } else {
            addClickAble(false);
            if (available) {
                delClickAble(true);
            } else {
                delClickAble(false);
            }
        }
    }

    public void addClickAble(boolean clickable) {
        if (clickable) {
            // With spuType 50, neither branch changes anything, so the add area keeps its earlier
            // state.
            if (spuType != 50) {
                addTv.setBackgroundDrawable(addEnableDrawable);
                addAreaTv.setClickable(true);
                addAreaTv.setEnabled(true);
            }
        } else {
            if (spuType != 50) {
                addTv.setBackgroundDrawable(addDisableDrawable);
                addAreaTv.setClickable(false);
                addAreaTv.setEnabled(false);
            }
        }
    }

    public void delClickAble(boolean clickable) {
        if (clickable) {
            delTv.setBackgroundDrawable(delEnableDrawable);
            delAreaTv.setClickable(true);
            delAreaTv.setEnabled(true);
        } else {
            delTv.setBackgroundDrawable(delDisableDrawable);
            delAreaTv.setClickable(false);
            delAreaTv.setEnabled(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (spuType == 50) {
        }
        // Not consuming the touch lets the click listener on the same area fire.
        return false;
    }
}
