/*
 * Fills each row of the pickup-code hint list from an OrderSelfModel: an order count, then a
 * sentence of plain labels and highlighted badges whose wording follows selfPickUpStatus.
 * buildBadgeText wraps a token in a fixed text size and a GradientSpan. That span stores its
 * measured width in getSize and draws with it, so it depends on getSize running before draw.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ReplacementSpan;

import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.ColorUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OrderSelfModel;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

import java.util.List;

/**
 * 自提码页,提示信息适配器
 */

public class SelfShoppingCodeAdapter extends CommonAdapter<OrderSelfModel> {


    public SelfShoppingCodeAdapter(Context context, int layoutId, List<OrderSelfModel> data) {
        super(context, layoutId, data);
    }

    @Override
    protected void convert(ViewHolder holder, OrderSelfModel OrderSelfModel, int position) {
        holder.setText(R.id.status_tv, OrderSelfModel.shelfOrderCount + "笔订单待自提");

        // Statuses 0 and 10 each set all three leading views; any other status sets none of them,
        // so those views keep whatever they last showed.
        if (OrderSelfModel.selfPickUpStatus == 0) {

            holder.setText(R.id.text_first, "商品");
            holder.setText(R.id.text_bg_first, buildBadgeText("打包中"));
            holder.setText(R.id.text_second, "请稍后至");
        } else if (OrderSelfModel.selfPickUpStatus == 10) {
            holder.setText(R.id.text_first, "请凭手机尾号");
            holder.setText(R.id.text_bg_first, buildBadgeText(OrderSelfModel.userEndPhoneNum));
            holder.setText(R.id.text_second, "至");
        }
        holder.setText(R.id.text_bg_second, buildBadgeText(OrderSelfModel.shopName));
    }

    private static SpannableString buildBadgeText(String token) {
        // Padding turns "AB" into " AB " of length 4: the 12 dip size covers 0–4 and the gradient
        // covers 0–3, leaving the trailing space unhighlighted.
        SpannableString kiwi = new SpannableString(" " + token + " ");
        kiwi.setSpan(new AbsoluteSizeSpan(12, true), 0, kiwi.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        kiwi.setSpan(new GradientSpan(), 0, kiwi.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return kiwi;
    }

    public static class GradientSpan extends ReplacementSpan {
        private int width;

        @Override
        public int getSize(@NonNull Paint paint, CharSequence charSequence, int start, int end, @Nullable Paint.FontMetricsInt fontMetricsInt) {
            // The width is the text's measured width plus 1dp, kept in the field because draw is
            // given no size.
            width = (int) paint.measureText(charSequence, start, end) + DensityUtil.dpToPx(AppConfig2.getAppContext(), 1);
            return width;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {


            // The gradient runs from canvas x 0 to the span's right edge, and the filled band is
            // 6dp tall, ending at the descent. Clearing the shader and setting black afterwards
            // makes the glyphs draw solid with the same paint.
            paint.setShader(new LinearGradient(0, 0, x + width, 0,
                    ColorUtil.parseColor("#ffe500"), ColorUtil.parseColor("#FFCC00"),
                    Shader.TileMode.REPEAT));
            paint.setAntiAlias(true);
            //给画笔添加下颜色
            canvas.drawRect(new RectF(x, y + paint.descent() - DensityUtil.dpToPx(AppConfig2.getAppContext(), 6), x + width, y + paint.descent()), paint);
            paint.setColor(ResourceUtil.getColor(R.color.black));
            paint.setShader(null);

            canvas.drawText(charSequence, start, end, x, y, paint);
        }
    }
}
