/*
 * Shows a verification banner on the home page and opens a QR-code dialog for it. The block starts
 * hidden. On each block message it reads the order verify model from the home page data source. It
 * hides itself when there is no model; otherwise it fills the title, description, colours and
 * image from the model and shows. Clicking the verify button logs a click event, builds the
 * dialog's title and highlighted description from the same model, and shows the dialog. If the
 * dialog reports the order verified when dismissed, an exit event is logged and the home data is
 * reloaded.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;
import com.renlevik.mobile.kingkong.base.block.BlockMessage;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OrderVerifyModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.view.dialog.QrCodeDialog;
import com.renlevik.mobile.kingkong.biz.view.fragment.HomeFragment;

public class VerifyBlock extends BaseBlock implements View.OnClickListener {

    private TextView verifyButton;

    private TextView titleText;

    private TextView descText;

    protected ImageView leaveShopImage;

    @Override
    protected int getLayoutRes() {
        return R.layout.block_verify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a view event once each time the block is created.
        GAHelper.trackEvent("scene_view", ElementEventType.VIEW);

        registerType(1000);

        hide();

        bindViews();
    }

    private void bindViews() {
        verifyButton = (TextView) view.findViewById(R.id.verify_tv);

        titleText = (TextView) view.findViewById(R.id.title_tv);
        descText = (TextView) view.findViewById(R.id.desc_tv);

        leaveShopImage = (ImageView) view.findViewById(R.id.image_leaveshop);

        // Only the verify button is clickable; onClick dispatches by view id.
        verifyButton.setOnClickListener(this);
    }

    @Override
    protected void onMessage(BlockMessage message) {
        super.onMessage(message);

        OrderVerifyModel model = ((HomePageDataSource) getDataSource()).getOrderVerify();
        // No model means nothing to verify, so the block stays hidden.
        if (model == null) {
            hide();
        } else {
            bindVerifyModel(model);

            show();
        }
    }

    private void bindVerifyModel(OrderVerifyModel model) {
        if (model != null) {
            titleText.setText(model.verifyTitle);
            descText.setText(model.verifyDesc);

            // verifyStyle values 10 and 20 both use the highlighted title colour and the
            // white-on-warning button, differing only in the image; any other value uses black
            // text and the gradient button.
            if (model.verifyStyle == 10) {
                titleText.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));

                verifyButton.setTextColor(ResourceUtil.getColor(R.color.white));
                verifyButton.setBackground(ResourceUtil.getDrawable(R.drawable.bg_verify_warnning));

                Glide.with(context).load(Integer.valueOf(R.mipmap.verify)).into(leaveShopImage);
            } else if (model.verifyStyle == 20) {
                titleText.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));

                verifyButton.setTextColor(ResourceUtil.getColor(R.color.white));
                verifyButton.setBackground(ResourceUtil.getDrawable(R.drawable.bg_verify_warnning));

                Glide.with(context).load(Integer.valueOf(R.mipmap.verify_warnning)).into(leaveShopImage);
            } else {
                titleText.setTextColor(ResourceUtil.getColor(R.color.black_text_color));

                Glide.with(context).load(Integer.valueOf(R.mipmap.ic_leaveshop)).into(leaveShopImage);

                verifyButton.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
                verifyButton.setBackground(ResourceUtil.getDrawable(R.drawable.bg_gradient));
            }

            // The button only appears when there is a code to show in the dialog.
            if (TextUtils.isEmpty(model.verifyCode)) {
                verifyButton.setVisibility(View.GONE);
            } else {
                verifyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showVerifyDialog() {
        final QrCodeDialog qrCodeDialog = new QrCodeDialog((Activity) context);
        OrderVerifyModel model = ((HomePageDataSource) getDataSource()).getOrderVerify();
        if (model != null) {
            // Content is prepared on the model before binding so that the dialog reads the title
            // and the coloured description from it.
            prepareDialogContent(model);

            qrCodeDialog.bindVerifyOrder(model);
            qrCodeDialog.show();

            // Home data is reloaded only on a verified dismissal; otherwise the page is left as it
            // is.
            qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (qrCodeDialog.isVerified()) {
                        GAHelper.trackEvent(
                                "scan_exit",
                                new EventParams()
                                        .put("event_id", "scan_exit")
                                        .put("store_id", "" + LocationShopSource.getInstance().getShopId()),
                                ElementEventType.VIEW);

                        ((HomeFragment) fragment).loadHomeData();
                    }
                }
            });
        }
    }

    private void prepareDialogContent(OrderVerifyModel model) {
        // When totalVerifyAmount is empty, the model's dialog title and description are left
        // untouched.
        if (model != null && !TextUtils.isEmpty(model.totalVerifyAmount)) {
            String desc;

            desc = "" + model.totalOrderCount;

            String dialogDesc = String.format("包含 %s 笔订单 总金额 %s 元", desc, model.totalVerifyAmount);

            model.dialogTitle = "至核验机，扫码核验";

            SpannableString dialogSpannable = new SpannableString(dialogDesc);
            // The count always starts at index 3, right after the two leading characters and the
            // space in the format.
            dialogSpannable.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)),
                    3, 3 + desc.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // The amount sits just before the trailing space and final character, hence the minus
            // 2. E.g. a count of 2 and an amount of 15.00 give a 20-character string; the count
            // spans 3 to 4 and the amount starts at 20 - 5 - 2 = 13.
            int idx = dialogDesc.length() - model.totalVerifyAmount.length() - 2;
            dialogSpannable.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)),
                    idx, idx + model.totalVerifyAmount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            model.dialogDesc = dialogSpannable;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verify_tv:
                GAHelper.trackEvent("sceneqrcode", ElementEventType.CLICK);
                showVerifyDialog();
                break;
        }
    }
}
