/*
 * Lets the user pick an image through the system chooser and replies with it as a downscaled JPEG
 * data URL. execute stores maxSize and starts the chooser from the hybrid view.
 * handleActivityResult then reads, decodes, scales and Base64-encodes the image on a new thread
 * and replies from that thread. A failure at any step becomes an error reply.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * chooseUploadImage: lets the user pick an image and answers it ready for upload as
 * {"localId": content uri, "image": "data:image/jpeg;base64,..."}, scaled down to at most
 * "maxSize" pixels a side (default 1280). 203 when nothing is picked.
 */
public class ImageUploadHandler extends JsHandlerBase {

    private static final int REQUEST_CHOOSE_IMAGE = 50003;

    /**
     * Set in execute and read later by encode, so it must hold a value before the result arrives.
     */
    private int maxSize;

    @Override
    public void execute() {
        maxSize = getRequest().params.optInt("maxSize", 1280);
        if (maxSize <= 0) {
            maxSize = 1280;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            getHybridView().startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
        } catch (Exception e) {
            reportError("cannot choose image");
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored here.
        if (requestCode != REQUEST_CHOOSE_IMAGE) {
            return;
        }
        // A cancelled pick or an empty result is answered with 203 instead of an error.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            reportHandle(203, null, true, null);
            return;
        }
        final Uri uri = data.getData();
        final ContentResolver resolver = getHybridView().getContext().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String image = encode(resolver, uri);
                    if (image == null) {
                        reportError("cannot read image");
                        return;
                    }
                    JSONObject result = new JSONObject();
                    result.put("localId", uri.toString());
                    result.put("image", "data:image/jpeg;base64," + image);
                    reportSuccess(null, true, result);
                } catch (Exception e) {
                    Logger.error("ImageUpload", e);
                    reportError("cannot read image");
                }
            }
        }).start();
    }

    /**
     * Runs in two passes: a bounds-only decode to read the size, then a real decode with a
     * power-of-two sample size. An exact scale follows when the decoded image is still larger than
     * maxSize.
     */
    private String encode(ContentResolver resolver, Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sample = 1;
        // The sample doubles while one more halving would still leave a side at or above maxSize.
        // For 4000x3000 and maxSize 1280, halving once gives 2000x1500 and halving again gives
        // 1000x750, so sample stays 2 and the image decodes at about 2000x1500. Unknown bounds
        // (-1) leave sample at 1.
        while (bounds.outWidth / (sample * 2) >= maxSize || bounds.outHeight / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = resolver.openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // 2000x1500 scales by 1280/2000 = 0.64 to 1280x960. Each side is kept at least 1 pixel.
        if (longest > maxSize) {
            float scale = maxSize / (float) longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same bitmap when the size does not change, so only
            // a separate source is recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80. NO_WRAP keeps the Base64 on one line so it fits inside the data URL.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
