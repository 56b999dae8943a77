/*
 * A FrameLayout title-bar button that shows either a text label or an icon, never both, with the
 * two child views stacked in one frame. setContent picks which one from its arguments and may
 * fetch an http icon on a background thread. setIcon shows a bitmap scaled into a fixed dp range,
 * and touch handling tints the icon while it is pressed. performClick forwards clicks that reached
 * a click listener to an optional PerformClickListener.
 */
package com.renlaria.jupiter.hybridbase.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.jupiter.hybridbase.R;
import com.renlaria.jupiter.toolbox.DensityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * "文字+icon"的复合按钮
 */
public class ComplexButton extends FrameLayout {
    /**
     * Both children are created in initViews and exposed as public fields; which one is visible is
     * driven by hasIcon.
     */
    public TextView textView;
    public ImageView iconView;
    /**
     * Notified only after a click that reached an OnClickListener; see performClick.
     */
    PerformClickListener performClickListener;
    private int textColor;
    /**
     * Held in pixels, as read by getDimension, which is why initViews applies it with
     * COMPLEX_UNIT_PX.
     */
    private float textSize;
    /**
     * Records which child is visible. It keeps its last value when setContent gets neither text
     * nor icon.
     */
    private boolean hasIcon;

    public ComplexButton(Context context) {
        this(context, null);
    }

    public ComplexButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComplexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Falls back to the titlebar hint color and the text_size_15 dimension when the XML omits
        // the attributes. The array can be recycled before initViews because only the two values
        // read here are used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComplexButton);
        textColor = typedArray.getColor(R.styleable.ComplexButton_textColor,
                getContext().getResources().getColor(R.color.titlebar_action_hint_text_color));
        textSize = typedArray.getDimension(R.styleable.ComplexButton_textSize,
                getContext().getResources().getDimension(R.dimen.text_size_15));
        typedArray.recycle();

        initViews();
    }

    private void initViews() {
        textView = new TextView(getContext());
        iconView = new ImageView(getContext());
        // One params object is shared by both children: wrap-content width and full height, so
        // both are as tall as the button, and the text is centered vertically in that height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        iconView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setScaleType(ImageView.ScaleType.CENTER);

        // The icon is added first, so the text view draws above it. Only one of them is visible at
        // a time.
        addView(iconView);
        addView(textView);
    }

    /**
     * When hidden, nothing else changes, including the click listener. Otherwise a non-empty
     * iconUrl wins over text. A value starting with "http" (which covers https) is downloaded on a
     * new thread, and any other value is treated as a local URI. With both empty, the previous
     * text, image and hasIcon stay as they were. A null onClickListener leaves any earlier
     * listener in place.
     */
    public void setContent(String text, final String iconUrl, boolean hidden, final OnClickListener onClickListener) {
        if (hidden) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(iconUrl)) {
                hasIcon = true;
                if (iconUrl.startsWith("http")) {
                    // Downloading and decoding happen off the UI thread. iconView.post moves the
                    // bitmap back, because views may only be touched on the UI thread. A failed
                    // download leaves the icon view as it was.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = downloadBitmap(getContext(), iconUrl);
                            if (bitmap != null) {
                                iconView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iconView.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    iconView.setImageURI(Uri.parse(iconUrl));
                }
            } else if (!TextUtils.isEmpty(text)) {
                hasIcon = false;
                textView.setText(text);
            }

            // Applied after either branch, so switching from icon to text hides the icon, and vice
            // versa.
            textView.setVisibility(hasIcon ? GONE : VISIBLE);
            iconView.setVisibility(hasIcon ? VISIBLE : GONE);

            if (onClickListener != null) {
                setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Unlike setContent, this always replaces the listener, even with null, and fits the bitmap
     * into 22 to 44 dp. The checks run max width, max height, min width, then min height, each
     * keeping the aspect ratio, so the later minimum checks win. If dpToPx gives 88 and 44 px, a
     * 200x50 bitmap becomes 88x22 after the width check, then 176x44 after the height minimum. A
     * null bitmap shows the icon view with its current image.
     */
    public void setIcon(Bitmap bitmap, OnClickListener onClickListener){
        setVisibility(VISIBLE);
        hasIcon = true;
        textView.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        setOnClickListener(onClickListener);

        if (bitmap != null) {
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            float maxSize = DensityUtil.dpToPx(getContext(), 44.0F);
            float minSize = DensityUtil.dpToPx(getContext(), 22.0F);

            if (bitmapWidth > maxSize) {
                bitmapHeight = bitmapHeight * maxSize / bitmapWidth;
                bitmapWidth = maxSize;
            }

            if (bitmapHeight > maxSize) {
                bitmapWidth = bitmapWidth * maxSize / bitmapHeight;
                bitmapHeight = maxSize;
            }

            if (bitmapWidth < minSize) {
                bitmapHeight = bitmapHeight * minSize / bitmapWidth;
                bitmapWidth = minSize;
            }

            if (bitmapHeight < minSize) {
                bitmapWidth = bitmapWidth * minSize / bitmapHeight;
                bitmapHeight = minSize;
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) bitmapWidth, (int) bitmapHeight, true);

            iconView.setImageBitmap(scaledBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multiplying by gray darkens the icon while a finger is down. Clearing the filter on up
        // or cancel keeps the tint from staying after an aborted gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            iconView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            iconView.setColorFilter(null);
        }
        // Returning super's result keeps normal click detection, which later calls performClick.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean result = false;
        // View.performClick returns true only when an OnClickListener ran, so the extra listener
        // is skipped for a button without one.
        if (super.performClick()) {
            result = true;
            if (performClickListener != null) {
                performClickListener.onPerformClick(this);
            }
        }
        return result;
    }

    public void setPerformClickListener(PerformClickListener performClickListener) {
        this.performClickListener = performClickListener;
    }

    /**
     * Unlike the constructor's pixel size, this uses TextView.setTextSize(float), which treats the
     * number as sp.
     */
    public void setTextSize(int size) {
        textView.setTextSize(size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * This call blocks on the network, so it must run off the UI thread, as setContent does. On
     * any failure it prints the error, closes the stream and connection, and returns null; only a
     * 60 s connect timeout is set. The result is shrunk to at most 44 dp per side with the aspect
     * ratio kept, but never enlarged as setIcon does. With an 88 px limit, a 120x60 image becomes
     * 88x44 and a 40x20 image stays 40x20.
     */
    public static Bitmap downloadBitmap(Context context, String url) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL urlConn = new URL(url);
            conn = (HttpURLConnection) urlConn.openConnection();
            conn.setConnectTimeout(60000);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.connect();
            inputStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);

            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        Bitmap scaledBitmap = null;
        if (bitmap != null) {
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            float maxSize = DensityUtil.dpToPx(context, 44.0F);

            // Width is checked first, then height, so a tall image ends up limited by its height.
            // At an 88 px limit, 60x200 stays 60 wide after the first check and becomes 26x88
            // after the second.
            if (bitmapWidth > maxSize) {
                bitmapHeight = bitmapHeight * maxSize / bitmapWidth;
                bitmapWidth = maxSize;
            }

            if (bitmapHeight > maxSize) {
                bitmapWidth = bitmapWidth * maxSize / bitmapHeight;
                bitmapHeight = maxSize;
            }

            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) bitmapWidth, (int) bitmapHeight, true);
            bitmap.recycle();
        }

        return scaledBitmap;
    }

    /**
     * Called from performClick with this button as the view.
     */
    public interface PerformClickListener {
        void onPerformClick(View v);
    }
}
