/*
 * Groups local media into a named bucket with a list and a count; the bucket's thumbnail is the
 * first media entry's, or null when the list is null or empty.
 */
package com.solrorel.me.bean;

import java.util.List;

public class MediaBucketBean {

    public String bucketName;
    public List<LocalMediaBean> mediaList;
    /**
     * Public and set separately from mediaList, so it need not equal the list's size.
     */
    public int count = 0;

    public MediaBucketBean() {
    }

    public String getName() {
        return bucketName;
    }

    public List<LocalMediaBean> getMediaList() {
        return mediaList;
    }

    public int getCount() {
        return count;
    }

    public String getThumbForUIL() {
        if (mediaList != null && mediaList.size() != 0) {
            LocalMediaBean bean = mediaList.get(0);
            return bean.getThumbForUIL();
        }
        return null;
    }
}
