/*
 * Stand-in for the Youzan SDK's AbsAuthEvent (com.youzan.androidsdk.event), which cannot be had as
 * a library. Written from the app's callers only: a page's request for the user's sign-in. The
 * stand-in browser has no Youzan page, so nothing raises it unless a test calls
 * YouzanBrowser.raiseAuth.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsAuthEvent {
    public abstract void call(Context context, boolean needLogin);
}
