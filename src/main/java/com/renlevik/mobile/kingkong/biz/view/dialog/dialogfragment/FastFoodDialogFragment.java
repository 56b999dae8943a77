/*
 * Dialog for choosing the parts of a fast-food combo. bindData turns the FastFoodItem into a
 * FastFoodSelection via FastFoodItemBuilder, fills the header, and adds one FastFoodView per
 * group, registering this fragment as each view's check listener. Every check change recounts the
 * selected SKUs across all views to update the submit button and the bottom price line. Submitting
 * with exactly totalCount selections gathers each view's result group, wraps them with the item
 * and passes the wrap to itemListener before closing. While the dialog is shown, a
 * JupiterBaseActivity host has its content scaled down, and onDestroy scales it back up.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.biz.businesslogic.fastfood.FastFoodItemBuilder;
import com.renlevik.mobile.kingkong.biz.businesslogic.fastfood.FastFoodSelection;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.FastFoodGroup;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;
import com.renlevik.mobile.kingkong.biz.view.widget.FastFoodView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 点餐dialog
 */
@SuppressLint("ValidFragment")
public class FastFoodDialogFragment extends BaseDialogFragment implements View.OnClickListener, FastFoodView
        .OnCheckChangeListener {

    public static String TAG = "fastfood_tag";

    private LinearLayout groupContainer;

    public FastFoodItem item;
    /**
     * Built from item in bindData; its totalCount is the number of SKUs that must be selected
     * before the combo can be submitted.
     */
    public FastFoodSelection selection;
    public DialogActionListener itemListener;

    private TextView titleText;
    private TextView subTitleText;
    /**
     * Holds one view per group, in the order of selection.groups; counts and totals are summed
     * over this list.
     */
    private ArrayList<FastFoodView> fastFoodViews = new ArrayList<>();
    private TextView totalPriceText;
    private TextView submitButton;
    private TextView bottomPriceText;
    private final String remainingFormat = "还差%s件";
    private final String savedFormat = "已省%s元";

    public FastFoodDialogFragment() {
    }

    /**
     * The no-arg constructor is used on recreation and leaves item null; onStart then closes the
     * dialog.
     */
    public FastFoodDialogFragment(DialogActionListener itemListener, DialogDismissListener destroyListener,
                                  FastFoodItem item) {
        this.itemListener = itemListener;
        this.destroyListener = destroyListener;
        this.item = item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the scaleUpContent call in onDestroy.
        Activity activity = getActivity();
        if (activity instanceof JupiterBaseActivity) {
            ((JupiterBaseActivity) activity).scaleDownContent();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (item == null) {
            dismiss();
        }
    }

    @Override
    protected void initViews(View root) {

        groupContainer = (LinearLayout) root.findViewById(R.id.layout_fastfood_group);
        titleText = (TextView) root.findViewById(R.id.text_title_fastfood);
        subTitleText = (TextView) root.findViewById(R.id.sub_title_tv);
        totalPriceText = (TextView) root.findViewById(R.id.total_price_tv);
        submitButton = (TextView) root.findViewById(R.id.text_submit);
        bottomPriceText = (TextView) root.findViewById(R.id.text_bottom_price_desc);

        submitButton.setOnClickListener(this);
        root.findViewById(R.id.image_close).setOnClickListener(this);

        bindData();
    }

    private void bindData() {
        // Guarded because initViews runs even for a recreated instance whose item is null.
        if (item != null) {
            selection = buildPricing(item);
            titleText.setText(selection.item.title);
            subTitleText.setText(selection.item.subTitle);
            totalPriceText.setText(selection.item.actualPrice + "元");
            // The initial label uses totalCount minus requiredCount, so 5 and 2 give 还差3件; later
            // labels use the live selected count instead.
            submitButton.setText(String.format(remainingFormat, selection.totalCount - selection.requiredCount));

            if (selection.groups != null && !selection.groups.isEmpty()) {
                for (FastFoodGroup group : selection.groups) {
                    addGroupView(group);
                }
            }

            bottomPriceText.setText(selection.item.discountDesc);
        }
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public void onCheckChange() {
        updateSubmitButton();
        updateDiscountText();
    }

    private void updateDiscountText() {
        // Until the selection is complete, the item's own discount text is shown; once it is
        // complete, the saved amount is computed instead.
        if (selection.totalCount != countSelectedSkus()) {
            bottomPriceText.setText(selection.item.discountDesc);
        } else {
            // The saved amount is the sum of the group totals minus the combo's actual price,
            // rounded half-up to two places; group totals of 30 and an actual price of 25.5 give
            // 4.50.
            BigDecimal discount = computeTotal().subtract(new BigDecimal(selection.item.actualPrice)).setScale(2,
                    BigDecimal.ROUND_HALF_UP);
            String savedDesc = String.format(savedFormat, discount);
            SpannableStringBuilder bs = new SpannableStringBuilder(savedDesc);
            // Spans follow character positions in savedFormat: the two-character prefix stays
            // black, the amount (4.50 covers positions 2 to 6) takes the price color, and the
            // trailing unit stays black.
            bs.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.normal_black_text_color)), 0, 2,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            bs.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actual_price_text_color)), 2, 2 +
                    discount.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            bs.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.normal_black_text_color)), 2 + discount
                    .toString().length(), savedDesc.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            bottomPriceText.setText(bs);
        }
    }

    private BigDecimal computeTotal() {
        // Starts from zero, so with no group views the total is 0.
        BigDecimal total = new BigDecimal(0);
        for (FastFoodView view : fastFoodViews) {
            total = total.add(view.getResult().getTotal());
        }
        return total;
    }

    private void updateSubmitButton() {
        int count = countSelectedSkus();
        // An equal count enables the button, a lower count shows how many remain and disables it,
        // and a higher count leaves the button as it was.
        if (count == selection.totalCount) {
            submitButton.setText("加入购物车");
            submitButton.setAlpha(1f);
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.bg_btn_submit);
        } else if (count < selection.totalCount) {
            submitButton.setText(String.format(remainingFormat, selection.totalCount - count));
            submitButton.setAlpha(0.3f);
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_h80w200_y);
        }
    }

    private int countSelectedSkus() {
        int count = 0;
        for (FastFoodView view : fastFoodViews) {
            // The count is recomputed from each view's result on every call rather than tracked
            // step by step.
            count += view.getResult().selectedSkus.size();
        }
        return count;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fast_food;
    }

    private void addGroupView(FastFoodGroup group) {
        FastFoodView view = new FastFoodView(getActivity());
        view.init(group);
        // Registering this fragment as the listener means a check in any group triggers
        // onCheckChange.
        view.setOnCheckChangeListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        groupContainer.addView(view, params);
        fastFoodViews.add(view);
    }

    @Override
    public int getDialogHeight() {
        // Uses 88% of the screen height, truncated; a 1920-pixel screen gives 1689.
        int height = DeviceUtil.getScreenSize(getContext()).getSecond();
        return (int) (height * 0.88);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_close:
                dismiss();
                break;
            case R.id.text_submit:
                // Rechecks the count before submitting; on a mismatch a toast is shown and the
                // dialog stays open.
                if (selection.totalCount != countSelectedSkus()) {
                    ToastUtil.showToast("未选满");
                } else {
                    addToCart();
                    dismiss();
                }
                break;
        }
    }

    private void addToCart() {

        // The collected groups follow the view order, and FastFoodItemBuilder.wrapItem combines
        // them with the item into the wrap handed to itemListener.
        ArrayList<FastFoodGroup> modelGroups = new ArrayList<>();
        for (FastFoodView view : fastFoodViews) {
            modelGroups.add(view.getResult());
        }
        FastFoodItemBuilder ffBuilder = new FastFoodItemBuilder();

        itemListener.onAction(ffBuilder.wrapItem(selection.item, modelGroups));
    }

    public FastFoodSelection buildPricing(FastFoodItem item) {
        // A fresh builder is created on each call; bindData invokes this once per bind.
        FastFoodItemBuilder builder = new FastFoodItemBuilder();
        return builder.buildSelection(item);
    }

    @Override
    public float getDimAmount() {
        return 0.7f;
    }

    @Override
    public void onDestroy() {
        // Restores the host content that was scaled down in onActivityCreated.
        super.onDestroy();
        Activity activity = getActivity();
        if (activity instanceof JupiterBaseActivity) {
            ((JupiterBaseActivity) activity).scaleUpContent();
        }
    }
}
