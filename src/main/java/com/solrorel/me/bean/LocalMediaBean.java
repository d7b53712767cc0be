/*
 * Describes one image or video on the device, with id, display name, path, thumbnail path, size,
 * duration and modified date. The two shorter constructors fix the media type: the seven-argument
 * one makes a video and the six-argument one makes an image. getThumbForUIL picks the file path to
 * show, and MediaComparator orders beans by dateModified.
 */
package com.solrorel.me.bean;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class LocalMediaBean implements Serializable {

    /**
     * Type codes stored in mediaType; setType accepts any int, not only these two.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private String id;
    private int mediaType;
    private String displayName;
    private String path;
    private long size;
    private long duration;
    private String thumbPath;
    private long dateModified;

    public long getDateModified() {
        return dateModified;
    }

    /**
     * Watch the argument order: thumbPath comes before size, and duration comes before
     * dateModified.
     */
    public LocalMediaBean(int mediaType,
            String id,
            String displayName, String path, String thumbPath,
            long size, long duration, long dateModified) {

        this.mediaType = mediaType;
        this.id = id;
        this.displayName = displayName;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.thumbPath = thumbPath;
        this.dateModified = dateModified;

    }

    public LocalMediaBean(String id,
            String displayName, String path, String thumbPath,
            long size, long duration, long dateModified) {

        this(MEDIA_TYPE_VIDEO, id, displayName, path, thumbPath, size, duration, dateModified);

    }

    public LocalMediaBean(String id,
            String displayName, String path, String thumbPath,
            long size, long dateModified) {
        // Images get a duration of 0.
        this(MEDIA_TYPE_IMAGE, id, displayName, path, thumbPath, size, 0, dateModified);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.mediaType = type;
    }

    public int getType() {
        return mediaType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Returns thumbPath only when it is set and a file exists there. Otherwise it returns the
     * media path for either known type, and null for any other type code. Example: a video whose
     * thumbnail file was deleted yields its own path. The file system is checked on every call.
     */
    public String getThumbForUIL() {
        if (thumbPath != null && (new File(this.thumbPath)).exists()) {
            return this.thumbPath;
        } else if (mediaType == MEDIA_TYPE_IMAGE || mediaType == MEDIA_TYPE_VIDEO) {
            return this.path;
        } else
            return null;
    }

    public void setThumb(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public static class MediaComparator implements Comparator {

        // Newest first
        @Override
        public int compare(Object o1, Object o2) {
            LocalMediaBean r1 = (LocalMediaBean) o1;
            LocalMediaBean r2 = (LocalMediaBean) o2;
            // Subtracts r1 from r2, so a larger dateModified sorts first. Example: r1=200 and
            // r2=100 give -100, placing r1 ahead of r2. The long difference is cast to int, and an
            // argument that is not a LocalMediaBean throws ClassCastException.
            return (int) (r2.dateModified - r1.dateModified);
        }
    }
}
