package com.solrorel.me.bean;

/**
 * One decoration image offered in the video editor.
 */
public class ImageDecorateBean {
    /**
     * This is the only field of a decoration. There is no id, so entries can only be told apart by
     * this address.
     */
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
