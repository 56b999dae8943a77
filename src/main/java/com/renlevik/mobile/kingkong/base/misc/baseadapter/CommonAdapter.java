/*
 * Shows a list in a RecyclerView where every row uses one layout. The constructor registers a
 * single delegate that claims every item, inflates layoutId and passes binding to the subclass's
 * convert.
 */
package com.renlevik.mobile.kingkong.base.misc.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * 單一佈局的adapter
 *
 * @param <T>
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
	protected int layoutId;
	protected LayoutInflater inflater;

	public CommonAdapter(Context context, final int layoutId, List<T> datas) {
		super(context, datas);
		inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;

		addItemViewDelegate(new ItemViewDelegate<T>() {
			@Override
			public int getItemViewLayoutId() {
				return layoutId;
			}

			@Override
			public boolean isForViewType(T item, int position) {
				return true;
			}

			@Override
			public void convert(ViewHolder holder, T t, int position) {
				// The qualified call reaches the outer abstract convert, because the inner
				// delegate has its own convert with the same signature.
				CommonAdapter.this.convert(holder, t, position);
			}
		});
	}

	protected abstract void convert(ViewHolder holder, T t, int position);

}
