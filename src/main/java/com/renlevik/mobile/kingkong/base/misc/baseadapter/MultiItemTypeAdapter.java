/*
 * Drives a RecyclerView from a list by handing each row to registered delegates. getItemViewType
 * asks the delegate manager which delegate claims the item. onCreateViewHolder inflates that
 * delegate's layout and attaches click listeners. onBindViewHolder binds through the same manager,
 * using the holder's current adapter position. View types are registration indices, so
 * createItemViewHolder needs a delegate registered for every type that getItemViewType can return.
 */
package com.renlevik.mobile.kingkong.base.misc.baseadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter {
	protected Context context;
	protected List<T> data;
	protected ItemViewDelegateManager<T> delegateManager;

	protected OnItemClickListener onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        bindView(viewHolder, position);
    }

    /**
     * 構造函數
     * @param context
     * @param data
     */
	public MultiItemTypeAdapter(Context context, List<T> data)
	{
		this.context = context;
		this.data = data;
		delegateManager = new ItemViewDelegateManager<T>();

	}
    /**
     * 獲取viewType
     * @param position
     * @return delegate對應的viewType，沒有delegate時使用默認的
     */
    @Override
    public int getItemViewType(int position)
    {

        // With no delegates, the base adapter's default type is returned, but createItemViewHolder
        // still looks that type up in the manager, so a delegate must be registered before rows
        // are created.
        if (!hasDelegates())
        {
            return super.getItemViewType(position);
        }
        // The manager returns the key of the last-added delegate whose isForViewType accepts the
        // item, or -1 if none does.
        return delegateManager.getItemViewType(data.get(position), position);
    }


    /**
     * 創建viewholder
     * @param parent
     * @param viewType
     * @return
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Keys are 0, 1, 2 in the order delegates were added, so the view type from
        // getItemViewType maps straight back to the delegate that claimed the item.
        int layoutId = delegateManager.getDelegate(viewType).getItemViewLayoutId();
        ViewHolder holder = ViewHolder.createViewHolder(context, parent, layoutId);
        // Hook that runs after inflation and before listeners are attached; it is empty here so
        // subclasses can adjust new rows.
        onViewHolderCreated(holder,holder.getConvertView());
        setListeners(parent,holder,viewType);
        return holder;
    }



    public void onViewHolderCreated(ViewHolder holder,View itemView)
    {
        
    }

    public void convertItem(ViewHolder holder, T item)
    {
        // Binds with getAdapterPosition rather than the position given to onBindViewHolder, so
        // delegates receive the position the holder reports at bind time.
        delegateManager.convert(holder,item,holder.getAdapterPosition());
    }




    protected boolean isEnabled(int viewType)
    {
        return true;
    }

    protected void setListeners(final ViewGroup parent, final ViewHolder holder, int viewType)
    {
        // A subclass can return false for a view type to leave rows of that type without click or
        // long-click handling.
        if (!isEnabled(viewType))
            return;
        holder.getConvertView().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                {
                    // The position is read at click time, not captured when the holder is created,
                    // because one holder is reused for different rows.
                    int position = holder.getAdapterPosition();
                    onItemClickListener.onItemClick(v, holder, position);
                }
            }
        });


        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int position = holder.getAdapterPosition();
                    // The listener's return value decides whether the long click is consumed; with
                    // no listener set, it is not consumed.
                    return onItemClickListener.onItemLongClick(v, holder, position);
                }
                return false;
            }
        });
    }


    /**
     * 將dataset與view綁定
     * @param holder
     * @param position
     */
    public void bindView(ViewHolder holder, int position) {
        convertItem(holder, data.get(position));
    }



	@Override
	public int getItemCount() {
        // A null list is shown as empty, with zero rows.
        return data == null ? 0 : data.size();
    }




    public List<T> getData()
    {
        return data;
    }

    /**
     * 添加View的工廠類
     * @param itemViewDelegate
     * @return
     */

    public MultiItemTypeAdapter addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate)
    {
        // The manager gives the delegate the next view type, equal to the current delegate count;
        // a null delegate is skipped and takes no type.
        delegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    protected boolean hasDelegates()
    {
        return delegateManager.size() > 0;
    }


    public interface OnItemClickListener
    {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }


}
