/*
 * Every field is fixed once the object is built except position, the only one with a setter. The
 * constructor fills six string fields, and three more have getters only. Each field is a String or
 * an int, so default Java serialization covers the whole object when it is passed as an extra.
 */
package com.solrorel.me.bean;

import java.io.Serializable;

/**
 * A tag or challenge a video can be published under; handed between screens as an intent extra.
 */
public class TagBean implements Serializable {
    private String tagId;
    private String tag_icon;
    private String tagName;
    private String person_count;
    private String shootType;
    private String tag_description;
    /**
     * The constructor doesn't take these three and they have no setters, so they stay null on an
     * instance built with new.
     */
    private String create_uname;
    private String create_uicon;
    private String diamond_pool;
    /**
     * Starts at 0; setPosition can change it after construction.
     */
    private int position;

    public TagBean(String tagId, String tag_icon, String tagName, String person_count, String shootType,
            String tag_description) {
        this.tagId = tagId;
        this.tag_icon = tag_icon;
        this.tagName = tagName;
        this.person_count = person_count;
        this.shootType = shootType;
        this.tag_description = tag_description;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTag_icon() {
        return tag_icon;
    }

    public String getTagName() {
        return tagName;
    }

    public String getPerson_count() {
        return person_count;
    }

    public String getShootType() {
        return shootType;
    }

    public String getTag_description() {
        return tag_description;
    }

    public String getCreate_uname() {
        return create_uname;
    }

    public String getCreate_uicon() {
        return create_uicon;
    }

    public String getDiamond_pool() {
        return diamond_pool;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
