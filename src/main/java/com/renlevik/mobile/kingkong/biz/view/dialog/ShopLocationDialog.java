/*
 * Builds a location-choice dialog whose rows depend on the popup type passed to the constructor.
 * Types 1 and 2 show a store row and an office row. Type 3 shows a row naming the given shop, with
 * its address, followed by the office row. Each row click calls the matching
 * LocationActionListener method and records a statistics event, and the close image dismisses the
 * dialog and reports onCloseClick. The constructor stores listener, type and shopInfo before
 * initView, since initView builds the rows from them at once.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.view.widget.LocationDialogCell;
import com.renlevik.mobile.kingkong.biz.view.widget.LocationDialogImageCell;

public class ShopLocationDialog extends Dialog implements View.OnClickListener {

	protected View closeButton = null;
	protected ShopInfoModel shopInfo = null;
	protected LocationActionListener listener = null;
	protected int popupType = -1;

	public ShopLocationDialog(Context context, int type, ShopInfoModel shopInfo, LocationActionListener listener) {
		super(context);
		this.listener = listener;
		this.popupType = type;
		this.shopInfo = shopInfo;
		initView(context);
	}

	public void initView(Context ctx) {
		View rootView = LayoutInflater.from(ctx).inflate(R.layout.dialog_allinonelocation, null);
		setContentView(rootView);

		TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
		titleTextView.getPaint().setFakeBoldText(true);

		closeButton = rootView.findViewById(R.id.image_close);
		closeButton.setOnClickListener(this);

		LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);

		addCellsByType(contentLayout);

		setupWindow();
	}

	private void addCellsByType(LinearLayout contentLayout) {
		// A type matching none of the three PopupType constants adds no rows and leaves the
		// content area empty.
		if (popupType == ShopLocationDialog.PopupType.TYPE_SHOP_POPUP) {
			addShopPopupCells(contentLayout);

		} else if (popupType == ShopLocationDialog.PopupType.TYPE_STORE_POPUP) {
			addStoreCells(contentLayout);

		} else if (popupType == ShopLocationDialog.PopupType.TYPE_SHOP_INFO) {
			addShopInfoCells(contentLayout);

		}
	}

	/**
	 * Needs a non-null shopInfo, whose shop name and address fill the first row; the other two
	 * types never read shopInfo.
	 */
	private void addShopInfoCells(LinearLayout contentLayout) {
		LocationDialogImageCell shopCell = new LocationDialogImageCell(getContext());
		shopCell.image.setImageResource(R.mipmap.shop);
		// Joins a fixed title prefix with the shop's name.
		shopCell.titleTv.setText("\u6211\u5728" + shopInfo.shopname);
		shopCell.subTitleTv.setText(shopInfo.address);
		// Places the location icon left of the address, with 5 dp between icon and text.
		shopCell.subTitleTv.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.mipmap.dialog_location), null, null, null);
		shopCell.subTitleTv.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 5.0F));
		shopCell.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLocateClick();
				// Unlike the other rows, this click is recorded as a VIEW event under its own
				// event name and carries the shop id.
				GAHelper.trackEvent("locationshoptype", EventParams.create()
						.put("event_id", "locate_store")
						.put("locationtype","shopInfo_fuzzy")
						.put("event_source", "gps")
						.put("store_id", shopInfo.shopid), ElementEventType.VIEW
				);
			}
		});

		// This office row uses LocationDialogCell and sets no image on it.
		LocationDialogCell officeCell = new LocationDialogCell(getContext());
		officeCell.titleTv.setText("\u6211\u5728\u529e\u516c\u5ba4");
		officeCell.subTitleTv.setText("\u626b\u4e8c\u7ef4\u7801\u5b9a\u4f4d\u4fbf\u5229\u67b6");
		officeCell.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOfficeClick();
				GAHelper.trackEvent("locationshoppopup", EventParams.create().put("clicktype", "officeclick"), ElementEventType.CLICK);
			}
		});

		contentLayout.addView(shopCell);
		contentLayout.addView(officeCell);
	}

	/**
	 * Differs from addShopPopupCells only in the office row, which here is an image cell showing
	 * the shelf icon.
	 */
	private void addStoreCells(LinearLayout contentLayout) {
		LocationDialogImageCell shopCell = new LocationDialogImageCell(getContext());
		shopCell.image.setImageResource(R.mipmap.shop);
		shopCell.titleTv.setText("\u6211\u5728\u4fbf\u5229\u5e97");
		shopCell.subTitleTv.setText("\u626b\u4e8c\u7ef4\u7801\u5b9a\u4f4d\u4fbf\u5229\u5e97");
		shopCell.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onShopClick();
				GAHelper.trackEvent("locationshoppopup", EventParams.create().put("clicktype", "shopclick"), ElementEventType.CLICK);
			}
		});

		LocationDialogImageCell officeCell = new LocationDialogImageCell(getContext());
		officeCell.image.setImageResource(R.mipmap.shelf);
		officeCell.titleTv.setText("\u6211\u5728\u529e\u516c\u5ba4");
		officeCell.subTitleTv.setText("\u626b\u4e8c\u7ef4\u7801\u5b9a\u4f4d\u4fbf\u5229\u67b6");
		officeCell.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOfficeClick();
				GAHelper.trackEvent("locationshoppopup", EventParams.create().put("clicktype", "officeclick"), ElementEventType.CLICK);
			}
		});

		// The order of addView calls sets the row order: shop row first, office row second.
		contentLayout.addView(shopCell);
		contentLayout.addView(officeCell);
	}

	private void addShopPopupCells(LinearLayout contentLayout) {
		LocationDialogImageCell shopCell = new LocationDialogImageCell(getContext());
		shopCell.image.setImageResource(R.mipmap.shop);
		shopCell.titleTv.setText("\u6211\u5728\u4fbf\u5229\u5e97");
		shopCell.subTitleTv.setText("\u626b\u4e8c\u7ef4\u7801\u5b9a\u4f4d\u4fbf\u5229\u5e97");
		shopCell.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onShopClick();
				GAHelper.trackEvent("locationshoppopup", EventParams.create().put("clicktype", "shopclick"), ElementEventType.CLICK);
			}
		});

		LocationDialogCell officeCell = new LocationDialogCell(getContext());
		officeCell.titleTv.setText("\u6211\u5728\u529e\u516c\u5ba4");
		officeCell.subTitleTv.setText("\u626b\u4e8c\u7ef4\u7801\u5b9a\u4f4d\u4fbf\u5229\u67b6");
		officeCell.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOfficeClick();
				GAHelper.trackEvent("locationshoppopup", EventParams.create().put("clicktype", "officeclick"), ElementEventType.CLICK);
			}
		});

		contentLayout.addView(shopCell);
		contentLayout.addView(officeCell);
	}

	private void setupWindow() {
		Pair<Integer, Integer> windowSize = DeviceUtil.getScreenSize(getContext());
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Applies a 30 dp margin on each side: if 30 dp is 90 px, a 1080 px wide screen gives a
		// 900 px wide dialog.
		int padding = DensityUtil.dip2px(getContext(), 30.0F) * 2;
		attributes.width = windowSize.getFirst() - padding;
		getWindow().setAttributes(attributes);
		// Replaces the window's default background, so only the inflated layout's own background
		// shows.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Back press and outside touches are ignored, so within this class only the close image
		// dismisses the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		// Only the close image is registered with this listener; each row cell has its own
		// listener.
		switch (v.getId()) {
			case R.id.image_close:
				// With no listener the close click does nothing. Otherwise the dialog is dismissed
				// before onCloseClick runs.
				if (listener != null) {
					this.dismiss();
					listener.onCloseClick();
				}
				break;
		}
	}

	/**
	 * Receives the user's choice. The dialog does not dismiss itself on a shop, office or locate
	 * click, so implementations decide whether to close it.
	 */
	public interface LocationActionListener {

		void onShopClick();

		void onOfficeClick();

		void onLocateClick();

		void onCloseClick();
	}

	/**
	 * Holds the values accepted as the constructor's type argument, which addCellsByType compares
	 * to choose the rows.
	 */
	public static class PopupType {

		public static int TYPE_SHOP_POPUP = 1;
		public static int TYPE_STORE_POPUP = 2;
		public static int TYPE_SHOP_INFO = 3;

	}

}
