/*
 * Activity that shows the signed-in user's profile (phone, avatar, nickname, gender, birthday) and
 * lets the user edit it. On page init it builds the dialogs, binds the views and loads the user
 * through the presenter, keeping it in the shared account info from AccountService before
 * redrawing. Each edit changes that shared UserVo in place and then calls saveUserInfo, which
 * sends the whole object and replaces it with the server's copy. An avatar change runs permission
 * request, photo source choice, camera or gallery, crop screen, then upload, ending in
 * updateHeadImg. Results from other screens return through onActivityResult, keyed by the four
 * request codes.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.renlaria.jupiter.image.ImageLoaderProxy;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.jupiter.upload.ImageUploader;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.datasource.PersonalInfoDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.UserVo;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.dialog.PhotoGenderDialog;
import com.renlevik.mobile.kingkong.biz.view.widget.CircleImageView;

import java.io.File;
import java.util.Date;

public class PersonalInformationActivity extends JupiterBaseActivity
        implements DatePickerDialog.OnDateSetListener, View.OnClickListener, ImageUploader.UploadListener, PhotoGenderDialog.GenderListener, PhotoGenderDialog.PhotoSourceListener {
    /**
     * Request codes serve both as startActivityForResult codes and, turned into strings ("3",
     * "4"), as the extra keys the nickname and crop screens return their results under; the fields
     * are not final, so reassigning one changes both uses.
     */
    public static int REQUEST_CAMERA = 1;  // 调取系统相机功能
    public static int REQUEST_GALLERY = 2;  // 调取系统相册功能
    public static int REQUEST_NICKNAME = 3;  // 调取修改昵称页面
    public static int REQUEST_CROP = 4;  // 调取裁剪页面


    protected TextView individualText;
    protected TextView phoneText = null;
    protected TextView nicknameText = null;
    protected TextView genderText = null;
    protected TextView birthdayText = null;
    protected View portraitLayout = null;
    protected View nicknameLayout = null;
    protected View genderLayout = null;
    protected View birthdayLayout = null;
    protected PhotoGenderDialog genderDialog = null;
    protected DatePickerDialog birthdayDialog = null;


    protected CircleImageView portraitImage = null;
    /**
     * Cache file the camera writes into; set in onPhotoSelected and read back in onActivityResult
     * when REQUEST_CAMERA returns RESULT_OK.
     */
    protected File cameraPhotoFile = null;

    /**
     * 权限请求回调
     */
    protected PermissionManager.PermissionRequest permissionCallback;

    /**
     * Delegates to createDataSource so a subclass can supply its own source; every cast of
     * presenter to PersonalInfoDataSource depends on this returning that type.
     */
    @Override
    protected DataSource createPresenter() {
        return createDataSource();
    }

    @Override
    protected void initPage() {
        // Views and dialogs must exist before loadUserInfo, because its success path ends in
        // refreshUserView, which writes to them and to the birthday picker.
        super.initPage();
        this.getTitleBar().setTitle("");
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        // Default picker date is 1 January 1990; the month is zero-based as DatePickerDialog
        // expects, and refreshUserView later moves the picker to any stored birthday.
        int minYear = 1990;
        int minMonth = 0;
        int minDay = 1;
        birthdayDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, minYear, minMonth, minDay);

        // Upper bound is the current time, so no future birthday can be picked.
        birthdayDialog.getDatePicker().setMaxDate(new Date().getTime());
        // One dialog serves both the photo source choice and the gender choice, so this activity
        // registers as both of its listeners.
        genderDialog = new PhotoGenderDialog(this);
        genderDialog.setPhotoSourceListener(this);
        genderDialog.setGenderListener(this);

        individualText = (TextView) findViewById(R.id.text_individual);
        individualText.getPaint().setFakeBoldText(true);
        phoneText = (TextView) findViewById(R.id.text_phone);
        nicknameText = (TextView) findViewById(R.id.text_nickname);
        birthdayText = (TextView) findViewById(R.id.text_birthday);
        genderText = (TextView) findViewById(R.id.text_gender);
        portraitLayout = findViewById(R.id.layout_portrait);
        nicknameLayout = findViewById(R.id.rl_nickname);
        genderLayout = findViewById(R.id.rl_gender);
        birthdayLayout = findViewById(R.id.rl_birthday);
        portraitImage = (CircleImageView) findViewById(R.id.image_portrait);
        portraitLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
    }

    private void loadUserInfo() {
        ((PersonalInfoDataSource) presenter).loadUserInfo(new DataLoadAdapter<UserVo>() {
            @Override
            public void loadDataFinished(UserVo userVo) {
                // The loaded user goes into the shared account info first, so the edit handlers
                // below find it even if the page is closing.
                saveUserInfo(userVo);
            }

            public void saveUserInfo(UserVo user) {
                // 将用户信息保存到AccountInfo对象中
                AccountService.instance().getAccountInfo().setUserVo(user);
                // Skips view updates once the activity is finishing; the stored user is still
                // replaced.
                if (!isFinishing()) {
                    refreshUserView();
                }
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                ToastUtil.showToast(errorMsg.content);
            }
        });
    }

    /**
     * Reads the shared UserVo rather than a parameter, so it shows whatever the last load or save
     * stored.
     */
    public void refreshUserView() {
        UserVo userVo = AccountService.instance().getAccountInfo().getUserVo();
        // An empty phone hides its row; the other fields below just keep their previous text when
        // empty.
        if (!TextUtils.isEmpty(userVo.userPhone)) { // 手机号码
            phoneText.setVisibility(View.VISIBLE);
            phoneText.setText(userVo.userPhone);
        } else {
            phoneText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(userVo.userHeadImg)) {//头像
            ImageLoaderProxy.getInstance().display(portraitImage, userVo.userHeadImg);

        }

        if (!TextUtils.isEmpty(userVo.nickName)) {//昵称
            nicknameText.setText(userVo.nickName);
        }

        // 性别 sex: 1 - 小哥哥, 2 - 小姐姐
        if (userVo.sex == 1) {
            // sex 1 shows the male label and 2 the female label; any other value leaves the text
            // as it was.
            genderText.setText("小哥哥");
        } else if (userVo.sex == 2) {
            genderText.setText("小姐姐");
        }

        //生日
        if (!TextUtils.isEmpty(userVo.birthday)) {
            birthdayText.setText(userVo.birthday);
            // Birthdays are stored as year/month/day with a 1-based month, e.g. "1995/7/3" gives
            // updateDate(1995, 6, 3), the reverse of what onDateSet writes; with fewer than three
            // parts only the text is set.
            String[] birthdayItems = userVo.birthday.split("/");
            if (birthdayItems != null && birthdayItems.length > 2) {
                birthdayDialog.getDatePicker().updateDate(Integer.parseInt(birthdayItems[0]), Integer.parseInt(birthdayItems[1]) - 1, Integer.parseInt(birthdayItems[2]));
            }
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_personal_information;
    }

    @Override
    public void onClick(View view) {
        // Each branch logs a click event before acting.
        switch (view.getId()) {
            //头像
            case R.id.layout_portrait:
                GAHelper.trackEvent("my_image",
                        ElementEventType.CLICK);
                // The photo options open only after both storage and camera permissions are
                // granted, through the callback built in requestCameraPermission.
                requestCameraPermission();
                break;
            //昵称
            case R.id.rl_nickname:
                GAHelper.trackEvent("nickname",
                        ElementEventType.CLICK);
                // The nickname is edited on a separate screen; its result comes back in
                // onActivityResult under REQUEST_NICKNAME.
                openUrlForResult("xbl://setnicknameactivity", REQUEST_NICKNAME);
                this.overridePendingTransition(R.anim.activity_down_in, R.anim.activity_out_still);
                break;
            //性别
            case R.id.rl_gender:
                GAHelper.trackEvent("sex",
                        ElementEventType.CLICK);
                genderDialog.showGenderOptions();
                break;
            //生日
            case R.id.rl_birthday:
                GAHelper.trackEvent("birthday",
                        ElementEventType.CLICK);
                birthdayDialog.show();
                break;
        }
    }

    /**
     * 请求权限
     */
    private void requestCameraPermission() {
        // The request is kept in a field because the grant result arrives in
        // onRequestPermissionsResult, which forwards it here; 1 is the request code passed to the
        // system.
        permissionCallback = PermissionManager.with(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .onGranted(new VoidCallback() {
                    @Override
                    protected void call() {
                        genderDialog.showPhotoOptions();
                    }
                }).onDenied(new VoidCallback() {
                    @Override
                    protected void call() {
                        ToastUtil.showToast("请开启相应权限");
                    }
                }).request(1);
    }

    @Override
    public void onPhotoSelected() {
        try {
            // Creates a cache file, inserts a MediaStore row whose DATA points at it, and passes
            // that row's content Uri as EXTRA_OUTPUT so the camera saves there. Any exception,
            // from file creation to launching the camera, only shows a toast.
            cameraPhotoFile = ResourceUtil.createCacheFile(this);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            ContentValues content = new ContentValues(1);
            content.put(MediaStore.Images.Media.DATA, cameraPhotoFile.getAbsolutePath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content));
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            ToastUtil.showToast("摄像头打开错误");
        }
    }

    @Override
    public void onGallerySelected() {
        try {
            // The chosen image's Uri comes back in the result intent's data and goes to the crop
            // screen.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
        } catch (Exception e) {
            ToastUtil.showToast("打开相册失败");
            Logger.error("打开相册失败", e.getMessage().toString());
        }
    }


    @Override
    public void onMaleSelected() {
        // The shared user is null if loading has not succeeded; otherwise sex is set locally and
        // the whole profile is saved without a success toast.
        if (AccountService.instance().getAccountInfo().getUserVo() == null) {
            ToastUtil.showToast("数据更新失败, 请重新进入此页面设置信息");
        } else {
            AccountService.instance().getAccountInfo().getUserVo().sex = 1;   //男
            saveUserInfo(false);
        }
    }

    @Override
    public void onFemaleSelected() {
        if (AccountService.instance().getAccountInfo().getUserVo() == null) {
            ToastUtil.showToast("数据更新失败, 请重新进入此页面设置信息");
        } else {
            AccountService.instance().getAccountInfo().getUserVo().sex = 2;   //女
            saveUserInfo(false);
        }
    }

    public void startCropActivity(Uri uri) {
        try {
            // The source Uri goes to the crop screen under extra key "4", the same key the cropped
            // Uri returns under; a failure to open it is only logged.
            openUrlForResultWithExtra("xbl://clippictureactivity", REQUEST_CROP, REQUEST_CROP + "", uri);
        } catch (Exception e) {
            Logger.error("PersonalInformationActivity gallery", e.getMessage().toString());
        }
    }

    /**
     * 上传照片
     *
     * @param photoFile 照片文件
     */
    protected void uploadPhoto(File photoFile) {
        // A stored int of 1 under this pref key selects ImageUploader, which reports back through
        // this activity's UploadListener methods; any other value, including the default 0 when
        // unset, uploads through the presenter. Both routes end in updateHeadImg with the new
        // image address.
        boolean useAliyunImageUploader = PrefUtil.getInt(this, "aliyunImageUpload", 0) == 1;
        if (useAliyunImageUploader) {
            ImageUploader.setDebugMode(false);
            ImageUploader.upload(getApplicationContext(), photoFile.getAbsolutePath(),
                    ImageUploader.UploadScene.ACCOUNT_CENTER,
                    AppConfig2.getUserToken(), this);
        } else {
            ((PersonalInfoDataSource) presenter).uploadAvatar(photoFile,
                    new DataLoadAdapter<String>() {
                        @Override
                        public void loadDataFinished(String data) {
                            onHeadImgUploaded(data);
                        }

                        public void onHeadImgUploaded(String userHeadImg) {
                            updateHeadImg(userHeadImg);
                        }

                        @Override
                        public void loadDataFailed(ErrorMsg errorMsg) {
                            // Runs the adapter's default failure handling, then shows the server's
                            // message.
                            super.loadDataFailed(errorMsg);
                            ToastUtil.showToast(errorMsg.content);
                        }
                    });
        }
    }

    /**
     * Writes the new address into the shared user and saves the whole profile; the success toast
     * appears even when the activity is finishing and the save is skipped.
     */
    private void updateHeadImg(String userHeadImg) {
        if (AccountService.instance().getAccountInfo().getUserVo() == null) {
            ToastUtil.showToast("数据更新失败, 请重新进入此页面设置信息");
        } else {
            AccountService.instance().getAccountInfo().getUserVo().userHeadImg = userHeadImg;
            if (!isFinishing()) {
                saveUserInfo(false);
            }
            ToastUtil.showToast("上传成功");
        }
    }

    /**
     * Sends the entire shared UserVo, so a change already applied locally by a caller is included;
     * needShowToast is true only on the nickname path.
     */
    protected void saveUserInfo(final boolean needShowToast) {
        ((PersonalInfoDataSource) presenter).updateUserInfo(AccountService.instance().getAccountInfo().getUserVo(),
                new DataLoadAdapter<JupiterResponse<UserVo>>() {

                    @Override
                    public void loadDataFinished(JupiterResponse<UserVo> validateResponse) {
                        onUserInfoSaved(validateResponse);
                    }

                    public void onUserInfoSaved(JupiterResponse<UserVo> response) {
                        // The server's returned user replaces the local one, so the page shows
                        // fields as the server stores them.
                        AccountService.instance().getAccountInfo().setUserVo(response.getData());
                        if (!isFinishing()) {
                            refreshUserView();
                        }

                        if (needShowToast) {
                            ToastUtil.showToast("修改成功");
                        }
                    }

                    @Override
                    public void loadDataFailed(ErrorMsg errorMsg) {
                        // On failure only a toast is shown; the local change stays in the shared
                        // object.
                        ToastUtil.showToast(errorMsg.content);
                    }
                });
    }

    /**
     * Factory that subclasses can override to supply a different data source.
     */
    protected PersonalInfoDataSource createDataSource() {
        return new PersonalInfoDataSource();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful camera result needs no intent data, since the image was written to
        // cameraPhotoFile; every other case returns early when data is null.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            if (cameraPhotoFile != null) {
                startCropActivity(Uri.fromFile(cameraPhotoFile));
            }
        } else {
            if (data == null) return;
            if (requestCode == REQUEST_GALLERY) {
                startCropActivity(data.getData());
            } else if (requestCode == REQUEST_NICKNAME) {
                if (AccountService.instance().getAccountInfo().getUserVo() == null) {
                    ToastUtil.showToast("数据更新失败, 请重新进入此页面设置信息");
                } else {
                    // The new nickname comes back under extra key "3" and is saved with a success
                    // toast.
                    String nickname = data.getExtras().getString(REQUEST_NICKNAME + "");
                    AccountService.instance().getAccountInfo().getUserVo().nickName = nickname;
                    saveUserInfo(true);
                }
            } else if (requestCode == REQUEST_CROP) {
                // The crop screen returns the cropped image's Uri under key "4"; its path becomes
                // the File that is uploaded.
                Uri uri = data.getExtras().getParcelable(REQUEST_CROP + "");
                uploadPhoto(new File(uri.getPath()));
            }
        }
    }

    /**
     * 生日
     */
    @Override
    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
        if (AccountService.instance().getAccountInfo().getUserVo() == null) {
            ToastUtil.showToast("数据更新失败, 请重新进入此页面设置信息");
        } else {
            // The picker month is zero-based, so picking 3 July 1995 gives m = 6 and stores
            // "1995/7/3", the format refreshUserView parses back.
            String tmp = y + "/" + (m + 1) + "/" + d;
            AccountService.instance().getAccountInfo().getUserVo().birthday = tmp;
            saveUserInfo(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The field is null until the portrait row has been tapped, so results for other requests
        // are not forwarded.
        if (null != permissionCallback) {
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onUploadProgress(long total, long current) {
        // Progress is only logged; no progress view is updated.
        Logger.info("Uploader", current + "/" + total);
    }

    @Override
    public void onQrUrlReady(String url) {
        Logger.info("Uploader", url);
        // The address from ImageUploader joins the same update path as the presenter upload.
        updateHeadImg(url);
    }

    @Override
    public void onUploadFailed(String msg) {
        Logger.error("Uploader", msg);
        // A failed upload only logs and toasts; the avatar and saved profile are unchanged.
        ToastUtil.showToast("上传失败");
    }
}
