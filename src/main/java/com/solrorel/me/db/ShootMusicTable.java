/*
 * Names the shoot-music table and its columns. VshowDBhelper creates the table in onCreate for new
 * databases and in onUpgrade from version 1, and MusicDBManager reads and writes it through these
 * names.
 */
package com.solrorel.me.db;

public class ShootMusicTable {
    public static String tableName = "shootmusic";
    public static String mIdColumn = "m_id";
    public static String mNameColumn = "m_name";
    public static String mCoverPathColumn = "m_cover_path";
    public static String mCoverUrlColumn = "m_cover_url";
    public static String mPathColumn = "m_path";
    public static String mUrlColumn = "m_url";
    public static String mSizeColumn = "m_size";
    public static String mIndexColumn = "m_index";
    public static String mMusicDownloadColumn = "m_music_download";
    public static String mCoverDownloadColumn = "m_cover_download";

    /**
     * m_index is the only int column, so the ascending order MusicDBManager requests sorts
     * numerically; the rest are text.
     */
    public static final String createSql =
            "(_id integer primary key autoincrement," +
                    mIdColumn + " text(100)," +
                    mNameColumn + " text(100)," +
                    mCoverPathColumn + " text(100)," +
                    mCoverUrlColumn + " text(100)," +
                    mPathColumn + " text(100)," +
                    mUrlColumn + " text(100)," +
                    mSizeColumn + " text(100),"
                    + mIndexColumn + " int,"
                    + mMusicDownloadColumn + " text(100)," +
                    mCoverDownloadColumn + " text(100))";
}
