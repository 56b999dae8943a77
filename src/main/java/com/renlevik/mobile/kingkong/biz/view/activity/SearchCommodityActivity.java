/*
 * Shows two keyword panels, search history and hot keywords, each built as a row of tag views
 * inside a FlowLayout. initPage binds the views first and then asks SearchHistoryDataSource to
 * load data. Its callback fills the history panel in onHistoryLoaded and the hot panel in
 * onSearchKeysLoaded. Each panel and its title are hidden when its list is empty. The clear button
 * opens a confirmation dialog that calls clearHistory on the presenter when confirmed.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.widget.FlowLayout;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.biz.datasource.SearchHistoryDataSource;
import com.renlevik.mobile.kingkong.biz.view.dialog.ClearHistoryDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;

import java.util.List;

/**
 * 历史搜索和热门搜索界面
 */
public class SearchCommodityActivity extends JupiterBaseActivity implements View.OnClickListener {
    private EditText searchInput;
    private TextView hotTitleView;
    private FlowLayout hotFlow;
    private FlowLayout historyFlow;
    private TextView clearHistoryView;
    private ImageView backButton2;
    private RelativeLayout historyTitleContainer;

    @Override
    protected DataSource createPresenter() {
        return newDataSource();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_search_commodity;
    }

    protected SearchHistoryDataSource newDataSource() {
        return new SearchHistoryDataSource();
    }

    @Override
    protected void initPage() {
        // Views must be bound before loading, because the callbacks below write to the flow
        // layouts and titles.
        bindViews();
        ((SearchHistoryDataSource) presenter).loadHistory(new SearchHistoryDataSource.HistoryCallback() {
            @Override
            public void onHistoryLoaded(List<String> result) {
                // The history panel and its title are hidden together when the list is empty.
                if (CollectionUtil.isEmpty(result)) {
                    historyFlow.removeAllViews();
                    historyFlow.setVisibility(View.GONE);
                    historyTitleContainer.setVisibility(View.GONE);
                } else {
                    // Old tags are removed before adding new ones, so a repeated callback rebuilds
                    // the panel instead of duplicating tags.
                    historyFlow.removeAllViews();
                    historyFlow.setVisibility(View.VISIBLE);
                    historyTitleContainer.setVisibility(View.VISIBLE);
                    for (final String keyword : result) {
                        final TextView tagView = new TextView(SearchCommodityActivity.this);
                        tagView.setTextColor(getResources().getColor(R.color.black));
                        tagView.setText(keyword);
                        tagView.setGravity(Gravity.CENTER);
                        tagView.setBackground(getResources().getDrawable(R.drawable.bg_title));
                        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        // Tags get 14 dp horizontal and 5 dp vertical padding, converted to pixels
                        // for the current screen density.
                        final int padding1 = DensityUtil.dpToPx(SearchCommodityActivity.this, 14);
                        final int padding2 = DensityUtil.dpToPx(SearchCommodityActivity.this, 5);
                        tagView.setPadding(padding1, padding2, padding1, padding2);
                        // Tapping a tag shows its keyword in a toast.
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.showShortNew(keyword);
                            }
                        });
                        FlowLayout.MarginLayoutParams params =
                                new FlowLayout.MarginLayoutParams(FlowLayout.MarginLayoutParams.WRAP_CONTENT,
                                        FlowLayout.MarginLayoutParams.WRAP_CONTENT);
                        // Only a 12 dp right margin is set, which spaces the tags horizontally
                        // within the flow.
                        params.setMargins(0, 0, DensityUtil.dpToPx(SearchCommodityActivity.this, 12), 0);
                        historyFlow.addView(tagView, params);
                    }
                }
            }

            @Override
            public void onSearchKeysLoaded(List<String> result) {
                if (CollectionUtil.isEmpty(result)) {
                    hotFlow.removeAllViews();
                    hotFlow.setVisibility(View.GONE);
                    hotTitleView.setVisibility(View.GONE);
                } else {
                    hotFlow.removeAllViews();
                    hotFlow.setVisibility(View.VISIBLE);
                    hotTitleView.setVisibility(View.VISIBLE);
                    for (final String keyword : result) {
                        // The layout is inflated without a parent, so its root layout attributes
                        // are not used. The explicit params below size the tag, with a fixed
                        // height of 36 dp.
                        final ViewGroup hotTagView = (RelativeLayout) LayoutInflater.from(SearchCommodityActivity.this).
                                inflate(R.layout.hot_tag, null, false);
                        TextView titleView = hotTagView.findViewById(R.id.title);
                        titleView.setText(keyword);
                        View icon = hotTagView.findViewById(R.id.tag);
                        // The extra icon in the hot tag layout is always hidden here.
                        icon.setVisibility(View.GONE);
                        hotTagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.showShortNew(keyword);
                            }
                        });
                        FlowLayout.MarginLayoutParams params =
                                new FlowLayout.MarginLayoutParams(FlowLayout.MarginLayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(SearchCommodityActivity.this, 36));
                        hotFlow.addView(hotTagView, params);
                    }
                }
            }
        });
    }

    private void bindViews() {
        searchInput = findViewById(R.id.et_key_word);
        hotTitleView = findViewById(R.id.hot_title);
        hotFlow = findViewById(R.id.hot_flow);
        historyFlow = findViewById(R.id.history_flow);
        clearHistoryView = findViewById(R.id.tv_clear_history);
        backButton2 = findViewById(R.id.ic_back);
        // The shared title bar is hidden because this layout has its own back button and search
        // field.
        final View jupiterTitleBar = findViewById(R.id.jupiter_view_titlebar);
        jupiterTitleBar.setVisibility(View.GONE);
        historyTitleContainer = findViewById(R.id.history_title_container);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Makes the field focusable from touch so it can take input.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        backButton2.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                finish();
                break;
            case R.id.tv_clear_history:
                showClearHistoryDialog();
                break;
            default:
                break;
        }
    }
    private ClearHistoryDialog clearHistoryDialog;

    /**
     * 显示清空搜索历史的确认框
     */
    public void showClearHistoryDialog() {
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated taps do not stack dialogs.
        if (clearHistoryDialog == null || !clearHistoryDialog.isShowing()) {
            clearHistoryDialog = new ClearHistoryDialog(this);
            // Outside taps and the back key cannot close it, so only the dialog's own buttons end
            // it.
            clearHistoryDialog.setCanceledOnTouchOutside(false);
            clearHistoryDialog.setCancelable(false);
            clearHistoryDialog.setTitleText("确定清空搜索历史吗?");
            // When the dialog is dismissed, any dialogs shown by the page are also closed.
            clearHistoryDialog.closeListener = new DialogDismissListener() {
                @Override
                public void onDismiss() {
                    dismissDialogs();
                }
            };
            clearHistoryDialog.setKnownClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the presenter clears the stored history.
                    clearHistoryDialog.dismiss();
                    ((SearchHistoryDataSource) presenter).clearHistory();
                }
            });
            clearHistoryDialog.show();
        }
    }
}
