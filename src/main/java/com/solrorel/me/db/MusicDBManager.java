/*
 * Lazily creates a shared instance that opens the vhsow database at version 2 through
 * VshowDBhelper, keeping a readable and a writable handle. Its methods insert, list in m_index
 * order, count, delete or update by m_id, and clear rows of the shoot-music table. A new file gets
 * that table from onCreate, and a version 1 file gets it from onUpgrade.
 */
package com.solrorel.me.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrorel.me.MainApplication;
import com.solrorel.me.bean.ShootMusicInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicDBManager {

    private SQLiteDatabase readableDb;
    private SQLiteDatabase writableDb;
    private VshowDBhelper helper;
    private static String dbName = "vhsow";
    private static MusicDBManager instance = null;
    private int version = 2;

    /**
     * Opening here runs the helper's onCreate or onUpgrade when needed, so the first getInstance
     * call does disk work.
     */
    private MusicDBManager() {

        helper = new VshowDBhelper(MainApplication.getAppContext(), dbName, null,
                version);
        readableDb = helper.getReadableDatabase();
        writableDb = helper.getWritableDatabase();

    }

    public static MusicDBManager getInstance() {

        if (null == instance) {

            instance = new MusicDBManager();
        }

        return instance;
    }

    /**
     * Reopens through the helper only when the cached handle is null; insertShootMusic and
     * getAllShootMusic go through this, while the by-mid methods use the fields directly.
     */
    public SQLiteDatabase getReadableDb() {

        if (null == readableDb) {

            readableDb = helper.getReadableDatabase();
        }

        return readableDb;
    }

    public long insertShootMusic(ShootMusicInfo info) {

        ContentValues values = new ContentValues();
        values.put(ShootMusicTable.mIdColumn, info.getM_id());
        values.put(ShootMusicTable.mNameColumn, info.getM_name());
        values.put(ShootMusicTable.mCoverPathColumn, info.getM_cover_path());
        values.put(ShootMusicTable.mCoverUrlColumn, info.getM_cover_url());
        values.put(ShootMusicTable.mPathColumn, info.getM_path());
        values.put(ShootMusicTable.mUrlColumn, info.getM_url());
        values.put(ShootMusicTable.mSizeColumn, info.getM_size());
        // m_index arrives as a string and is stored as an int, so the ascending sort in
        // getAllShootMusic is numeric, e.g. 10 after 9; a null or non-numeric index throws
        // NumberFormatException.
        values.put(ShootMusicTable.mIndexColumn, Integer.parseInt(info.getM_index()));
        values.put(ShootMusicTable.mCoverDownloadColumn, info.getM_cover_download());
        values.put(ShootMusicTable.mMusicDownloadColumn, info.getM_music_download());
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return getReadableDb().insert(ShootMusicTable.tableName, null, values);
    }

    public List<ShootMusicInfo> getAllShootMusic() {

        Cursor cursor = getReadableDb().query(ShootMusicTable.tableName, null, null, null, null, null, ShootMusicTable.mIndexColumn + " asc");
        List<ShootMusicInfo> list = new ArrayList<ShootMusicInfo>();

        // A null or empty cursor yields an empty list, never null.
        if (null != cursor && 0 < cursor.getCount()) {

            while (cursor.moveToNext()) {

                String m_id = cursor.getString(cursor.getColumnIndex(ShootMusicTable.mIdColumn));
                String m_name = cursor.getString(cursor.getColumnIndex(ShootMusicTable.mNameColumn));
                String m_cover_path = cursor.getString(cursor.getColumnIndex(ShootMusicTable.mCoverPathColumn));
                String m_cover_url = cursor.getString(cursor.getColumnIndex(ShootMusicTable.mCoverUrlColumn));
                String m_path = cursor.getString(cursor.getColumnIndex(ShootMusicTable.mPathColumn));
                String m_url = cursor.getString(cursor.getColumnIndex(ShootMusicTable.mUrlColumn));
                String m_size = cursor.getString(cursor.getColumnIndex(ShootMusicTable.mSizeColumn));
                // The int column is read back as a string so it can be passed to the
                // ShootMusicInfo constructor with the other string fields.
                String m_index= cursor.getString(cursor.getColumnIndex(ShootMusicTable.mIndexColumn));
                String m_cover_download = cursor.getString(cursor.getColumnIndex(ShootMusicTable.mCoverDownloadColumn));
                String m_music_download= cursor.getString(cursor.getColumnIndex(ShootMusicTable.mMusicDownloadColumn));
                ShootMusicInfo shootMusicInfo = new ShootMusicInfo(m_id, m_name, m_cover_path, m_cover_url, m_path, m_url, m_size,m_index, m_cover_download, m_music_download);
                list.add(shootMusicInfo);
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return list;
    }

    public int countByMid(String mid) {

        // Counts rows whose m_id equals mid; zero means the id is not stored.
        Cursor cursor = readableDb.query(ShootMusicTable.tableName, new String[]{"m_id"}, "m_id=?", new String[]{mid}, null, null, null);
        return cursor.getCount();
    }

    public int deleteByMid(String mid) {

        // Returns the number of rows removed.
        return writableDb.delete(ShootMusicTable.tableName, "m_id=?", new String[]{mid});
    }

    public int updateByMid(String mid, ContentValues values) {

        writableDb.update(ShootMusicTable.tableName, values, "m_id=?", new String[]{mid});
        // The row count from update is discarded, so callers always receive 0.
        return 0;
    }

    public void deleteAll() {
        // Removes every row but keeps the table itself.
        String sql = "DELETE FROM " + ShootMusicTable.tableName;
        writableDb.execSQL(sql);
    }
}
