/*
 * Names the columns of the music table and its column list; VshowDBhelper.onCreate puts "create
 * table music" in front of createSql. Every data column, including size, downtime and isDownload,
 * is declared as text.
 */
package com.solrorel.me.db;

public class MusicTable {

    public static String tableName = "music";
    public static String midColumn = "mid";
    public static String nameColumn = "name";
    public static String typeColumn = "type";
    public static String sizeColumn = "size";
    public static String downtimeColumn = "downtime";
    public static String pathColumn = "path";
    public static String urlColumn = "url";
    public static String isDownloadColumn = "isDownload";

    public static final String createSql =

    "(_id integer primary key autoincrement," +

    midColumn + " text(20)," +

    nameColumn + " text(100)," +

    typeColumn + " text(100)," +

    sizeColumn + " text(100)," +

    downtimeColumn + " text(100)," +

    pathColumn + " text(100)," +

    urlColumn + " text(100)," +

    isDownloadColumn + " text(100));";
}
