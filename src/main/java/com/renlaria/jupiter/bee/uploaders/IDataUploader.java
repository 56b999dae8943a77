/*
 * Contract for a blocking upload that turns a bee into a response.
 */
package com.renlaria.jupiter.bee.uploaders;

import com.renlaria.jupiter.bee.Bee;
import com.renlaria.jupiter.bee.UploadResponse;

public interface IDataUploader {
    public UploadResponse uploadDataSync(Bee bee);
}
