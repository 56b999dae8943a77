/*
 * A FlowLayout whose children come from a TagAdapter and are rebuilt from scratch whenever the
 * adapter reports a change. The adapter's checked list of positions is the selection state. Each
 * tag view's selected flag is set from it when built, and a click toggles that position while
 * keeping at most one entry selected. The optional OnTagClickListener is called after the toggle,
 * so it sees the updated selection.
 */
package com.renlevik.mobile.kingkong.biz.view.widget.tagflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renlaria.jupiter.widget.FlowLayout;

/**
 * 标签流式布局：子视图由 TagAdapter 生成，单选，点击切换选中状态。
 * 选中的标签以 View.setSelected(true) 显示。
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter tagAdapter;

    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(TagAdapter adapter) {
        tagAdapter = adapter;
        // Registering this layout as the adapter's change listener means each adapter data change
        // triggers a full rebuild through onChanged.
        tagAdapter.setOnDataChangedListener(this);
        // Views are built immediately, so setAdapter must be given a non-null adapter.
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return tagAdapter;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    @Override
    public void onChanged() {
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        // All old tag views are dropped on every rebuild. Their click listeners go with them, so
        // positions never go stale.
        removeAllViews();
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            // The loop index is copied into a final local so each click listener keeps its own
            // position.
            final int position = i;
            final View tagView = tagAdapter.getView(this, i, tagAdapter.getItem(i));
            // Selection is restored from the adapter's checked list, so a rebuild keeps whatever
            // was chosen.
            tagView.setSelected(tagAdapter.getCheckedList().contains(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(tagView, position);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
        // Called once, after every tag view has been added.
        relayoutToAlign();
    }

    private void toggle(View tagView, int position) {
        if (tagAdapter.getCheckedList().contains(position)) {
            tagAdapter.getCheckedList().remove(position);
            tagView.setSelected(false);
        } else {
            // Single choice: the checked list is emptied before the new position is added, and
            // every other child is deselected so only the clicked view stays selected.
            tagAdapter.getCheckedList().clear();
            tagAdapter.getCheckedList().add(position);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(getChildAt(i) == tagView);
            }
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
