/*
 * Chooses how a bee's data is posted: a non-empty byte payload goes as a text body, otherwise an
 * existing file goes as multipart, and anything else becomes a 400 error response.
 */
package com.renlaria.jupiter.bee.uploaders;

import android.text.TextUtils;

import com.renlaria.jupiter.bee.Bee;
import com.renlaria.jupiter.bee.UploadResponse;
import com.renlaria.jupiter.bee.utils.FileUploadHelper;
import com.renlaria.jupiter.bee.utils.ResponseUtil;
import com.renlaria.jupiter.bee.utils.TextUploadHelper;

import java.io.File;

public class DefaultUploader implements IDataUploader {

    @Override
    public UploadResponse uploadDataSync(Bee bee) {
        if (TextUtils.isEmpty(bee.getDestUrl())) {
            return ResponseUtil.errorResponse("The URL is empty and bee doesn't konw where to fly.");
        } else if (bee.getInfo() != null && bee.getInfo().length != 0) {
            return TextUploadHelper.execSync(bee);
        } else if (!TextUtils.isEmpty(bee.getFileUrl())) {
            File file = new File(bee.getFileUrl());
            // A missing file is reported here, before the multipart helper opens it.
            if (!file.exists()) {
                return ResponseUtil.errorResponse("[File: " + bee.getFileUrl() + "] not exist.");
            }
            return FileUploadHelper.execSync(bee);
        } else {
            return ResponseUtil.errorResponse("The bee has no legal data to transfer.");
        }
    }
}
