/*
 * Dialog for typing a barcode and looking up the matching goods. initViews wires the input, the
 * buttons and the loading overlay, and raises the soft keyboard. Tapping add-to-cart calls
 * queryGood, which shows the overlay and asks QueryGoodDetailDataSource for the current shop's
 * goods by that barcode. On success the dialog closes and resultListener gets the model plus the
 * typed barcode; on failure a toast appears and the dialog stays open for another try. onStart
 * closes the dialog at once when no listener was supplied, and onDestroy detaches the data source.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.QueryGoodDetailModel;
import com.renlevik.mobile.kingkong.biz.datasource.QueryGoodDetailDataSource;

@SuppressLint("ValidFragment")
public class BarcodeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public View closeButton;
    public TextView addToCartButton;
    public View loadingView;
    public ImageView animatorImage;
    public EditText barcodeInput;
    public QueryGoodDetailDataSource queryService;

    /**
     * Holds the running animation only between showLoading and hideLoading; it is null otherwise.
     */
    private AnimationDrawable loadingAnimation = null;
    private OnGoodFoundListener resultListener;

    /**
     * Used when the framework recreates the fragment; resultListener stays null, and
     * onStart then closes the dialog.
     */
    public BarcodeDialogFragment() {}

    public BarcodeDialogFragment(OnGoodFoundListener listener) {
        this.resultListener = listener;
    }

    @Override
    protected void initViews(View root) {
        queryService = new QueryGoodDetailDataSource();
        closeButton = root.findViewById(R.id.image_close);
        loadingView = root.findViewById(R.id.layout_loading);
        addToCartButton = (TextView) root.findViewById(R.id.text_addtocart);
        animatorImage = (ImageView) root.findViewById(R.id.image_dialog_animator);
        barcodeInput = (EditText) root.findViewById(R.id.edit_input);

        // The watcher runs only on text changes, so it does not set the button state before the
        // first edit; after that an empty field disables the button and dims it to 30% opacity,
        // and any text re-enables it.
        barcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    addToCartButton.setEnabled(false);
                    addToCartButton.setAlpha(0.3f);
                } else {
                    addToCartButton.setEnabled(true);
                    addToCartButton.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addToCartButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Posted so the keyboard request runs once the view is attached to the dialog window
        // rather than during inflation.
        barcodeInput.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(barcodeInput, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has already shown the dialog, so the isShowing check in
        // BaseDialogFragment.dismiss lets this close it.
        if (resultListener == null) {
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_inputbarcode;
    }

    @Override
    public String getTagName() {
        return "BarcodeDialogFragment";
    }

    @Override
    public int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_close:
                dismiss();
                break;
            // The keyboard is requested again so the field is ready for input if the lookup fails
            // and the dialog remains open.
            case R.id.text_addtocart:
                queryGood();
                barcodeInput.post(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard();
                    }
                });
                break;
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // Assumes the image's drawable is an AnimationDrawable, which is started each time loading
        // begins.
        loadingAnimation = (AnimationDrawable) animatorImage.getDrawable();
        loadingAnimation.start();
    }

    private void hideLoading(){
        // The null check means a repeated call only hides the overlay again.
        if(loadingAnimation != null){
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        loadingView.setVisibility(View.GONE);
    }

    public void queryGood() {
        showLoading();
        // The shop id is turned into a string by concatenation, and the barcode is read from the
        // field at the moment of the request.
        queryService.loadGoodDetail(LocationShopSource.getInstance().getShopId() + "", barcodeInput.getText().toString
                (), "", "0", new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object result) {
                onLoaded((QueryGoodDetailModel) result);
            }

            // Hides the overlay and closes the dialog before notifying the listener, which then
            // receives the barcode still in the field.
            public void onLoaded(QueryGoodDetailModel model) {
                hideLoading();
                dismiss();
                resultListener.onGoodFound(model, barcodeInput.getText().toString());
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                // The dialog is left open with the typed barcode so the user can correct it.
                hideLoading();
                ToastUtil.showToast("没找到该商品，检查一下是否输错了");
            }
        });
    }

    public interface OnGoodFoundListener {

        void onGoodFound(QueryGoodDetailModel model, String barcode);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the data source when the fragment is destroyed.
        queryService.detach();
    }
}
