package com.solrorel.me.download;

/**
 * A downloaded file: its id, name, type, size in bytes, source URL and local path.
 */
public class DownloadInfo {
    /**
     * There are no setters, so values come in only by filling the fields directly.
     */
    private String id;
    private String name;
    private int type;
    /**
     * A long, so sizes over 2 GB fit.
     */
    private long size;
    private String url;
    private String path;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
