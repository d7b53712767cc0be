package com.solrorel.me.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The music chosen for a video, with the part of it to use; handed between screens as an intent
 * extra and kept in the upload task.
 */
public class MusicBean implements Serializable {
    private int musicType;
    private String musicId;
    private String musicName;
    private String musicPath;
    /**
     * endTime 0 means no cut, so check it before working out a length; 0 - 10000 would give
     * -10000.
     */
    private int startTime;
    private int endTime;
    /**
     * Every field must stay Serializable, the MVVideoBean list included, since this bean travels
     * as an intent extra.
     */
    private List<MVVideoBean> sampleVideo;

    /**
     * Times are in ms, so a 15 s cut starting at 10 s is startTime 10000 and endTime 25000. There
     * are no setters, so a new cut needs a new MusicBean.
     */
    public MusicBean(int musicType, String musicId, String musicName, String musicPath, int startTime,
            int endTime, List<MVVideoBean> sampleVideo) {
        this.musicType = musicType;
        this.musicId = musicId;
        this.musicName = musicName;
        this.musicPath = musicPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sampleVideo = sampleVideo;
    }

    /**
     * A local track, cut to startTime..endTime (ms).
     */
    public MusicBean(String musicName, String musicPath, int startTime, int endTime) {
        // Type 0, with a null id and a null sample list, is how a local track is built here.
        this(0, null, musicName, musicPath, startTime, endTime, null);
    }

    /**
     * The whole piece of music; endTime 0 means no cut.
     */
    public MusicBean(int musicType, String musicId, String musicName, String musicPath) {
        // This passes a null sample list on to the constructor below, which sets 0..0, the whole
        // piece.
        this(musicType, musicId, musicName, musicPath, null);
    }

    public MusicBean(int musicType, String musicId, String musicName, String musicPath, List<MVVideoBean> sampleVideo) {
        this(musicType, musicId, musicName, musicPath, 0, 0, sampleVideo);
    }

    public int getMusicType() {
        return musicType;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
