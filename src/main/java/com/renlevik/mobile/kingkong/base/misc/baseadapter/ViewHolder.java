/*
 * Holds one inflated row view and caches its child views by id, so repeated binds skip
 * findViewById. The setter helpers look up a child through getView and fill it. Every image helper
 * ends in loadImage, which loads a URL into the ImageView with Glide, applying a placeholder, an
 * error image and a GlideRoundTransform with the given radius. A tag on the ImageView remembers
 * the last URL that finished loading, so that URL is not requested again for the same view.
 */
package com.renlevik.mobile.kingkong.base.misc.baseadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.view.widget.GlideRoundTransform;

/**
 * viewholder可以緩存視圖，以及一系列轉換方法
 */
public class ViewHolder extends RecyclerView.ViewHolder{

    /**
     * Child views keyed by view id, filled on first request by getView. A lookup that finds
     * nothing stores null, so the next call searches again.
     */
    private SparseArray<View> views;
    private View rootView;
    private Context context;

    public ViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        rootView = view;
        views = new SparseArray<View>();
    }


    /**
     * context
     * @param context
     * @param parent   parentview
     * @param layoutId
     * @return
     */
    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing the parent
        // still lets the layout's root parameters be resolved.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }


    /**
     * 通過Id從item中拿view
     * @param viewId
     * @param <T>
     * @return
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: if the caller's target type does not match the view's real class,
        // a ClassCastException is thrown at the caller's assignment.
        return (T) view;
    }

    /**
     * 獲取view
     * @return
     */
    public View getConvertView() {
        return rootView;
    }

    /**
     * 文字改變
     * @param viewId
     * @param text
     * @return
     */
    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public void setImageUrl(int viewId, String imageUrl) {
        // Uses the defaults of the chain below: placeholder 0, error image 0 and radius 0.
        setImageUrl(viewId, imageUrl, 0);
    }

    public void setImageUrl(int viewId, String imageUrl, int defaultSourceId, int errorSourceId) {
        setImageUrl(viewId, imageUrl, defaultSourceId, errorSourceId, 0);
    }

    public void setImageUrl(int viewId, String imageUrl, int defaultSourceId, int errorSourceId, int borderRadius) {

        ImageView iv = getView(viewId);
        loadImage(iv, imageUrl, defaultSourceId, errorSourceId, borderRadius);

    }

    public void loadImage(final ImageView imageView, final String imageUrl, int defaultSourceId, int errorSourceId, int borderRadius) {
        // Skips the request when the tag already holds this exact URL, which is only set after
        // that URL loaded successfully into this view.
        if (!TextUtils.isEmpty((String) imageView.getTag(R.id.image_index)) && imageView.getTag(R.id.image_index).equals(imageUrl))
            return;
        // The tag is cleared before loading, so until the new request succeeds, any later call,
        // even with the same URL, starts a fresh load.
        imageView.setTag(R.id.image_index, null);

        Glide.with(context).load(imageUrl)
                .placeholder(defaultSourceId)
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure the tag stays cleared, so the next call with the same URL
                        // loads again.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The URL is recorded only once the image is ready; returning false lets
                        // Glide put the resource into the view as usual.
                        imageView.setTag(R.id.image_index, imageUrl);
                        return false;
                    }
                })
                .error(errorSourceId)
                .transform(new GlideRoundTransform(context, borderRadius))
                .into(imageView);
    }



    /**
     * 設置圖片
     * @param viewId
     * @param imageUrl
     * @param defaultSourceId
     */
    public void setImageUrl(int viewId, String imageUrl, int defaultSourceId) {

        setImageUrl(viewId, imageUrl, defaultSourceId, 0);
    }


}
