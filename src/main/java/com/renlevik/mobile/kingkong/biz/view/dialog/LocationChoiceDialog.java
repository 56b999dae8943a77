/*
 * Shows a dialog that asks the user how to order (at the shop, by self pickup or by takeout) and
 * reports the choice through LocationActionListener. The constructor stores the shop and builds
 * the whole view at once. With a shop, the first row names it and shows its address; without one,
 * three generic image rows are built instead. Each row's click handler notifies the listener, logs
 * a GAHelper event and dismisses the dialog. The shop row for a known shop also hands that shop to
 * LocationShopSource. The window is sized to the screen width minus a fixed margin on both sides.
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
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.view.widget.LocationDialogCell;
import com.renlevik.mobile.kingkong.biz.view.widget.LocationDialogImageCell;

/**
 * 位置选择对话框: 外卖还是店内用餐?
 */
public class LocationChoiceDialog extends Dialog implements View.OnClickListener {
    // view
    protected View closeButton = null;

    // listener
    protected LocationActionListener actionListener = null;

    // 当前店铺
    protected ShopInfoModel shopInfo = null;

    /**
     * The listener is not a constructor argument. setActionListener must be called before any row
     * is clicked, because every row handler calls actionListener without a null check.
     */
    public LocationChoiceDialog(Context context, ShopInfoModel shopInfo) {
        super(context);
        // Assigned before initView because initView branches on it; if initView ran first, it
        // would always build the default rows.
        this.shopInfo = shopInfo;
        initView(context);
    }

    public void initView(Context context) {
        // 加载布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_mainpage_address,null);
        setContentView(rootView);

        // 标题
        TextView textView = (TextView) rootView.findViewById(R.id.title);
        textView.getPaint().setFakeBoldText(true);

        // 关闭按钮
        closeButton = rootView.findViewById(R.id.image_close);
        // The dialog itself handles the close button; onClick reacts only to R.id.image_close.
        closeButton.setOnClickListener(this);

        // 内容
        LinearLayout layContent = (LinearLayout) rootView.findViewById(R.id.layout_content);

        // A null shop means no current shop is known, so the generic rows are built instead of the
        // shop-specific ones.
        if (shopInfo != null) {
            addShopCells(layContent);
        } else {
            addDefaultCells(layContent);
        }

        // 调整宽度
        adjustDialogWidth();
    }

    /**
     * 添加店铺相关的选项
     * @param content 内容布局
     */
    private void addShopCells(LinearLayout content) {
        // 店内点餐
        LocationDialogImageCell shopCell = new LocationDialogImageCell(getContext());
        shopCell.image.setImageResource(R.mipmap.shop);
        // The title is the shop name prefixed with the fixed text 我在. The subtitle is the address
        // with a location icon on its left, padded by 5 dp converted through DensityUtil.
        shopCell.titleTv.setText("我在" + shopInfo.shopname);
        shopCell.subTitleTv.setText(shopInfo.address);
        shopCell.subTitleTv.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.mipmap.dialog_location), null, null, null);
        shopCell.subTitleTv.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 5.0F));
        // The shop is written to LocationShopSource before onShopSelected fires, so the listener
        // runs after the selection is recorded. The default rows skip this step because they have
        // no shop to store.
        shopCell.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认选择店铺
                LocationShopSource.getInstance().updateShop(shopInfo);
                // 通知选择到店
                LocationChoiceDialog.this.actionListener.onShopSelected();
                // 统计信息
                GAHelper.trackEvent("locationshoppopup",
                        EventParams.create().put("clicktype", "shopclick"),
                        ElementEventType.CLICK);
                // 关闭窗口
                dismiss();
            }
        });

        // 外卖上门
        LocationDialogCell takeoutCell = new LocationDialogCell(getContext());
        takeoutCell.titleTv.setText("外卖上门");
        takeoutCell.subTitleTv.setText("免配送费25分钟达");
        takeoutCell.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takeout logs a plain event name before notifying the listener. The other two
                // rows notify first and then log under locationshoppopup with a clicktype
                // parameter.
                GAHelper.trackEvent("takeout", ElementEventType.CLICK);
                actionListener.onTakeoutSelected();
                // 关闭窗口
                dismiss();
            }
        });

        // 自提
        LocationDialogCell selfPickupCell = new LocationDialogCell(getContext());
        selfPickupCell.titleTv.setText("提前点餐");
        selfPickupCell.subTitleTv.setText("提前下单 即拿即走");
        selfPickupCell.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知选择自提
                actionListener.onSelfPickupSelected();
                // 统计信息
                GAHelper.trackEvent("locationshoppopup",
                        EventParams.create().put("clicktype", "selftakeclick"),
                        ElementEventType.CLICK);

                // 关闭窗口
                dismiss();
            }
        });

        // 布局
        content.addView(shopCell);
        // Rows are added as shop, self pickup, takeout, which differs from the order they are
        // built; only these addView calls decide the visible order.
        content.addView(selfPickupCell);
        content.addView(takeoutCell);
    }

    /**
     * 添加默认的选项
     * @param content 内容布局
     */
    private void addDefaultCells(LinearLayout content) {
        // 店内点餐
        LocationDialogImageCell shopCell = new LocationDialogImageCell(getContext());
        // Without a shop, every row is an image cell with its own icon. In the shop branch, only
        // the first row has an image.
        shopCell.image.setImageResource(R.mipmap.shop);
        shopCell.titleTv.setText("店内点餐");
        shopCell.subTitleTv.setText("全程自助 自由自在");
        // No shop is passed to LocationShopSource here; the listener is only told that in-shop
        // ordering was chosen.
        shopCell.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知选择到店
                actionListener.onShopSelected();
                // 统计信息
                GAHelper.trackEvent("locationshoppopup",
                        EventParams.create().put("clicktype", "shopclick"),
                        ElementEventType.CLICK);
                // 关闭窗口
                dismiss();
            }
        });

        // 外卖上门
        LocationDialogImageCell takeoutCell = new LocationDialogImageCell(getContext());
        takeoutCell.image.setImageResource(R.mipmap.takeout);
        takeoutCell.titleTv.setText("外卖上门");
        takeoutCell.subTitleTv.setText("免配送费25分钟达");
        takeoutCell.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.trackEvent("takeout", ElementEventType.CLICK);
                actionListener.onTakeoutSelected();
                // 关闭窗口
                dismiss();
            }
        });

        // 自提
        LocationDialogImageCell selfPickupCell = new LocationDialogImageCell(getContext());
        selfPickupCell.image.setImageResource(R.mipmap.selfpickup);
        selfPickupCell.titleTv.setText("提前点餐");
        selfPickupCell.subTitleTv.setText("提前下单 即拿即走");
        selfPickupCell.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知选择自提
                actionListener.onSelfPickupSelected();
                // 统计信息
                GAHelper.trackEvent("locationshoppopup",
                        EventParams.create().put("clicktype", "selftakeclick"),
                        ElementEventType.CLICK);

                // 关闭窗口
                dismiss();
            }
        });

        // 布局
        content.addView(shopCell);
        // Same visible order as the shop branch: shop, self pickup, takeout.
        content.addView(selfPickupCell);
        content.addView(takeoutCell);
    }

    /**
     * Keeps a 30 dp margin on each side by doubling it and subtracting it from the screen size's
     * first value. Example: with a first value of 1080 and dip2px returning 90, the margin is 180
     * and the window width is 900. The transparent background replaces the default dialog window
     * background, so only the layout's own drawing shows.
     */
    private void adjustDialogWidth() {
        Pair<Integer, Integer> screenSize = DeviceUtil.getScreenSize(getContext());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        int margin = DensityUtil.dip2px(getContext(), 30.0F) * 2;
        layoutParams.width = screenSize.getFirst() - margin;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Only the close button is registered with this listener, so any other id falls to the no-op
     * default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setActionListener(LocationActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Exactly one of these methods is called per row click, just before the dialog dismisses
     * itself.
     */
    public interface LocationActionListener {
        /**
         * 选择点外卖
         */
        void onTakeoutSelected();

        /**
         * 选择自提
         */
        void onSelfPickupSelected();

        /**
         * 选择到店
         */
        void onShopSelected();
    }
}
