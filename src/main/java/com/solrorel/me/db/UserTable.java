/*
 * Names the columns of a user table and holds createSql, a column list that starts at the opening
 * parenthesis, so a caller must put "create table" and a table name in front of it. The _id column
 * is an autoincrement key; city and intro are declared boolean and the rest are text.
 */
package com.solrorel.me.db;

public class UserTable {

    public static String uidColumn = "uid";
    public static String lussColumn = "luss";
    public static String socialLoginColumn = "socialLogin";
    public static String nameColumn = "name";
    public static String iconColumn = "icon";
    public static String pathColumn = "path";
    public static String genderColumn = "gender";
    public static String cityColumn = "city";
    public static String introColumn = "intro";
    public static String typeColumn = "type";
    public static String levelColumn = "level";
    public static String scoreColumn = "score";
    public static String loveCountColumn = "love_count";

    public static final String createSql = "(_id integer primary key autoincrement," +

    uidColumn + " text(20)," +

    lussColumn + " text(20)," +

    socialLoginColumn + " text(100)," +

    nameColumn + " text(100)," +

    iconColumn + " text(100)," +

    pathColumn + " text(100)," +

    genderColumn + " text(100)," +

    cityColumn + " boolean," +

    introColumn + " boolean," +

    typeColumn + " text(100)," +

    levelColumn + " text(100)," +

    scoreColumn + " text(100)," +

    loveCountColumn + " text(100));";
}
