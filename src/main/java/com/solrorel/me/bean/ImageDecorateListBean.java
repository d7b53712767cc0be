package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing the decoration images of the video editor.
 */
public class ImageDecorateListBean {
    /**
     * This reply does not extend BaseBean, and the list is its only field.
     */
    private List<ImageDecorateBean> imageList;

    public List<ImageDecorateBean> getImageList() {
        return imageList;
    }
}
