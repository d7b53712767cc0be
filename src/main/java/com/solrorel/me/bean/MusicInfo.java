/*
 * Describes one music track and builds it from one of three sources: a download record, a
 * more-music entry or a locally stored record. Only the local-record factory sets isDownload to
 * true, and only the more-music factory derives the file path itself. Equality matches on either
 * id or name, which is why the hash code is constant.
 */
package com.solrorel.me.bean;

import com.solrorel.me.download.DownloadInfo;
import com.solrorel.me.tools.ExternalStorageTool;

public class MusicInfo {

    private String mid;
    private String name;
    private long size;
    private int type;
    private long downtime;
    private String path;
    private String url;
    private boolean state;
    private boolean isDownload;// 是否直接来自下载那里
    private String duration;// 音乐的时间长度

    /**
     * Copies id, size, url, name, type and path from the download record; state, isDownload,
     * downtime and duration keep their defaults (false, false, 0, null).
     */
    public static MusicInfo create(DownloadInfo downloadInfo) {

        MusicInfo info = new MusicInfo();
        info.setMid(downloadInfo.getId());
        info.setSize(downloadInfo.getSize());
        info.setUrl(downloadInfo.getUrl());
        info.setName(downloadInfo.getName());
        info.setType(downloadInfo.getType());
        info.setPath(downloadInfo.getPath());
        return info;
    }

    /**
     * The path is the more-music directory plus the identifier plus ".mp3", e.g. identifier abc
     * gives MoreMusicFilePath + "abc.mp3"; state and isDownload start false and duration is empty.
     */
    public static MusicInfo createMusicInfoByMoreMusic(MoreMusicBean.MoreMusic moreMusic, int type, long downtime) {
        MusicInfo info = new MusicInfo(moreMusic.getIdentifier(), moreMusic.getFilename(), moreMusic.getSize(),
                type, downtime, ExternalStorageTool.MoreMusicFilePath + moreMusic.getIdentifier() + ".mp3",
                moreMusic.getSource_url(), false, false, "");
        return info;
    }


    /**
     * Copies every field of the local record and forces isDownload to true.
     */
    public static MusicInfo createMusicInfoByMusicInfoLocal(MusicInfoLocal local) {
        MusicInfo info = new MusicInfo(local.getMid(), local.getName(),
                local.getSize(), local.getType(), local.getDowntime(), local.getPath(),
                local.getUrl(), local.isState(), true, local.getDuration());
        return info;
    }



    public MusicInfo() {

    }

    /**
     * Takes the fields in declaration order, and the factory methods above call it positionally,
     * so a reordering here must be matched there.
     */
    public MusicInfo(String mid, String name, long size, int type, long downtime, String path, String url,
                     boolean state, boolean isDownload, String duration) {
        this.mid = mid;
        this.name = name;
        this.size = size;
        this.type = type;
        this.downtime = downtime;
        this.path = path;
        this.url = url;
        this.state = state;
        this.isDownload = isDownload;
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDowntime() {
        return downtime;
    }

    public void setDowntime(long downtime) {
        this.downtime = downtime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    @Override
    public boolean equals(Object o) {
        // A non-MusicInfo argument fails the cast with ClassCastException, and a null argument or
        // a null mid here raises NullPointerException; names are compared only when the mids
        // differ.
        MusicInfo musicInfo = (MusicInfo) o;
        return this.mid.equals(musicInfo.getMid()) || this.name.equals(musicInfo.getName());
    }

    @Override
    public int hashCode() {

        // Entries can be equal by mid or by name alone, so every entry shares one hash code to
        // keep equal entries in the same bucket of hash sets and maps.
        return 0;
    }

    @Override
    public String toString() {
        return "MusicInfo [mid=" + mid + ", name=" + name + ", size=" + size + ", type=" + type + ", downtime="
                + downtime + ", path=" + path + ", url=" + url + ", state=" + state + ", isDownload=" + isDownload
                + ", duration=" + duration + "]";
    }
}
