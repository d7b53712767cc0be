/*
 * Names the columns of an effects table and holds createSql, a column list that starts at the
 * opening parenthesis. A caller must put "create table" and a table name in front of it, the way
 * VshowDBhelper builds the music tables. The _id column is an autoincrement key.
 */
package com.solrorel.me.db;

public class EffectsTable {

    public static String eidColumn = "eid";
    public static String nameColumn = "name";
    public static String typeColumn = "type";
    public static String pictureColumn = "picture";
    public static String sizeColumn = "size";
    public static String isNewColumn = "isnew";
    public static String vipColumn = "vip";
    public static String downtimeColumn = "downtime";
    public static String pathColumn = "path";

    public static final String createSql =

    "(_id integer primary key autoincrement," +

    eidColumn + " text(20)," +

    nameColumn + " text(100)," +

    typeColumn + " text(100)," +

    pictureColumn + " text(100)," +

    sizeColumn + " text(100)," +

    isNewColumn + " text(100)," +

    vipColumn + " boolean," +

    downtimeColumn + " boolean," +

    pathColumn + " text(100));";
}
