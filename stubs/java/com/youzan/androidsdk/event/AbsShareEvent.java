/*
 * Stand-in for the Youzan SDK's AbsShareEvent (com.youzan.androidsdk.event), which cannot be had
 * as a library. Written from the app's callers only: raised by YouzanBrowser.sharePage with the
 * current page.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsShareModel;

public abstract class AbsShareEvent {
    public abstract void call(Context context, GoodsShareModel model);
}
