/*
 * Image upload task that sends description, tag and duration text fields and parses the server
 * reply into a VideoUploadInfoBean. It then exposes that bean and its v_id to the caller.
 */
package com.solrorel.me.upload.impl;

import com.solrorel.me.bean.VideoUploadInfoBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.upload.UploadBaseTask;
import com.solrorel.me.upload.UploadListener;
import com.solrorel.me.upload.UploadTaskImageSimpleImpl;

import java.util.HashMap;
import java.util.Map;

public class UploadImageImpl extends UploadTaskImageSimpleImpl {

    private String videoDescription;
    private String tagId;
    private String duration;
    private VideoUploadInfoBean videoUploadInfoBean;

    public UploadImageImpl(String videoDescription, String tagId, String uploadUrl, String filePath, String duration,
            UploadListener<UploadBaseTask> uploadListener) {
        super(uploadUrl, filePath, uploadListener);
        this.videoDescription = videoDescription;
        this.tagId = tagId;
        this.duration = duration;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Description", videoDescription);
        params.put("tags", tagId);
        params.put("duration", duration);
        return params;
    }

    @Override
    public int checkResponse(String result) {
        videoUploadInfoBean = JsonUtils.fromJson(result, VideoUploadInfoBean.class);
        if (videoUploadInfoBean != null) {
            int statusCode = videoUploadInfoBean.getHead().getStatus();
            if(statusCode < -1){
                return 3;
            }else {
                if (statusCode == 0) {
                    return 1;
                }else {
                    return 3;
                }
            }
        } else {
            return 3;
        }
    }

    @Override
    public boolean createUploadFile() {
        return true;
    }

    public VideoUploadInfoBean getVideoUploadInfoBean() {
        return videoUploadInfoBean;
    }

    /**
     * This is null until checkResponse has parsed a bean.
     */
    public String getV_id() {
        return videoUploadInfoBean != null ? videoUploadInfoBean.getBody().getV_id() : null;
    }


}
