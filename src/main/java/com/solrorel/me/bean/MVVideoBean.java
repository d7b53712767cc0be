/*
 * Holds a sample video's cover, uploader icon and source address. It is Serializable so that a
 * list of these can travel inside a MusicBean.
 */
package com.solrorel.me.bean;

import java.io.Serializable;

/**
 * One sample video of a piece of music.
 */
public class MVVideoBean implements Serializable {
    private String img_url;
    private String user_icon;
    private String source_url;

    public String getImg_url() {
        return img_url;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public String getSource_url() {
        return source_url;
    }
}
