/*
 * Serves two choices from one dialog: picking a photo source (photo or gallery) or picking a
 * gender. Both option groups live in one layout. showPhotoOptions and showGenderOptions each make
 * one group visible, hide the other and show the dialog. Every tap on an option or on cancel
 * reaches the single onClick, which calls the matching listener and then dismisses.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlevik.mobile.kingkong.R;

/**
 * 头像来源与性别选择对话框
 */
public class PhotoGenderDialog extends Dialog implements View.OnClickListener {
    // view
    protected View photoLayout = null;
    protected View genderLayout = null;
    // text
    protected View photoText = null;
    protected View galleryText = null;
    protected View maleText = null;
    protected View femaleText = null;
    protected View cancelText = null;

    // listener
    protected PhotoSourceListener photoSourceListener = null;
    protected GenderListener genderListener = null;

    /**
     * Listeners are not constructor arguments. The listener for the group being shown must be set
     * before an option is tapped, because onClick calls it without a null check.
     */
    public PhotoGenderDialog(Context context) {
        super(context, R.style.package_dialog_style);
        initView(context);
    }

    private void initView(Context context) {
        // 加载布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_bottomrecycleview,null);
        setContentView(rootView);

        // layout
        photoLayout = findViewById(R.id.layout_photo);
        genderLayout = findViewById(R.id.layout_gender);

        // text
        photoText = findViewById(R.id.text_photo);
        galleryText = findViewById(R.id.text_gallery);
        maleText = findViewById(R.id.text_male);
        femaleText = findViewById(R.id.text_female);
        cancelText = findViewById(R.id.text_cancel);

        // listener
        photoText.setOnClickListener(this);
        galleryText.setOnClickListener(this);
        maleText.setOnClickListener(this);
        femaleText.setOnClickListener(this);
        // All five texts share this dialog as their listener; onClick tells them apart by view id.
        cancelText.setOnClickListener(this);

        // adjust
        Window dialogWindow = getWindow();
        Pair<Integer, Integer> screenSize = DeviceUtil.getScreenSize(getContext());
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Keeps a 20 dp margin on each side. Example: with a first screen value of 1080 and dp2px
        // returning 60, the margin is 120 and the width is 960. Only the width is set, so the
        // height follows the layout.
        int margin = DensityUtil.dp2px(getContext(), 20.0F) * 2;
        layoutParams.width = screenSize.getFirst() - margin;
        dialogWindow.setAttributes(layoutParams);
    }

    /*
     * 显示头像选择选项
     */
    public void showPhotoOptions() {
        // 显示对应选项
        photoLayout.setVisibility(View.VISIBLE);
        // Each show method hides the other group, so switching between them on a reused dialog
        // leaves only one group visible.
        genderLayout.setVisibility(View.GONE);
        // 显示窗口
        show();
    }

    /*
     * 显示性别选择选项
     */
    public void showGenderOptions() {
        // 显示对应选项
        photoLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.VISIBLE);
        // 显示窗口
        show();
    }

    @Override
    public void onClick(View v) {
        // text_cancel has no case, so it only reaches the dismiss below. Every tap, whichever
        // option, ends with dismiss after its listener returns.
        switch (v.getId()) {
            case R.id.text_photo:
                photoSourceListener.onPhotoSelected();
                break;
            case R.id.text_gallery:
                photoSourceListener.onGallerySelected();
                break;
            case R.id.text_male:
                genderListener.onMaleSelected();
                break;
            case R.id.text_female:
                genderListener.onFemaleSelected();
                break;
        }

        dismiss();
    }


    public void setPhotoSourceListener(PhotoSourceListener photoSourceListener) {
        this.photoSourceListener = photoSourceListener;
    }

    public void setGenderListener(GenderListener genderListener) {
        this.genderListener = genderListener;
    }

    public interface PhotoSourceListener {
        void onPhotoSelected();
        void onGallerySelected();
    }

    public interface GenderListener {
        void onMaleSelected();
        void onFemaleSelected();
    }
}
