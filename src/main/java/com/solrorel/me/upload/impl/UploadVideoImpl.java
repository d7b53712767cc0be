package com.solrorel.me.upload.impl;

import com.solrorel.me.upload.UploadBaseTask;
import com.solrorel.me.upload.UploadListener;
import com.solrorel.me.upload.UploadTaskVideoSimpleImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the video file of the video whose info UploadImageImpl sent, named by its v_id.
 */
public class UploadVideoImpl extends UploadTaskVideoSimpleImpl {

    private final String videoId;

    public UploadVideoImpl(String videoId, String uploadUrl, String videoPath, UploadListener<UploadBaseTask> uploadListener) {
        super(uploadUrl, videoPath, uploadListener);
        this.videoId = videoId;
    }

    @Override
    public Map<String, String> getParams() {
        // A new map on every call, holding only v_id, so the file is sent under the video id given
        // at construction.
        Map<String, String> params = new HashMap<>();
        params.put("v_id", videoId);
        return params;
    }

    /** The video is sent as it is. */
    @Override
    public boolean createUploadFile() {
        // Nothing to prepare, so this always reports success and the file at videoPath is left as
        // it is.
        return true;
    }
}
