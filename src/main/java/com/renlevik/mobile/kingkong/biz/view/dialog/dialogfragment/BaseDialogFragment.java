/*
 * Common base for the app's dialog fragments: subclasses supply a layout, a tag and initViews, and
 * may override size, dim, gravity and style. The lifecycle drives the calls in order: onCreate
 * applies the style, onCreateView inflates getLayoutId and hands the root to initViews, and
 * onStart writes the size, dim and gravity into the window. showDialog keeps one instance per tag,
 * and destroyListener is told when the fragment is destroyed.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Called from onDestroy, so it fires when the fragment is destroyed, not on every dismiss
     * call.
     */
    public DialogDismissListener destroyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStyle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);//TODO:是否必需
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Applied after super.onStart so the attributes land on the dialog's live window; the
        // defaults give full width and height, 0.2 dim and bottom gravity.
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = getDimAmount();
        wlp.width = getDialogWidth();
        wlp.height = getDialogHeight();
        wlp.gravity = getGravity();
        window.setAttributes(wlp);
    }

    protected abstract void initViews(View root);

    public abstract int getLayoutId();

    public abstract String getTagName();

    //style

    public void initStyle() {
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog);
    }

    public int getDialogHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;

    }

    public float getDimAmount() {
        return 0.2f;
    }

    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public void showDialog(FragmentManager fragmentManager, Object object) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any fragment already registered under the same tag is removed before showing, so
        // repeated calls leave a single dialog.
        Fragment prev = fragmentManager.findFragmentByTag(getTagName());
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }
        show(fragmentManager, getTagName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(destroyListener != null){
            destroyListener.onDismiss();
        }
    }

    @Override
    public void dismiss() {
        // Ignores the call when the dialog does not exist yet or has already closed, so subclasses
        // can call dismiss from onStart or from load callbacks without checking first.
        if (getDialog() != null && getDialog().isShowing()) {
            super.dismiss();
        }
    }

}
