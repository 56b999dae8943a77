/*
 * Lets the user pan and pinch-zoom a picture behind a fixed crop frame, then saves the framed area
 * as a JPEG and returns its Uri. initCropViews reads the source Uri from the intent extras,
 * decodes a downsampled bitmap and installs the touch handler. onWindowFocusChanged, once layout
 * sizes are known, scales the bitmap to cover the frame, centers it and records the frame's
 * offset. The touch handler edits the image matrix: one finger drags, and two fingers scale around
 * their midpoint. Select grabs the layout's drawing cache, cuts out the frame minus its border,
 * writes it to a cache file and returns the Uri under the REQUEST_CROP key.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlaria.jupiter.toolbox.ImageUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ClipPictureActivity extends JupiterBaseActivity implements View.OnClickListener {
    /**
     * modeNone means one-finger drag and modeSingle means a pinch is in progress.
     */
    protected int cropMode;
    /**
     * A pinch ends only after both the pointer-up and the final up have been seen. Each flag
     * records one of them.
     */
    private boolean pointerReleased;
    private boolean touchReleased;
    protected View cropSelectView;
    protected View cancelView = null;
    protected View selectView = null;
    protected ImageView cropImageView;
    protected RelativeLayout cropLayout;
    protected Bitmap sourceBitmap;
    protected float downX;
    protected float downY;
    protected final int modeSingle = 1;
    protected final int modeNone = 0;
    /**
     * Top-left of the crop frame inside cropLayout, set in onWindowFocusChanged and used by
     * cropAndSave.
     */
    protected int offsetX;
    protected int offsetY;
    /**
     * During a pinch this holds the last finger spacing in pixels, not a zoom factor. It is reset
     * to 1 when the pinch ends.
     */
    protected float scale = 1f;
    protected File outputFile = null;
    private PointF midPoint = new PointF();

    @Override
    protected void initPage() {
        super.initPage();
        getTitleBar().hide();
        initCropViews();
    }

    private void initCropViews() {
        outputFile = ResourceUtil.createCacheFile(this);
        cropSelectView = findViewById(R.id.crop_handler_select);
        cancelView = findViewById(R.id.text_cancel);
        selectView = findViewById(R.id.text_select);
        cropImageView = findViewById(R.id.crop_handler_img);
        cropLayout = findViewById(R.id.crop_handler_layout);

        // The Uri is read from the extras under the request code turned into a string, the same
        // key used for the result.
        Uri originalUri = (Uri) getIntent().getExtras().getParcelable(PersonalInformationActivity.REQUEST_CROP + "");
        ContentResolver contentResolver = getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions to pick the sample size. The second pass
            // decodes the pixels. Each pass opens its own stream because the first is consumed.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(contentResolver.openInputStream(originalUri), null, options);
            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            sourceBitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(originalUri), null, options);
            if (sourceBitmap != null) {
                cropImageView.setImageBitmap(sourceBitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        cropImageView.setOnClickListener(this);
        selectView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        cropImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ANDing the raw action with its masked value gives the masked action, so the
                // pointer index bits are dropped.
                switch (motionEvent.getAction() & motionEvent.getActionMasked()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        break;
                    //多点触控
                    case MotionEvent.ACTION_POINTER_DOWN:
                        scale = spacing(motionEvent);
                        // A pinch starts only if the fingers are more than 10 px apart. This keeps
                        // the later division by scale away from tiny values.
                        if (scale > 10f) {
                            pointerReleased = false;
                            touchReleased = false;
                            cropMode = modeSingle;
                            computeMidPoint(midPoint, motionEvent);
                        }
                        break;
                    //拖拽和放大
                    case MotionEvent.ACTION_MOVE:
                        Matrix matrix = cropImageView.getImageMatrix();
                        if (cropMode == modeNone) {
                            // Moves by the change since the last point, then stores the current
                            // point, so each MOVE adds only its own step.
                            matrix.postTranslate(motionEvent.getX() - downX, motionEvent.getY() - downY);
                            downX = motionEvent.getX();
                            downY = motionEvent.getY();
                        } else if (cropMode == modeSingle && !pointerReleased && !touchReleased) {
                            float value = spacing(motionEvent);
                            // Ratio of the new spacing to the previous one. For example, 200 px
                            // growing to 220 px scales by 1.1 around the midpoint fixed at
                            // pointer-down.
                            float s = value / scale;
                            matrix.postScale(s, s, midPoint.x, midPoint.y);
                            scale = value;
                        }
                        break;
                    // 松开
                    case MotionEvent.ACTION_UP:
                        // The pinch state resets only once both flags are set, whichever of the
                        // two up events comes last.
                        touchReleased = true;
                        if (pointerReleased && touchReleased) {
                            pointerReleased = false;
                            touchReleased = false;
                            cropMode = modeNone;
                            scale = 1f;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        pointerReleased = true;
                        if (pointerReleased && touchReleased) {
                            pointerReleased = false;
                            touchReleased = false;
                            cropMode = modeNone;
                            scale = 1f;
                        }
                        break;
                }
                cropImageView.invalidate();
                // Consumes every touch event on the image after redrawing it.
                return true;
            }
        });
    }

    /**
     * Largest power-of-two sample size that keeps the shorter side at least the screen's shorter side.
     */
    private int computeSampleSize(int width, int height) {
        // Halves the decode size while the shorter side stays at least the screen's shorter side.
        // Example: 4000x3000 on a 1080x1920 screen. The target is 1080. 3000/2 = 1500 passes,
        // 3000/4 = 750 fails, so the result is 2 and the decode is 2000x1500.
        int target = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int sampleSize = 1;
        while (Math.min(width, height) / (sampleSize * 2) >= target) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * 两点的距离
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, when layout sizes are real. It resets any pan or zoom to the
        // initial fit.
        if (hasFocus && sourceBitmap != null) {
            int width = cropLayout.getWidth();
            int height = cropLayout.getHeight();

            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();

            int clipWidth = cropSelectView.getWidth();
            int clipHeight = cropSelectView.getHeight();

            int clipBitmapWidth = clipWidth;
            int clipBitmapHeight = clipHeight;

            float scale;
            // A portrait image gets its width matched to the frame, so its height overflows. A
            // landscape or square image gets its height matched. Example: a 1500x2000 bitmap in a
            // 900x900 frame uses scale 0.6 and becomes 900x1200.
            if (bitmapWidth < bitmapHeight) { // 竖图
                scale = clipWidth * 1.0f / (bitmapWidth * 1.0f);
                clipBitmapHeight = (int) (bitmapHeight * scale);
            } else { //横图
                scale = clipHeight * 1.0f / (bitmapHeight * 1.0f);
                clipBitmapWidth = (int) (bitmapWidth * scale);
            }

            Matrix matrix1 = new Matrix();
            matrix1.postScale(scale, scale);
            // Centers the scaled bitmap in the layout using integer division. The image matrix
            // only applies because the scale type is set to MATRIX below.
            matrix1.postTranslate((width - clipBitmapWidth) / 2, (height - clipBitmapHeight) / 2);

            offsetY = (height - clipHeight) / 2;
            offsetX = (width - clipWidth) / 2;

            cropImageView.setScaleType(ImageView.ScaleType.MATRIX);
            cropImageView.setImageMatrix(matrix1);
            cropImageView.setImageBitmap(sourceBitmap);
        }
    }

    /**
     * 裁剪并保存到文件
     */
    private Uri cropAndSave() {
        // Captures the layout exactly as drawn, so the crop reflects the current pan and zoom.
        cropLayout.setDrawingCacheEnabled(true);
        cropLayout.buildDrawingCache();
        // Trims a 2 dp border from each side. At density 3 that is 6 px, so a 900 px frame yields
        // 888 px.
        int boarderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics());
        // 裁剪时去掉边框
        Bitmap clipBitmap = Bitmap.createBitmap(cropLayout.getDrawingCache(), offsetX + boarderWidth, offsetY + boarderWidth, cropSelectView.getWidth() - boarderWidth * 2, cropSelectView.getHeight() - boarderWidth * 2);
        cropLayout.destroyDrawingCache();
        Uri clipBitmapUri = null;
        try {
            // Written at quality 80. On an IOException the method returns null, and that null is
            // still passed back as the result.
            ImageUtil.saveJpeg(clipBitmap, outputFile, 80);
            clipBitmapUri = Uri.fromFile(outputFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return clipBitmapUri;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_clip_picture;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_select:
                Uri uri = cropAndSave();
                // The result uses the same REQUEST_CROP string key that the source Uri arrived
                // under.
                setResultWithParcelable(PersonalInformationActivity.REQUEST_CROP, PersonalInformationActivity.REQUEST_CROP + "", uri);
                finish();
                break;
            case R.id.text_cancel:
                finish();
                break;
        }
    }
}
