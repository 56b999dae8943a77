/*
 * Shows a bottom-anchored package picker in which required SKUs are listed first and the user must
 * add exactly maxCount optional pieces before submitting. onCreate sets the layout, then the
 * window, views and data in that order, and refreshData seeds the running total with the required
 * SKUs' prices. Each plus or minus from CommodityPackageAdapter updates the item count,
 * selectedCount and totalPrice and toggles the submit button; once the quota is met, updateCoupon
 * shows the coupon price. Submit wraps the item with every SKU that has a positive count and hands
 * it to the action listener.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SkuWrapper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiBaseComputeVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PackageDialogListModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PackageDialogModel;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.view.adapter.CommodityPackageAdapter;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackageDialog2 extends CallbackDialog implements View.OnClickListener {
    protected Button submitButton = null;
    protected ImageView closeButton = null;
    protected TextView originalPriceTv, couponPriceTv, nameTv, unitYuanTv, couponBottomTv, subTitleTv;
    /**
     * Format strings for the remaining-count button label and the subtotal line.
     */
    protected String remainFormat = "还差%s件", totalFormat = "小计: %s元";
    protected PackageDialogModel dataModel;
    protected CommodityPackageAdapter adapter = null;
    protected HuiBaseComputeVO computeVO = null;
    protected DialogActionListener selectListener;
    /**
     * Number of optional pieces chosen; changes to required items never alter it.
     */
    protected int selectedCount = 0;
    /**
     * totalPrice is the running sum of all chosen SKUs' original prices, required ones included;
     * needPrice is the sum for required SKUs only.
     */
    protected BigDecimal totalPrice = new BigDecimal(0);
    protected BigDecimal needPrice = new BigDecimal(0);

    public PackageDialog2(Context context, PackageDialogModel model,
                          DialogActionListener dialogActionListener, DialogDismissListener listener) {
        super(context, R.style.skuDialog);
        this.dataModel = model;
        this.selectListener = dialogActionListener;
        this.closeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up views, and refreshData needs the
        // adapter that initViews creates.
        setContentView(R.layout.dialog_commodity_package);
        initWindow();
        initViews();
        refreshData();
    }

    private void initWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void refreshData() {
        // computeVO stays null when the item has no coupon detail.
        fetchComputeVO();
        // Each required model adds its SKU's original price once, whatever its count; two required
        // SKUs at "10" and "5.5" give needPrice 15.5.
        for (PackageDialogListModel dialogModel : dataModel.models) {
            if (dialogModel.isNeed) {
                needPrice = needPrice.add(new BigDecimal(dialogModel.sku.skuOriginalPrice));
            }
        }
        // totalPrice starts at zero, so after this it equals needPrice, and later adds apply on
        // top.
        totalPrice = totalPrice.add(needPrice);
        originalPriceTv.setText(String.format(totalFormat, totalPrice));
        // Before any choice the button shows the full maxCount still needed.
        submitButton.setText(String.format(remainFormat, dataModel.maxCount));
        sortModels();
        adapter.notifyDataSetChanged();
    }

    /**
     * Places required models ahead of optional ones. compareModels ranks a model 0 when required
     * and 1 otherwise and returns rank(o1) minus rank(o2), so mixed pairs give -1 or 1, and equal
     * ranks give 0 and keep their list order under the stable Collections.sort.
     */
    private void sortModels() {
        // 必选商品排在前面
        Collections.sort(dataModel.models, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return this.compareModels((PackageDialogListModel) o1, (PackageDialogListModel) o2);
            }

            public int compareModels(PackageDialogListModel obj1, PackageDialogListModel obj2) {
                return (!obj1.isNeed ? 1 : 0) - (obj2.isNeed ? 0 : 1);
            }
        });

    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.image_close);
        submitButton = (Button) findViewById(R.id.btn_submit);
        nameTv = (TextView) findViewById(R.id.name_tv);
        nameTv.setText(dataModel.item.title);
        originalPriceTv = (TextView) findViewById(R.id.textview_origin_price);
        couponPriceTv = (TextView) findViewById(R.id.textview_coupon_price);
        unitYuanTv = (TextView) findViewById(R.id.text_unit_commodity_package_yuan);
        couponBottomTv = (TextView) findViewById(R.id.text_couponprice_bottom);
        subTitleTv = (TextView) findViewById(R.id.sub_title_tv);
        subTitleTv.setText(dataModel.item.subTitle);

        // setFlags replaces the paint's flags with only the strike-through flag, which is why
        // antialiasing is switched back on next.
        couponPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
        couponPriceTv.getPaint().setAntiAlias(true);// 去掉锯齿

        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The adapter works on dataModel.models directly, so the sort and count changes appear
        // after notifyDataSetChanged.
        adapter = new CommodityPackageAdapter(getContext(),
                R.layout.item_commodity_package_dialog, dataModel.models);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sku_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new CommodityPackageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PackageDialogListModel item, int itemCount) {
                // itemCount is the signed step from the adapter: a positive step logs a plus
                // event, anything else a minus event.
                if (itemCount > 0) {
                    GAHelper.trackEvent("nmpopup_plus", new EventParams().put("event_id", "add_to_shopping_cart").
                            put("event_source", "nmpopup_plus").
                            put("merchId", item.sku.merchId), ElementEventType.CLICK);
                }else{
                    GAHelper.trackEvent("nmpopup_minus", new EventParams().
                            put("merchId", item.sku.merchId), ElementEventType.CLICK);
                }
                    // The model's count changes for every item, but only optional items move
                    // selectedCount toward maxCount.
                    item.count += itemCount;
                if (!item.isNeed) {
                    selectedCount += itemCount;
                }
                // The price is adjusted by the signed step for required and optional items alike.
                addPrice(item.sku.skuOriginalPrice, itemCount);
                if (!item.isNeed) {
                    // Further adds are blocked once optional picks reach the quota; a change to a
                    // required item leaves the flag as it was.
                    adapter.addDisabled = selectedCount == dataModel.maxCount;
                }
                // The button is enabled with the cart label only at exactly maxCount. With
                // maxCount 3 and selectedCount 1 it shows the remaining label with 2 and stays
                // dimmed and disabled, and the coupon views are hidden whenever the quota isn't
                // met.
                if (selectedCount > 0) {
                    if (selectedCount == dataModel.maxCount) {
                        submitButton.setText("加入购物车");
                        submitButton.setEnabled(true);
                        submitButton.setAlpha(1.0f);
                        submitButton.setBackgroundResource(R.drawable.bg_btn_submit);
                        updateCoupon();
                    } else {
                        submitButton.setText(String.format(remainFormat, (dataModel.maxCount - selectedCount)));
                        submitButton.setEnabled(false);
                        submitButton.setAlpha(0.3f);
                        submitButton.setBackgroundResource(R.drawable.btn_h80w200_y);
                        couponBottomTv.setVisibility(View.GONE);
                        unitYuanTv.setVisibility(View.GONE);
                        couponPriceTv.setVisibility(View.GONE);
                    }
                } else {
                    // With no optional piece chosen, the label falls back to the full maxCount.
                    submitButton.setText(String.format(remainFormat, dataModel.maxCount));
                    submitButton.setEnabled(false);
                    submitButton.setAlpha(0.3f);
                    couponBottomTv.setVisibility(View.GONE);
                    unitYuanTv.setVisibility(View.GONE);
                    couponPriceTv.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Only when couponValid, the subtotal is recomputed by computeType: 10 multiplies totalPrice
     * by ratio, 30 subtracts minusAmount and 20 uses saleAmount outright, each rounded half-down
     * to two places. The struck price then shows totalPrice and the saving label shows totalPrice
     * minus the result; for a total of 30 and ratio "0.8" the subtotal is 24.00 and the saving
     * 6.00.
     */
    private void updateCoupon() {
        if (dataModel.couponValid) {
            unitYuanTv.setVisibility(View.VISIBLE);
            couponBottomTv.setVisibility(View.VISIBLE);
            couponPriceTv.setVisibility(View.VISIBLE);
            BigDecimal discount = null;
            if (computeVO.computeType == 10 && computeVO.huiDiscountCompute != null) {
                discount = totalPrice.multiply(new BigDecimal(computeVO.huiDiscountCompute.ratio)).setScale(2, BigDecimal.ROUND_HALF_DOWN);
                originalPriceTv.setText(String.format(totalFormat, "" + discount));
            } else if (computeVO.computeType == 30 && computeVO.huiMinusCompute != null) {
                discount = totalPrice.subtract(new BigDecimal(computeVO.huiMinusCompute.minusAmount)).setScale(2, BigDecimal.ROUND_HALF_DOWN);
                originalPriceTv.setText(String.format(totalFormat, "" + discount));
            } else if (computeVO.computeType == 20 && computeVO.huiSaleCompute != null) {
                discount = new BigDecimal(computeVO.huiSaleCompute.saleAmount).setScale(2, BigDecimal.ROUND_HALF_DOWN);
                originalPriceTv.setText(String.format(totalFormat, discount));
            }
            // An unknown type or a missing detail object leaves discount null and hides every
            // coupon view, so the plain subtotal stays.
            if (discount == null) {
                unitYuanTv.setVisibility(View.GONE);
                couponBottomTv.setVisibility(View.GONE);
                couponPriceTv.setVisibility(View.GONE);
                return;
            }
            couponPriceTv.setText("" + totalPrice);
            couponBottomTv.setText(buildCouponText("" + totalPrice.subtract(discount).setScale(2, BigDecimal.ROUND_HALF_DOWN)));
        }
    }

    /**
     * Adds the price times the signed count to totalPrice, so num -1 with "12.50" subtracts 12.50.
     * While no optional piece is chosen, the label shows needPrice instead of totalPrice.
     */
    private void addPrice(String skuOriginalPrice, int num) {
        BigDecimal bigDecimal = new BigDecimal(skuOriginalPrice);
        bigDecimal.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        bigDecimal = bigDecimal.multiply(new BigDecimal(num));
        totalPrice = totalPrice.add(bigDecimal);
        totalPrice.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        originalPriceTv.setText(String.format(totalFormat, totalPrice));
        if (selectedCount == 0) {
            originalPriceTv.setText(String.format(totalFormat, needPrice));
        }
    }

    /**
     * Colours and bolds only the amount after the three-character prefix; for "6.00" the spans
     * cover characters 3 to 7.
     */
    private CharSequence buildCouponText(String text) {
        final String textFormat = "已优惠%s元";

        String value = String.format(textFormat, text);
        int priceIndex = text.length();
        SpannableString spannableText = new SpannableString(value);
        spannableText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)),
                "已优惠".length(), "已优惠".length() + priceIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableText.setSpan(new StyleSpan(Typeface.BOLD), "已优惠".length(), priceIndex + "已优惠".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableText;
    }

    private void fetchComputeVO() {
        if (dataModel.item.huiCouponDetailVO != null) {
            computeVO = dataModel.item.huiCouponDetailVO.huiBaseCompute;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_close:
                dismiss();
                break;
            case R.id.btn_submit:

                GAHelper.trackEvent("popup_confirm", new EventParams().put("merchId", dataModel.item.merchId), ElementEventType.CLICK);

                if (selectListener != null) {
                    // The cast requires wrapItem to return a SelfSelectionItemWrap here. The
                    // package is added as one unit with count 1, with the chosen SKUs inside.
                    SelfSelectionItemWrap itemWrap = (SelfSelectionItemWrap) ItemWrapHelper.wrapItem(dataModel.item);
                    itemWrap.selectedSkus = getSelectedSkus();
                    itemWrap.count = 1;
                    selectListener.onAction(itemWrap);
                    // closeListener is notified here before dismiss, and only on a submit that has
                    // an action listener.
                    if (closeListener != null) {
                        closeListener.onDismiss();
                    }
                    GAHelper.trackEvent("nmpopup_confirm", ElementEventType.CLICK);
                }
                dismiss();
                break;
        }
    }

    /**
     * Collects every model with a positive count, required or optional, in the sorted list order,
     * and wraps each SKU with that count.
     */
    public List<SkuWrapper> getSelectedSkus() {
        List<SkuWrapper> skuList = new ArrayList<SkuWrapper>();
        for (PackageDialogListModel itemModel : dataModel.models) {
            if (itemModel.count > 0) {
                SkuWrapper skuWrapper = ItemWrapHelper.wrapSku(itemModel.sku);
                skuWrapper.count = itemModel.count;
                skuList.add(skuWrapper);
            }
        }
        return skuList;
    }

}
