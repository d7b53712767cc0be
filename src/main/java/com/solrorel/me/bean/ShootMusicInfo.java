package com.solrorel.me.bean;

import com.solrorel.me.tools.ExternalStorageTool;

/**
 * A piece of the shoot music list as the shoot music table keeps it, every column a string. The
 * two download flags are "1" once the cover and the music file are on the device. Two entries are
 * equal when their ids are.
 */
public class ShootMusicInfo {
    private String m_id;
    private String m_name;
    private String m_cover_path;
    private String m_cover_url;
    private String m_path;
    private String m_url;
    private String m_size;
    private String m_index;
    private String m_cover_download;
    private String m_music_download;

    /**
     * The constructor takes ten strings in one order. Swapping two still compiles, so keep call
     * sites in this order.
     */
    public ShootMusicInfo(String m_id, String m_name, String m_cover_path, String m_cover_url, String m_path,
            String m_url, String m_size, String m_index, String m_cover_download, String m_music_download) {
        this.m_id = m_id;
        this.m_name = m_name;
        this.m_cover_path = m_cover_path;
        this.m_cover_url = m_cover_url;
        this.m_path = m_path;
        this.m_url = m_url;
        this.m_size = m_size;
        this.m_index = m_index;
        this.m_cover_download = m_cover_download;
        this.m_music_download = m_music_download;
    }

    public String getM_id() {
        return m_id;
    }

    public String getM_name() {
        return m_name;
    }

    public String getM_cover_path() {
        return m_cover_path;
    }

    public String getM_cover_url() {
        return m_cover_url;
    }

    public String getM_path() {
        return m_path;
    }

    public String getM_url() {
        return m_url;
    }

    public String getM_size() {
        return m_size;
    }

    public String getM_index() {
        return m_index;
    }

    public String getM_cover_download() {
        return m_cover_download;
    }

    public String getM_music_download() {
        return m_music_download;
    }

    /**
     * An entry of the server's shoot music list, not downloaded yet. Its cover and music file go to the shoot music
     * folders under its id, where ShootMusicDownloader writes them.
     */
    public static ShootMusicInfo createMusicInfoByMoreMusic(MoreMusicBean.MoreMusic music) {
        // identifier becomes m_id and also names both files.
        String id = music.getIdentifier();
        // With identifier "42", the cover goes to ShootMusicCoverPath + "42" and the file to
        // ShootMusicFilePath + "42". Both download flags start at "0".
        return new ShootMusicInfo(id, music.getFilename(), ExternalStorageTool.ShootMusicCoverPath + id, music.getImg_url(),
                ExternalStorageTool.ShootMusicFilePath + id, music.getSource_url(), String.valueOf(music.getSize()),
                music.getIndex(), "0", "0");
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so an entry whose paths or download flags changed still matches its
        // older copy. A null id makes this false for every argument.
        return o instanceof ShootMusicInfo && m_id != null && m_id.equals(((ShootMusicInfo) o).m_id);
    }

    @Override
    public int hashCode() {
        // This hashes the id alone, in step with equals, and a null id hashes to 0.
        return m_id != null ? m_id.hashCode() : 0;
    }
}
