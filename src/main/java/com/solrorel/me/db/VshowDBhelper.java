/*
 * Builds and upgrades the SQLite schema. A new database gets the music and shoot-music tables, and
 * an upgrade from below version 2 adds the shoot-music table. After any version increase,
 * updateListener is notified if one is set.
 */
package com.solrorel.me.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VshowDBhelper extends SQLiteOpenHelper {

    public static final String musicTableName = MusicTable.tableName;
    private OnDatabaseUpdateListener updateListener;

    public VshowDBhelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table " + musicTableName + MusicTable.createSql);
        //创建录屏音乐表
        db.execSQL("create table " + ShootMusicTable.tableName + ShootMusicTable.createSql);
        System.out.println("创建表成功");
    }

    /**
     * e.g. a vhsow file at version 1 opened at version 2 gets the shoot-music table, and its music
     * table is left as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //修改数据库结构之后
        if (2 > oldVersion) {
            //创建录屏音乐表
            db.execSQL("create table " + ShootMusicTable.tableName + ShootMusicTable.createSql);
        }
        //修改了数据库的数据,升级了数据库版本就在此更新数据
        if (newVersion > oldVersion && updateListener != null) {
            // Runs within the helper's upgrade, before getReadableDatabase or getWritableDatabase
            // returns.
            updateListener.onDataUpdate();
        }
    }

    public interface OnDatabaseUpdateListener {
        void onDataUpdate();
    }
}
