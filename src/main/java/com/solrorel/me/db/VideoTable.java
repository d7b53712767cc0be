/*
 * Names the columns of a video table and holds createSql, a column list beginning at the opening
 * parenthesis, so a caller must put "create table" and a table name in front of it. It declares
 * seventeen data columns after the _id autoincrement key; localPic and sourcePic are boolean and
 * every other one is text.
 */
package com.solrorel.me.db;

public class VideoTable {

    public static String uidColumn = "uid";
    public static String vidColumn = "vid";
    public static String createTimeColumn = "createTime";
    public static String uploadTimeColumn = "uploadTime";
    public static String durationColumn = "duration";
    public static String typeColumn = "type";
    public static String localPicColumn = "localPic";
    public static String sourcePicColumn = "sourcePic";
    public static String localPathColumn = "localPath";
    public static String sourceUrlColumn = "sourceUrl";
    public static String titleColumn = "title";
    public static String nameColumn = "name";
    public static String sizeColumn = "size";
    public static String identifierColumn = "identifier";
    public static String mvNameColumn = "mvName";
    public static String misNameColumn = "misName";
    public static String filterNameColumn = "filterName";

    /**
     * Times, durations and sizes are text columns, so SQL ordering on them compares strings, e.g.
     * "9" sorts after "10".
     */
    public static final String createSql =

    "(_id integer primary key autoincrement," +

    uidColumn + " text(20)," +

    vidColumn + " text(20)," +

    createTimeColumn + " text(100)," +

    uploadTimeColumn + " text(100)," +

    durationColumn + " text(100)," +

    typeColumn + " text(100)," +

    localPicColumn + " boolean," +

    sourcePicColumn + " boolean," +

    localPathColumn + " text(100)," +

    sourceUrlColumn + " text(100)," +

    titleColumn + " text(100)," +

    nameColumn + " text(100)," +

    sizeColumn + " text(100)," +

    identifierColumn + " text(100)," +

    mvNameColumn + " text(100)," +

    misNameColumn + " text(100)," +

    filterNameColumn + " text(100));";
}
