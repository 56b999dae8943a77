package com.renlaria.jupiter.bee;

import com.renlaria.jupiter.bee.uploaders.IDataUploader;
import com.renlaria.jupiter.bee.utils.ResponseUtil;

/**
 * Runs one bee through prepare, start and upload on a worker thread, checking for cancellation
 * between stages, and records a response on the bee before ending its flight.
 */
class UploadTask implements Runnable {

    private Bee bee;
    private IDataUploader dataReporter;

    public UploadTask(Bee bee, IDataUploader dataReporter) {
        this.bee = bee;
        this.dataReporter = dataReporter;

        bee.setUploadTask(this);
    }

    @Override
    public void run() {
        try {
            checkIfCancelled();
            if (bee.prepareFly()) {
                checkIfCancelled();
                bee.startFlying();
                checkIfCancelled();
                UploadResponse response = dataReporter.uploadDataSync(bee);
                // A cancellation seen here replaces the response the uploader already stored on
                // the bee with CODE_CANCEL.
                checkIfCancelled();
                bee.setUploadResponse(response);
            } else {
                bee.setUploadResponse(ResponseUtil.errorResponse(UploadResponse.CODE_PREPARED_FAILED));
            }
        } catch (Exception e) {
            if (e instanceof CancelledException) {
                bee.setUploadResponse(ResponseUtil.errorResponse(UploadResponse.CODE_CANCEL));
            } else if (bee.getUploadResponse() == null) {
                bee.setUploadResponse(ResponseUtil.errorResponse(400, e.getMessage()));
            }
        } finally {
            bee.endFlying(true);
        }
    }

    /**
     * The method declares no throws clause, so CancelledException is unchecked and reaches run's
     * catch, which turns it into CODE_CANCEL.
     */
    public void checkIfCancelled() {
        if (bee.isCancelled()) {
            throw new CancelledException("Task has been cancelled.");
        }
    }
}
