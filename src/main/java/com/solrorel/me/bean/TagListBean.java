package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing the tags or challenges to choose from.
 */
public class TagListBean extends BaseBean {
    /**
     * getTagList returns this list itself, not a copy.
     */
    private List<TagBean> tagList;

    public List<TagBean> getTagList() {
        return tagList;
    }
}
