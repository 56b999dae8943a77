/*
 * Captures a face photo with the front camera, crops it to a fixed screen region and uploads it
 * through FaceDataSource. At start it fetches any stored face and shows it, or reveals the start
 * button. The button drives a two-step cycle kept in captureState: the first press opens the
 * camera and starts the preview, the second takes a picture. A worker thread rotates, crops,
 * mirrors and saves the picture to faceFile, then a message to handler returns control to the main
 * thread to upload it and switch the labels to the success or failure state. The camera is
 * released on pause, destroy and surface loss, and restartPreview reopens it when a preview was
 * running.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.jupiter.image.ImageLoaderProxy;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.ImageUtil;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.biz.datasource.FaceDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.UploadFaceModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.UserFaceModel;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.widget.ScanningLineView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class FaceUploadActivity extends JupiterBaseActivity implements SurfaceHolder.Callback, ScanningLineView.OnChangeAnimationListener {
    protected ScanningLineView scanningLineView = null;    //扫描线
    protected FrameLayout faceFrame = null;                    //扫描框
    protected ImageView faceImage;                //拍照图像
    protected ImageView leftEyeImage = null;
    protected ImageView rightEyeImage = null;
    protected Button startButton = null;
    protected TextView line1TextView = null;
    protected TextView line2TextView = null;
    protected ImageView headImage = null;
    /**
     * Written by the picture worker thread and read by handler; holds the rotated, cropped and
     * mirrored image that was saved to faceFile.
     */
    private Bitmap faceBitmap = null;
    /**
     * Null whenever no camera is held; openCamera opens only when it is null, and releaseCamera
     * nulls it so the next restartPreview reopens.
     */
    private Camera camera;
    /**
     * 0 means the next press opens the preview; 1 means the preview is running and the next press
     * takes the picture. restartPreview reopens the camera only in state 1.
     */
    private int captureState = 0;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Built with the no-argument constructor while the activity is constructed, so handleMessage
     * runs on that thread's looper, the main thread, and may touch views. The empty message sent
     * after the JPEG is saved triggers display and upload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            faceImage.setVisibility(View.VISIBLE);
            faceImage.setImageBitmap(faceBitmap);
            startButton.setText(R.string.acpuire_face_ing);
            //显示上传人脸图片中状态
            showScanningState();
            ((FaceDataSource) presenter).uploadFace(faceFile, new DataLoadAdapter() {
                // Success goes through onUploadResponse, which lets the base adapter see the
                // response and then shows the acquired state with the button re-enabled.
                @Override
                public void loadDataFinished(Object data) {
                    onUploadResponse((JupiterResponse) data);
                }

                public void onUploadResponse(JupiterResponse<UploadFaceModel> response) {
                    super.loadDataFinished(response);
                    showFaceAcquired();
                }

                @Override
                public void loadDataFailed(ErrorMsg msg) {
                    // Failure brings the button back enabled as a retake button through
                    // showUploadFailed.
                    super.loadDataFailed(msg);
                    ToastUtil.showToastRes(R.string.fail_to_upload_face);
                    //显示上传失败状态
                    showUploadFailed();

                }

                @Override
                public void loadDataStart() {
                    super.loadDataStart();
                }
            });
        }
    };
    /**
     * Set by createFaceFile on the worker thread and uploaded by handler; null when the file could
     * not be created.
     */
    protected File faceFile;
    /**
     * Created in initPage for WRITE_EXTERNAL_STORAGE and CAMERA; each button press and
     * restartPreview attaches a fresh onGranted callback and requests with code 1, and
     * onRequestPermissionsResult forwards the answer here.
     */
    protected PermissionManager.PermissionRequest permissionHelper;

    @Override
    protected DataSource createPresenter() {
        return createFaceDataSource();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fullscreen window with no title bar leaves the whole screen to the preview; the system
        // bars are hidden separately by hideSystemUi.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getTitleBar().hide();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_face_upload;
    }

    @Override
    protected void initPage() {
        super.initPage();
        hideSystemUi();
        surfaceView = (SurfaceView) findViewById(R.id.main_surface_view);
        scanningLineView = (ScanningLineView) findViewById(R.id.image_scanningview);
        scanningLineView.setAnimationChangeListener(this);
        faceFrame = (FrameLayout) findViewById(R.id.fl_acquire_face_frame);
        faceImage = (ImageView) findViewById(R.id.image_actual_head);
        leftEyeImage = (ImageView) findViewById(R.id.image_kingkong_left_eye);
        rightEyeImage = (ImageView) findViewById(R.id.image_kingkong_right_eye);
        line1TextView = (TextView) findViewById(R.id.text_line1);
        line2TextView = (TextView) findViewById(R.id.text_line2);
        headImage = (ImageView) findViewById(R.id.image_head);
        startButton = (Button) findViewById(R.id.btn_start_to_acquire_face);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is touched only inside the granted callback, so nothing opens it
                // until both permissions are held.
                permissionHelper.onGranted(new VoidCallback() {
                    @Override
                    protected void call() {
                        // State 0: show the outline image, hide the frame and start a preview. If
                        // opening or starting fails the method returns with the state still 0 and
                        // the label unchanged, so the next press tries again.
                        if (captureState == 0) {
                            GAHelper.trackEvent("face_again", ElementEventType.CLICK);
                            faceImage.setVisibility(View.VISIBLE);
                            faceImage.setImageResource(R.mipmap.ic_face_outline);
                            faceFrame.setVisibility(View.GONE);
                            try {
                                openCamera();
                                camera.setPreviewDisplay(surfaceView.getHolder());
                                camera.startPreview();
                            } catch (Exception e) {
                                Logger.error("FaceUploadActivity", "setPreviewDisplay", e);
                                ToastUtil.showToast("摄像头权限未打开，请检查相关权限");
                                return;
                            }
                            startButton.setText(R.string.acpuire_face);
                            captureState = 1;
                        } else {
                            // State 1: the picture callback does the rest. The button stays
                            // disabled until showFaceAcquired or showUploadFailed re-enables it,
                            // and the state returns to 0 so the following press starts a new
                            // preview.
                            GAHelper.trackEvent("face_start", ElementEventType.CLICK);
                            try {
                                camera.takePicture(null, null, new PictureTakenCallback());
                            } catch (Exception e) {
                                Logger.error("FaceUploadActivity", "camera.takePicture", e);
                                ToastUtil.showToast("请检查相机相关权限");
                            }
                            startButton.setEnabled(false);
                            captureState = 0;
                        }
                    }
                }).request(1);
            }
        });
        // Registering this activity makes surface creation, change and destruction drive
        // restartPreview and releaseCamera.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        permissionHelper = PermissionManager.with(FaceUploadActivity.this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Runs after every view is found because both response paths change startButton and
        // faceImage.
        loadUserFace();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        findViewById(R.id.iv_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected FaceDataSource createFaceDataSource() {
        return new FaceDataSource();
    }

    /**
     * 根据页面长宽调整眼睛、拍摄图像的尺寸位置
     */
    private void updateLayout() {
        //调整拍摄图像的长宽和位置
        int faceWidth = rootLayout.getWidth() * 510 / 750;
        int faceHeight = rootLayout.getHeight() * 610 / 1334;
        int faceMarginTop = rootLayout.getHeight() * 360 / 1334;
        // Sizes scale from a 750x1334 reference: a 1080x1920 root gives a face 734 wide
        // (1080*510/750 = 734.4), 877 high and a top margin of 518.
        FrameLayout.LayoutParams faceLayoutParam = new FrameLayout.LayoutParams(faceWidth, faceHeight);
        faceLayoutParam.setMargins(0, faceMarginTop, 0, 0);
        faceLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        faceImage.setLayoutParams(faceLayoutParam);
        //调整眼睛位置
        int eyeDistance = 40;
        // Both eyes sit at 32% of the face frame's height; the left eye ends 40 left of centre and
        // the right eye starts 40 right of it, an 80-pixel gap. With a 600-wide frame and 50-wide
        // eyes the left margins are 300-50-40 = 210 and 300+40 = 340.
        int eyeMarginTop = (int) (faceFrame.getHeight() * 0.32);
        int eyesMarginLeft = faceFrame.getWidth() / 2 - rightEyeImage.getWidth() - eyeDistance;
        int eyesMarginRight = faceFrame.getWidth() / 2 + eyeDistance;
        // The current params are copied so each eye keeps its size and only the margins change.
        FrameLayout.LayoutParams leftLayoutParam = new FrameLayout.LayoutParams(leftEyeImage.getLayoutParams());
        FrameLayout.LayoutParams rightLayoutParam = new FrameLayout.LayoutParams(rightEyeImage.getLayoutParams());
        leftLayoutParam.setMargins(eyesMarginLeft, eyeMarginTop, 0, 0);
        leftEyeImage.setLayoutParams(leftLayoutParam);
        rightLayoutParam.setMargins(eyesMarginRight, eyeMarginTop, 0, 0);
        rightEyeImage.setLayoutParams(rightLayoutParam);
    }

    /**
     * 眼睛的缩放动画
     */
    private void playScaleAnimation() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(leftEyeImage, "scaleX", 1f, 1.5f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(leftEyeImage, "scaleY", 1f, 0.5f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(leftEyeImage, "scaleX", 1.5f, 1f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(leftEyeImage, "scaleY", 0.5f, 1f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(rightEyeImage, "scaleX", 1f, 1.5f);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(rightEyeImage, "scaleY", 1f, 0.5f);
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(rightEyeImage, "scaleX", 1.5f, 1f);
        ObjectAnimator animator8 = ObjectAnimator.ofFloat(rightEyeImage, "scaleY", 0.5f, 1f);
        // The set's 400 ms duration applies to every animator added to it.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3, animator4);
        animatorSet.playTogether(animator5, animator6, animator7, animator8);
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    /**
     * Asks the data source for the stored face; success shows the acquired state and loads faceUrl
     * into faceImage, failure reveals the start button with its initial text so capture can begin.
     */
    private void loadUserFace() {
        ((FaceDataSource) presenter).fetchUserFace(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                onUserFaceResponse((JupiterResponse)data);
            }

            public void onUserFaceResponse(JupiterResponse<UserFaceModel> response) {
                super.loadDataFinished(response);
                showUploadSuccess();
                ImageLoaderProxy.getInstance().display(faceImage, response.getData().faceUrl);
            }

            @Override
            public void loadDataFailed(ErrorMsg msg) {
                super.loadDataFailed(msg);
                startButton.setVisibility(View.VISIBLE);
                startButton.setText(R.string.start_to_acquire_face);
            }
        });
    }

    /**
     * State after a good upload: button enabled, visible and labelled for a retake, scanning line
     * hidden, both lines white.
     */
    private void showFaceAcquired() {
        startButton.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);
        startButton.setText(R.string.back_to_acquire_face);
        scanningLineView.setVisibility(View.GONE);
        line1TextView.setText(R.string.acquire_face_successfully);
        line1TextView.setTextSize(17);
        line1TextView.setTextColor(ContextCompat.getColor(this,R.color.white));
        line2TextView.setText(R.string.get_package_now);
        line2TextView.setTextColor(ContextCompat.getColor(this,R.color.white));
        line2TextView.setTextSize(15);
    }

    /**
     * Used when a stored face exists: on top of the acquired state it shows faceImage and hides
     * the frame so the loaded picture is visible.
     */
    private void showUploadSuccess() {
        showFaceAcquired();
        faceImage.setVisibility(View.VISIBLE);
        scanningLineView.setVisibility(View.GONE);
        faceFrame.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        startButton.setText(R.string.back_to_acquire_face);
    }

    /**
     * 收到拍照成功事件后，切换到扫描进行状态
     */
    public void showScanningState() {
        // Between capture and upload response the button is invisible, so no second capture can
        // start while the upload runs.
        line1TextView.setText("");
        line2TextView.setText(R.string.acpuire_face_ing);
        startButton.setVisibility(View.INVISIBLE);
        line2TextView.setTextSize(17);
        scanningLineView.setVisibility(View.VISIBLE);
    }

    /**
     * 上传失败后切换到重新拍摄状态
     */
    public void showUploadFailed() {
        line1TextView.setText(R.string.acquire_face_description_line1);
        line2TextView.setText(R.string.acquire_face_description_line2);
        line1TextView.setTextColor(ContextCompat.getColor(this,R.color.orange_red));
        line2TextView.setTextColor(ContextCompat.getColor(this,R.color.orange_red));
        line1TextView.setTextSize(15);
        line2TextView.setTextSize(15);
        startButton.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);
        startButton.setText(R.string.back_to_acquire_face);
        scanningLineView.setVisibility(View.GONE);
        ToastUtil.showToastRes(R.string.fail_to_upload_face);
    }

    /**
     * 创建文件
     */
    private File createFaceFile() {
        // Makes an empty file with a fresh name in the external cache directory, deleting any file
        // of that name first; any exception is logged and null returned.
        File file = null;
        try {
            File cacheDir = getExternalCacheDir();
            file = new File(cacheDir, generateFileName());
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (Exception e) {
            Logger.error("FaceUploadActivity", "file error.", e);
            file = null;
        }
        return file;
    }

    private String generateFileName() {
        // The name is the hashCode of the current time joined with a random UUID, written as a
        // decimal int that may be negative, plus ".jpg"; a rare repeated name is handled by the
        // delete in createFaceFile.
        String key = String.valueOf((System.currentTimeMillis() + UUID.randomUUID().toString()).hashCode());
        return key + ".jpg";
    }

    /**
     * 照相回调
     */
    private class PictureTakenCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // Decoding, cropping and saving run off the main thread; the message is sent only if
            // every step succeeds, otherwise the exception is logged and no upload starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        faceFile = createFaceFile();
                        faceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        //旋转图片
                        faceBitmap = ImageUtil.rotateBitmap(faceBitmap, 270f);
                        //截取照片中的人脸区域
                        int x = faceBitmap.getWidth() * 126 / 750;
                        int y = faceBitmap.getHeight() * 366 / 1334;
                        int width = faceBitmap.getWidth() * 500 / 750;
                        int height = faceBitmap.getHeight() * 610 / 1334;
                        // The crop scales from the same 750x1334 reference as updateLayout. For a
                        // 1080x1920 rotated image: x 181, y 526, width 720, height 877, ending at
                        // 901 and 1403, inside the bitmap.
                        faceBitmap = Bitmap.createBitmap(faceBitmap, x, y, width, height, null, false);
                        faceBitmap = ImageUtil.flipHorizontal(faceBitmap);
                        // The file is emptied again just before the JPEG is written at quality 80.
                        faceFile.delete();
                        faceFile.createNewFile();
                        ImageUtil.saveJpeg(faceBitmap, faceFile, 80);
                        Message message = handler.obtainMessage();
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        Logger.error("FaceUploadActivity", "PicCallBacKImpl", e);
                    }
                }
            }).start();
            // This camera is the callback argument, not the field. Taking a picture stops the
            // preview, so it is restarted here while the worker thread runs; with no camera the
            // permissions are requested again.
            if (camera == null) {
                permissionHelper.request(1);
            } else {
                camera.startPreview();
            }
        }
    }

    /**
     * 打开摄像头
     */
    private void openCamera() {
        try {
            // Does nothing when a camera is already held. Picks the first front-facing camera,
            // else the first back-facing one, else index 0.
            if (camera == null) {
                int camPos = 0;
                boolean hasFront = false;
                Camera.CameraInfo info = new Camera.CameraInfo();
                int cameraCount = Camera.getNumberOfCameras();
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        hasFront = true;
                        camPos = i;
                        break;
                    }
                }
                if (!hasFront) {
                    for (int i = 0; i < cameraCount; i++) {
                        Camera.getCameraInfo(i, info);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            camPos = i;
                            break;
                        }
                    }
                }
                try {
                    camera = Camera.open(camPos); // attempt to get a Camera instance
                } catch (RuntimeException e) {
                    Logger.error("FaceUploadActivity", "error", e);
                }
                Camera.Parameters parameters = camera.getParameters();
                // Any orientation other than landscape is treated as portrait and the display
                // turned 90 degrees.
                if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    parameters.set("orientation", "portrait");
                    camera.setDisplayOrientation(90);
                } else {
                    parameters.set("orientation", "landscape");
                    camera.setDisplayOrientation(0);
                }
                // 设置工作参数方法
                int screenWidth = DeviceUtil.getScreenSize(FaceUploadActivity.this).getFirst();
                int screenHeight = DeviceUtil.getScreenSize(FaceUploadActivity.this).getSecond();
                Point screenResolution = new Point(screenWidth, screenHeight);
                // One chosen size is used for both preview and picture, so the captured image has
                // the preview's resolution.
                Point bestpreviewSizeResolution = findBestPreviewSize(parameters, screenResolution);
                //设置预览大小
                parameters.setPreviewSize(bestpreviewSizeResolution.x, bestpreviewSizeResolution.y);
                //设置捕获的的图像大小
                parameters.setPictureSize(bestpreviewSizeResolution.x, bestpreviewSizeResolution.y);
                try {
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("FaceUploadActivity", "camera setParameter error", e);
                }
            }
        } catch (Exception e) {
            // A failure anywhere in setup releases and clears the camera, so a later call starts
            // over.
            Logger.error("FaceUploadActivity", "error", e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Sizes are sorted by pixel count, largest first; those under 307200 pixels or whose
     * height/width ratio is more than 0.15 from the screen's x/y ratio are dropped. A size that
     * equals the screen turned sideways returns at once; otherwise the largest survivor wins, and
     * with none left, or no supported list, the current preview size is used.
     */
    public static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
        Camera.Size defaultPreviewSize = parameters.getPreviewSize();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (previewSizes == null) {
            return new Point(defaultPreviewSize.width, defaultPreviewSize.height);
        }
        List<Camera.Size> filterPreviewSizes = new ArrayList<Camera.Size>(previewSizes);

        Collections.sort(filterPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });
        // The ratios are inverted so a landscape preview size lines up with a portrait screen. For
        // 1080x1920 the ratio is 0.5625: 1920x1080 matches exactly and returns as (1920, 1080),
        // while 1280x960 gives 0.75, off by 0.1875, and is removed.
        double screenAspectRatio = (double) screenResolution.x / (double) screenResolution.y;
        Iterator<Camera.Size> it = filterPreviewSizes.iterator();
        while (it.hasNext()) {
            Camera.Size supportedPreviewSize = it.next();
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;
            if (realWidth * realHeight < 307200) {
                it.remove();
                continue;
            }
            double aspectRatio = (double) realHeight / (double) realWidth;
            if (Math.abs(aspectRatio - screenAspectRatio) > 0.15) {
                it.remove();
                continue;
            }
            // This return happens during filtering, so sizes after the match are never checked.
            if (realHeight == screenResolution.x && realWidth == screenResolution.y) {
                Point bestSize = new Point(realWidth, realHeight);
                return bestSize;
            }
        }
        if (!filterPreviewSizes.isEmpty()) {
            Camera.Size bestSize = filterPreviewSizes.get(0);
            Point bestPreviewSize = new Point(bestSize.width, bestSize.height);
            return bestPreviewSize;
        }
        Point bestPreviewSize = new Point(defaultPreviewSize.width, defaultPreviewSize.height);
        return bestPreviewSize;
    }

    /**
     * Reopens only when a preview was running (state 1) before release; in state 0 the camera
     * stays closed until the button is pressed. Called from onResume and both surface callbacks.
     */
    private void restartPreview() {
        if (captureState != 0) {
            permissionHelper.onGranted(new VoidCallback() {
                @Override
                protected void call() {
                    try {
                        openCamera();
                        camera.setPreviewDisplay(surfaceView.getHolder());
                        camera.startPreview();
                    } catch (Exception e) {
                        Logger.error("FaceUploadActivity", "setPreviewDisplay", e);
                        ToastUtil.showToast("摄像头权限未打开，请检查相关权限");
                    }
                }
            }).request(1);
        }
    }

    /**
     * Preview is stopped before release, and nulling the field lets openCamera open again; once
     * null, further calls do nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each focus change, when the root and face frame have been laid out and report
        // real sizes.
        updateLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restartPreview();
        hideSystemUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is given up in the background; onResume reopens it through restartPreview
        // when the cycle was mid-preview.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        restartPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        restartPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview target is gone, so the holder is cleared and the camera released.
        surfaceHolder = null;
        releaseCamera();
    }


    @Override
    public String getPageName() {
        return "face";
    }

    /**
     * Called by the scanning line view, registered in initPage, on each animation change; each
     * call plays the eye animation once.
     */
    @Override
    public void onChange() {
        //扫描线动画变化时播放眼睛的缩放动画
        playScaleAnimation();
    }

    private void hideSystemUi() {
        // Immersive sticky mode keeps both system bars hidden, with a stable layout as if they
        // were absent; applied from initPage and again from onResume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
    }
}
