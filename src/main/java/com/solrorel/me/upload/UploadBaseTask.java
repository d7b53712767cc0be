package com.solrorel.me.upload;

/**
 * One file upload, run on a thread pool: onPreExecute checks and prepares it, and only then
 * onUpload sends it (its result code: 1 or 2 done, 3 failed).
 */
public abstract class UploadBaseTask implements Runnable {

    private final String uploadUrl;
    private final String filePath;

    public UploadBaseTask(String uploadUrl, String filePath) {
        this.uploadUrl = uploadUrl;
        this.filePath = filePath;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public abstract boolean onPreExecute();

    public abstract int onUpload();

    @Override
    public void run() {
        // A false onPreExecute skips the upload entirely, and onUpload's result code is not read
        // here.
        if (onPreExecute()) {
            onUpload();
        }
    }
}
