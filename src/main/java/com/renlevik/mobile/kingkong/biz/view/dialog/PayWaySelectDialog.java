/*
 * Shows a bottom sheet listing payment channels and reports the chosen channel code through
 * PayWayListener. The constructor copies the channels into its own list and builds the views;
 * onCreate later anchors the window to the bottom at full width. Tapping a row marks that channel
 * selected, clears the others, notifies the listener and posts a dismiss. dismiss notifies the
 * listener again for each channel flagged as selected, so one row tap produces two calls with the
 * same code.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ChannelModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.SelectPayWayAdapter;
import com.renlevik.mobile.kingkong.biz.view.widget.divider.MydividerDecoration;

import java.util.LinkedList;
import java.util.List;

public class PayWaySelectDialog extends CallbackDialog {

    protected RecyclerView payWayList;
    protected SelectPayWayAdapter adapter;
    protected TextView notEnoughBalanceText;
    protected ImageView closeImage;

    protected List<ChannelModel> channels = new LinkedList<>();
    protected String hintMessage;
    protected PayWayListener listener;

    /**
     * channels must be non-null, since addAll is called on it. Only the list is copied: the
     * ChannelModel objects are shared, so the isSelected flags set here also change the caller's
     * models.
     */
    public PayWaySelectDialog(Context context, String hintMessage, List<ChannelModel> channels, PayWayListener listener) {
        super(context, R.style.skuDialog);

        this.hintMessage = hintMessage;
        this.listener = listener;

        this.channels.clear();
        this.channels.addAll(channels);

        // initView runs from the constructor, so the content view and adapter exist before
        // onCreate sizes the window.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initView() {
        setContentView(R.layout.layout_select_pay_way);

        notEnoughBalanceText = (TextView) findViewById(R.id.text_notenoughbalance);

        closeImage = (ImageView) findViewById(R.id.image_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        payWayList = (RecyclerView) findViewById(R.id.rv_payway);
        adapter = new SelectPayWayAdapter(getContext(), R.layout.item_select_pay_way, channels);

        payWayList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        MydividerDecoration divider = new MydividerDecoration(getContext(), LinearLayoutManager.VERTICAL);
        payWayList.addItemDecoration(divider);
        payWayList.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions outside the list are ignored, and the dialog stays open for them.
                if (position >= 0 && position < channels.size()) {
                    selectChannel(position);
                    adapter.notifyDataSetChanged();
                    // dismiss is posted to the list's message queue instead of being called
                    // directly, so it runs after this click handler and the adapter refresh
                    // request have returned.
                    payWayList.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // A null or empty hint hides the text; any other hint is shown as given.
        if (TextUtils.isEmpty(hintMessage)) {
            notEnoughBalanceText.setVisibility(View.GONE);
        } else {
            notEnoughBalanceText.setText(hintMessage);
            notEnoughBalanceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks every channel so that exactly one ends up selected. Example: with three channels and
     * position 1, the flags become false, true, false, and the GA event and listener fire once,
     * with channel 1's code.
     */
    protected void selectChannel(int position) {
        for (int i = 0; i < channels.size(); i++) {
            if (position == i) {
                channels.get(i).isSelected = true;
                // GA
                GAHelper.trackEvent("paycode_choose_payway", new EventParams().put("channel", channels.get(i).channelCode), ElementEventType.CLICK);
                if (listener != null) {
                    listener.onPayWaySelected(channels.get(i).channelCode);
                }
            } else {
                channels.get(i).isSelected = false;
            }
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first. Then the listener is told once for every channel whose
        // isSelected flag is set. If none is set, for example after the close image is tapped with
        // nothing selected, no call is made.
        super.dismiss();
        // 关闭时再通知一次当前选中的支付方式
        for (ChannelModel channelModel : channels) {
            if (channelModel.isSelected && listener != null) {
                listener.onPayWaySelected(channelModel.channelCode);
            }
        }
    }

    public interface PayWayListener {
        void onPayWaySelected(int channelCode);
    }
}
