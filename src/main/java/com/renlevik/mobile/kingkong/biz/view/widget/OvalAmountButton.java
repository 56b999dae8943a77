/*
 * Shows a quantity button: a plain add image while the count is 0, or the count drawn on an oval
 * background otherwise. Tapping either reports an add through IOnAddDelListener. The caller owns
 * the count and must push it back through setCount, because a click never changes the count here.
 * Background drawables come from styled attributes, with built-in images as fallbacks.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.KingKongAttrs;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.IOnAddDelListener;

public class OvalAmountButton extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
	private TextView countTv;
	private ImageView addImg;
	private int count;
	
	private IOnAddDelListener onAddDelListener;
	/**
	 * Upper limit: from 99 on the count shows the disabled background and clicks on it stop
	 * reporting adds.
	 */
	private final int maxCount = 99;
	private Drawable ableDrawable;
	private Drawable disableDrawable;

	public OvalAmountButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public OvalAmountButton(Context context) {
		this(context, null);
	}

	public OvalAmountButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Index 0 of the styleable is read as the enabled background and index 1 as the disabled
		// one; either falls back to the built-in image when the attribute is absent.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, KingKongAttrs.MenuViewStyleable.OvalAmountButton, defStyle,0);
		ableDrawable = typedArray.getDrawable(0);
		disableDrawable = typedArray.getDrawable(1);
		if(ableDrawable == null){
			ableDrawable = context.getResources().getDrawable(R.mipmap.ic_only_add_normal);
		}
		if(disableDrawable == null){
			disableDrawable = context.getResources().getDrawable(R.mipmap.ic_only_add_disable);
		}
		typedArray.recycle();
		
		LayoutInflater.from(context).inflate(R.layout.view_oval_amount_btn, this,true);
		countTv = (TextView) findViewById(R.id.count_tv);
		countTv.setOnClickListener(this);
		countTv.setOnTouchListener(this);
		countTv.setBackgroundDrawable(ableDrawable);
		addImg = (ImageView) findViewById(R.id.add_img);
		addImg.setOnClickListener(this);
		addImg.setOnTouchListener(this);
	}

	public void setOnAddDelListener(IOnAddDelListener onAddDelListener) {
		this.onAddDelListener = onAddDelListener;
	}

	/**
	 * Stores the count and switches views. 0 hides the count and shows the add image; any other
	 * value shows the count, and 99 or more uses the disabled background. The text is set even
	 * when it is hidden.
	 */
	public void setCount(int count) {
		this.count = count;
		if (count == 0) {
			countTv.setVisibility(GONE);
			addImg.setVisibility(VISIBLE);
		} else {
			countTv.setVisibility(VISIBLE);
			addImg.setVisibility(GONE);
			if (count>=maxCount){
				countTv.setBackgroundDrawable(disableDrawable);
			}else{
				countTv.setBackgroundDrawable(ableDrawable);
			}
		}
		countTv.setText(count+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.count_tv:
			// Adds from the count view stop at the limit, while the add image below reports with
			// no check because it only shows when the count is 0.
			if (onAddDelListener != null && count < maxCount) {
				onAddDelListener.onAddSuccess();
			}
			break;

		case R.id.add_img:
			if (onAddDelListener != null) {
				onAddDelListener.onAddSuccess();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				countTv.setBackgroundResource(R.mipmap.ic_only_add_normal);
				addImg.setImageResource(R.mipmap.ic_commodity_add_enable);
				break;
		}
		return false;
	}

}
