/*
 * Opens the vshow database at version 1 through VshowDBhelper when constructed, keeping a readable
 * handle; this file is separate from the vhsow file that MusicDBManager opens.
 */
package com.solrorel.me.db;

import android.database.sqlite.SQLiteDatabase;

import com.solrorel.me.MainApplication;

public class VshowDBManager {

    private SQLiteDatabase readableDb;
    private VshowDBhelper helper;
    private static VshowDBManager instance = null;
    private static String dbName = "vshow";
    private static int version = 1;

    private VshowDBManager() {
        helper = new VshowDBhelper(MainApplication.getAppContext(), dbName, null, version);
        readableDb = helper.getReadableDatabase();
    }
}
