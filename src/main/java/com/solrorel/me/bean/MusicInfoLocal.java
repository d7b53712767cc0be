/*
 * Holds one row of the local music table: id, name, size, type, download time, file path, source
 * address, a boolean state and a string duration. Only getters exist and no constructor sets the
 * fields, so the values must be filled from outside.
 */
package com.solrorel.me.bean;

/**
 * A downloaded piece of music as the local music table keeps it.
 */
public class MusicInfoLocal {
    private String mid;
    private String name;
    private long size;
    private int type;
    private long downtime;
    private String path;
    private String url;
    private boolean state;
    private String duration;

    public String getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public long getDowntime() {
        return downtime;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public boolean isState() {
        return state;
    }

    public String getDuration() {
        return duration;
    }
}
