/*
 * Keeps the signed-in user's profile and access token in memory behind a lazily created shared
 * instance. getInstance builds that instance on first use. reset() sets every field back to an
 * empty string, zero or false, and the constructor calls reset() so each new instance starts
 * cleared. All the other methods are plain getters and setters with no checks.
 */
package com.solrorel.me.bean;

/**
 * The logged-in user, one instance for the whole app. AppSettings and PreferencesManager fill it from
 * their stored user section and save it back; reset() empties it at logout, as the cleared section is.
 */
public class UserBean {
    /**
     * Created once and never replaced. reset() clears it in place, so references kept elsewhere
     * stay usable and see the cleared values.
     */
    private static UserBean instance;

    private String user_id;
    private String accessToken;
    private String user_name;
    private String user_icon;
    private String user_icon_origin;
    private String user_path;
    private String user_email;
    private String user_intro;
    /**
     * These four counts are strings, while likes_count and videos_count below are ints; keep the
     * type in mind when parsing or comparing them.
     */
    private String love_count;
    private String follow_count;
    private String fans_count;
    private String video_likes_count;
    private String vscode;
    private String time;
    /**
     * loginType and user_gender hold codes whose value after reset() is 0.
     */
    private int loginType;
    private int user_gender;
    private int likes_count;
    private int videos_count;
    private boolean showPay;

    /**
     * Public, so code can build separate instances besides the shared one; each of them starts
     * cleared.
     */
    public UserBean() {
        reset();
    }

    /**
     * synchronized so that two threads arriving here first at the same time cannot create two
     * instances.
     */
    public static synchronized UserBean getInstance() {
        if (instance == null) {
            instance = new UserBean();
        }
        return instance;
    }

    /**
     * Strings become empty rather than null, so callers can call equals or isEmpty on them
     * directly; for example, getUser_id() returns "" after logout. A field added to the class must
     * also be reset here, or its value survives a logout.
     */
    public void reset() {
        user_id = "";
        accessToken = "";
        user_name = "";
        user_icon = "";
        user_icon_origin = "";
        user_path = "";
        user_email = "";
        user_intro = "";
        love_count = "";
        follow_count = "";
        fans_count = "";
        video_likes_count = "";
        vscode = "";
        time = "";
        loginType = 0;
        user_gender = 0;
        likes_count = 0;
        videos_count = 0;
        showPay = false;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Setters store whatever they are given, null included, which would break the no-null state
     * that reset() sets up.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getUser_icon_origin() {
        return user_icon_origin;
    }

    public void setUser_icon_origin(String user_icon_origin) {
        this.user_icon_origin = user_icon_origin;
    }

    public String getUser_path() {
        return user_path;
    }

    public void setUser_path(String user_path) {
        this.user_path = user_path;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_intro() {
        return user_intro;
    }

    public void setUser_intro(String user_intro) {
        this.user_intro = user_intro;
    }

    public String getLove_count() {
        return love_count;
    }

    public void setLove_count(String love_count) {
        this.love_count = love_count;
    }

    public String getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(String follow_count) {
        this.follow_count = follow_count;
    }

    public String getFans_count() {
        return fans_count;
    }

    public void setFans_count(String fans_count) {
        this.fans_count = fans_count;
    }

    public String getVideo_likes_count() {
        return video_likes_count;
    }

    public void setVideo_likes_count(String video_likes_count) {
        this.video_likes_count = video_likes_count;
    }

    public String getVscode() {
        return vscode;
    }

    public void setVscode(String vscode) {
        this.vscode = vscode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getVideos_count() {
        return videos_count;
    }

    public void setVideos_count(int videos_count) {
        this.videos_count = videos_count;
    }

    public boolean isShowPay() {
        return showPay;
    }

    public void setShowPay(boolean showPay) {
        this.showPay = showPay;
    }
}
