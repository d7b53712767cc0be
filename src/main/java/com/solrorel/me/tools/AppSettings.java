/*
 * Keeps app-wide settings and the signed-in user's profile as section and key values, using the
 * getters and setters inherited from BasePreferencesManager. Callers reach it through one shared
 * instance. Every getter passes its own default: an empty string, 0, false, true, -1 or null,
 * depending on the key. saveUser writes a UserBean's fields, getUser loads them back into the
 * shared UserBean, and clearUser blanks them, zeroes that user's counters, deletes the file at the
 * user's path and resets the in-memory bean. Per-user counters and id lists build their keys by
 * putting the user id in front of a fixed suffix.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.text.TextUtils;

import com.solrorel.me.MainApplication;
import com.solrorel.me.bean.UserBean;

import java.io.File;

/**
 * 描述：全局保存信息
 */
public class AppSettings extends BasePreferencesManager {

    /**
     * Created eagerly when the class loads, with MainApplication.getInstance() passed as the
     * context.
     */
    private static AppSettings instance = new AppSettings(MainApplication.getInstance());
    /**
     * Section names that group related keys. The same key string under two sections names two
     * separate values, so a getter and its setter must pass the same section.
     */
    private final String configSection="configure";
    private final String pushSection="push";
    private final String gcmSection="GCM";
    private final String gcmExitSection="GCMEXIT";
    private final String guideSection="guide";
    private final String myvideoGuideSection="myvideo_guide";
    private final String loginInfoSection="logininfo";
    private final String userSection="user";
    private final String deviceInfoSection="deviceinfo";
    private final String cacheInfoSection="cacheinfo";
    private final String miuiSection="ismiui";

    private AppSettings(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two concurrent first calls cannot each build an instance. The null
     * branch runs only if the eagerly created field is null.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(MainApplication.getInstance());
        }
        return instance;
    }

    public void setMiui(boolean flag) {
        // Stored under section "ismiui" with key "isMu". isMiui reads the same pair and defaults
        // to false.
        setBoolean(miuiSection, "isMu", flag);
    }

    public boolean isMiui() {
        return getBoolean(miuiSection, "isMu", false);
    }

    public String getGcmToken(){
        // Defaults to the empty string, which is also the value clearPushState writes.
        return getString(gcmSection,"token","");
    }

    public boolean isPush() {
        return getBoolean(pushSection, "isPush", false);
    }

    public void setPush(boolean flag) {
        setBoolean(pushSection, "isPush", flag);
    }

    /**
     * Turns push off by blanking the GCM token and setting the push flag to false.
     */
    public void clearPushState() {
        setString(gcmSection,"token", "");
        setBoolean(pushSection, "isPush", false);
    }

    public long getLastUpdateTime() {
        // Defaults to 0 when no update time has been stored.
        return getLong(configSection, "lastUpdateTime", 0);
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        setLong(configSection, "lastUpdateTime", lastUpdateTime);
    }

    public void setLanguageSet(boolean flag) {
        setBoolean(userSection, "issetlanguage", flag);
    }

    public boolean isLanguageSet() {
        return getBoolean(userSection, "issetlanguage", false);
    }

    public void setFirstVisit(boolean flag) {
        setBoolean(userSection, "firstvisit", flag);
    }

    public boolean isFirstVisit() {
        // Defaults to true, so a fresh install counts as a first visit until setFirstVisit(false)
        // is called.
        return getBoolean(userSection, "firstvisit", true);
    }


    public void setFirstVisitFree(boolean flag) {
        setBoolean(userSection, "first_visit_free", flag);
    }

    public boolean isFirstVisitFree() {
        // Also defaults to true until it is set to false.
        return getBoolean(userSection, "first_visit_free", true);
    }




    public int getPrivateLetterCount(String uid) {
        // Per-user counter: the key is the uid followed directly by a suffix with no separator.
        // For example, uid "42" reads key "42private_letter" in the user section. Defaults to 0.
        return getInt(userSection, uid + "private_letter", 0);
    }

    public void setPrivateLetterCount(String uid, int count) {
        setInt(userSection, uid + "private_letter", count);
    }

    public int getAtMessageCount(String uid) {
        // Same uid-prefixed scheme, with the suffix "at_message".
        return getInt(userSection, uid + "at_message", 0);
    }

    public void setAtMessageCount(String uid, int count) {
        setInt(userSection, uid + "at_message", count);
    }

    public int getGiftCount(String uid) {
        // Same scheme, with the suffix "gift".
        return getInt(userSection, uid + "gift", 0);
    }

    public void setGiftCount(String uid, int count) {
        setInt(userSection, uid + "gift", count);
    }

    public int getNoticeCount(String uid) {
        // The suffix is "notic". setNoticeCount must use the same spelling, or reads will not see
        // writes.
        return getInt(userSection, uid + "notic", 0);
    }

    public void setNoticeCount(String uid, int count) {
        setInt(userSection, uid + "notic", count);
    }

    public int getCommentCount(String uid) {
        // Same scheme, with the suffix "comment".
        return getInt(userSection, uid + "comment", 0);
    }

    public void setCommentCount(String uid, int count) {
        setInt(userSection, uid + "comment", count);
    }


    public int getRewardCount(String uid) {
        // Same scheme, with the suffix "reward".
        return getInt(userSection, uid + "reward", 0);
    }

    public void setRewardCount(String uid, int count) {
        setInt(userSection, uid + "reward", count);
    }

    //缓存文件信息
    public void setCacheInfo(String key, String value, String info) {
        // The stored key is key and value joined together. For example, key "img" and value "01"
        // store info under "img01" in the cacheinfo section.
        setString(cacheInfoSection, key + value, info);
    }

    public void setVsuss(String vsuss) {
        setString(userSection, "vsuss", vsuss);
    }

    public String getVsuss() {
        // Defaults to the empty string. getPathVsuss follows the same rule under its own key.
        return getString(userSection, "vsuss", "");
    }



    public void setPathVsuss(String pathVsuss) {
        setString(userSection, "pathvsuss", pathVsuss);
    }

    public String getPathVsuss() {
        return getString(userSection, "pathvsuss", "");
    }

    public void setLanguage(String language) {
        setString(userSection, "lang", language);
    }

    public String getLanguage() {
        // Returns the empty string when no language has been chosen. isLanguageSet is tracked
        // separately under "issetlanguage".
        return getString(userSection, "lang", "");
    }

    public void setReceiveMsg(boolean isReceive) {
        setBoolean(configSection, "receivemsg", isReceive);
    }

    public boolean isReceiveMsg() {
        // Message receiving, barrage display and Wi-Fi autoplay all default to true when unset.
        return getBoolean(configSection, "receivemsg", true);
    }

    public void setAutoPlayWifi(boolean isAuto) {
        setBoolean(configSection, "autoPlayWifi", isAuto);
    }

    public boolean isShowBarrage() {
        // The key is spelled "isShowBarrag", and setShowBarrage writes that same key.
        return getBoolean(configSection, "isShowBarrag", true);
    }

    public void setShowBarrage(boolean isShow) {
        setBoolean(configSection, "isShowBarrag", isShow);
    }

    public boolean isAutoPlayWifi() {
        return getBoolean(configSection, "autoPlayWifi", true);
    }

    /**
     * Copies every field out of the bean first, then writes each one under its own key in the user
     * section. Ints and the show-pay flag use the typed setters.
     */
    public void saveUser(UserBean userBean) {
        String accessToken = userBean.getAccessToken();
        String user_id = userBean.getUser_id();
        String user_name = userBean.getUser_name();
        int loginType = userBean.getLoginType();
        String user_icon = userBean.getUser_icon();
        String user_icon_origin = userBean.getUser_icon_origin();
        String user_path = userBean.getUser_path();
        String user_email = userBean.getUser_email();
        int user_gender = userBean.getUser_gender();
        String user_intro = userBean.getUser_intro();
        String love_count = userBean.getLove_count();
        String follow_count = userBean.getFollow_count();
        String fans_count = userBean.getFans_count();
        String video_likes_count = userBean.getVideo_likes_count();
        String vscode = userBean.getVscode();
        String time = userBean.getTime();
        int videos_count = userBean.getVideos_count();
        int likes_count = userBean.getLikes_count();
        // user_id is rewritten only when it differs from the stored id. It must be non-null,
        // because equals is called on it.
        if (!user_id.equals(getString(userSection, "user_id", ""))) {
            setString(userSection, "user_id", user_id);
        }
        setString(userSection, "accessToken", accessToken);
        setString(userSection, "user_name", user_name);
        setInt(userSection, "loginType", loginType);
        setString(userSection, "user_icon", user_icon);
        setString(userSection, "user_icon_origin", user_icon_origin);
        setString(userSection, "user_path", user_path);
        setString(userSection, "user_email", user_email);
        setInt(userSection, "user_gender", user_gender);
        setString(userSection, "user_intro", user_intro);
        setString(userSection, "love_count", love_count);
        setString(userSection, "follow_count", follow_count);
        setString(userSection, "fans_count", fans_count);
        // Stored under "vidoe_like_count". getUser reads the same string, so the two must change
        // together.
        setString(userSection, "vidoe_like_count", video_likes_count);
        setString(userSection, "vscode", vscode);
        setString(userSection, "time", time);
        setInt(userSection, "likes_count", likes_count);
        setInt(userSection, "video_count", videos_count);
        setBoolean(userSection, "is_show_other_pay", userBean.isShowPay());
    }

    /**
     * Fills and returns the shared UserBean.getInstance() object rather than a new one, so any
     * holder of that bean sees the loaded values. Absent strings load as "" and absent ints as 0.
     */
    public UserBean getUser() {
        UserBean userBean = UserBean.getInstance();
        userBean.setUser_id(getString(userSection, "user_id", ""));
        userBean.setAccessToken(getString(userSection, "accessToken", ""));
        userBean.setUser_name(getString(userSection, "user_name", ""));
        userBean.setLoginType(getInt(userSection, "loginType", 0));
        userBean.setUser_icon(getString(userSection, "user_icon", ""));
        userBean.setUser_icon_origin(getString(userSection, "user_icon_origin", ""));
        userBean.setUser_path(getString(userSection, "user_path", ""));
        userBean.setUser_email(getString(userSection, "user_email", ""));
        userBean.setUser_gender(getInt(userSection, "user_gender", 0));
        userBean.setUser_intro(getString(userSection, "user_intro", ""));
        userBean.setLove_count(getString(userSection, "love_count", ""));
        userBean.setFollow_count(getString(userSection, "follow_count", ""));
        userBean.setFans_count(getString(userSection, "fans_count", ""));
        userBean.setVideo_likes_count(getString(userSection, "vidoe_like_count", ""));
        userBean.setVscode(getString(userSection, "vscode", ""));
        userBean.setTime(getString(userSection, "time", ""));
        userBean.setLikes_count(getInt(userSection, "likes_count", 0));
        userBean.setVideos_count(getInt(userSection, "video_count", 0));
        userBean.setShowPay(getBoolean(userSection, "is_show_other_pay", false));
        return userBean;
    }

    /**
     * Blanks the stored profile first. It then reads the old user's id and path from the in-memory
     * UserBean, which still holds them. reset() runs only after both have been read.
     */
    public void clearUser() {
        setString(userSection, "user_id", "");
        setString(userSection, "accessToken", "");
        setString(userSection, "user_name", "");
        setInt(userSection, "loginType", 0);
        setString(userSection, "user_icon", "");
        setString(userSection, "user_icon_origin", "");
        setString(userSection, "user_path", "");
        setString(userSection, "user_email", "");
        setInt(userSection, "user_gender", 0);
        setString(userSection, "user_intro", "");
        setString(userSection, "love_count", "");
        setString(userSection, "follow_count", "");
        setString(userSection, "fans_count", "");
        setString(userSection, "vscode", "");
        setString(userSection, "time", "");
        setInt(userSection, "likes_count", 0);
        setInt(userSection, "video_count", 0);
        setBoolean(userSection, "is_show_other_pay", false);

        //clear message count;
        UserBean userBean = UserBean.getInstance();
        // Taken from the bean, not from the stored value blanked above, so the counters zeroed are
        // the ones keyed by the departing user's id.
        String user_id = userBean.getUser_id();
        setNoticeCount(user_id, 0);
        setCommentCount(user_id, 0);
        setRewardCount(user_id, 0);
        setAtMessageCount(user_id, 0);
        setGiftCount(user_id, 0);
        setPrivateLetterCount(user_id, 0);
        // Records the departing user's id under "preUid".
        setPreUid(user_id);
        //delete cache file
        String user_path = userBean.getUser_path();
        // Deletion runs only when a path is known and a file exists there.
        if(!TextUtils.isEmpty(user_path)) {
            File file = new File(user_path);
            if (file.exists()) {
                file.delete();
            }
        }
        userBean.reset();
    }


    public void setPreUid(String preUid) {
        setString(userSection, "preUid", preUid);
    }


    public void setDeviceId(String deviceId) {
        setString(deviceInfoSection, "deviceId", deviceId);
    }

    public String getDeviceId() {
        // Defaults to the empty string, which ensureDeviceId treats as "no id yet".
        return getString(deviceInfoSection, "deviceId", "");
    }

    public void ensureDeviceId() {
        // Generates an id through CommonTools only when none is stored, so later calls keep the
        // first id.
        if (TextUtils.isEmpty(getDeviceId()))
            setDeviceId(CommonTools.getDeviceUniqueId());
    }



    /**
     * Both overrides pass straight through to the base class and add no behavior.
     */
    @Override
    public void setBoolean(String section, String key, boolean value) {
        super.setBoolean(section, key, value);
    }

    @Override
    public boolean getBoolean(String section, String key, boolean defValue) {
        return super.getBoolean(section, key, defValue);
    }

    public void putLong(String section, String key, Long value){
        // Unboxes value before storing it, so passing a null Long throws NullPointerException.
        super.setLong(section,key,value.longValue());
    }

    public String getIds(String uid){
        // The per-user ids string is keyed as uid + "ids", for example "42ids", and defaults to
        // "".
        return getString(userSection,uid+"ids","");
    }

    public void setIds(String uid,String ids){
        setString(userSection,uid+"ids",ids);
    }

    public String getFirstTime(){
        return getString(userSection,"firstTime","");
    }

    public void setFirstTime(String time){
        setString(userSection,"firstTime",time);
    }

    public void setCallBackUrl(boolean isCallback){
        setBoolean(userSection,"callBackUrl",isCallback);
    }


    public Boolean isUploadInstallInfo(){
        // Wraps the primitive getBoolean result in a Boolean. It defaults to false until
        // setUploadInstallInfo(true) is called.
        return getBoolean(userSection,"uploadInstallInfo",false);
    }

    public void setUploadInstallInfo(boolean flag){
        setBoolean(userSection,"uploadInstallInfo",flag);
    }

    public String getUtmSource(){
        // Install attribution values (utm_source, utm_content, referrer) each default to "".
        return getString(userSection,"utm_source","");
    }

    public void setUtmSource(String utmSource){
        setString(userSection,"utm_source",utmSource);
    }

    public String getUtmContent(){
        return getString(userSection,"utm_content","");
    }

    public void setUtmContent(String utmContent){
         setString(userSection,"utm_content",utmContent);
    }

    public String getReferrer(){
        return getString(userSection,"referrer","");
    }

    public void setReferrer(String referrer){
        setString(userSection,"referrer",referrer);
    }


    public void setRechargeUrl(String url){
        setString("recharge","rechargeurl",url);
    }

    public String getRechargeUrl(){
        // Unlike the other string getters, this one passes null as the default, so callers must
        // handle a null URL when none was stored.
        return getString("recharge","rechargeurl",(String) null);
    }


    public void setGiftFunction(boolean isAble){
        setBoolean(userSection,"giftFunction",isAble);
    }


    public int getLastSelectedPosition(){
        // Uses its own section "lastSelectedPosition" with the key "getLastSelectedPosition". The
        // setter uses the same pair. Defaults to 0.
        return getInt("lastSelectedPosition","getLastSelectedPosition",0);
    }

    public void setLastSelectedPosition(int position){
         setInt("lastSelectedPosition","getLastSelectedPosition",position);
    }

    public long getLastH5OpenTime() {
        // The open-time getters default to -1, which no real non-negative millisecond time can
        // equal.
        return getLong("lastH5OpenTime","lastH5OpenTime",-1L);
    }

    public void setLastH5OpenTime(long lastH5OpenTime) {
        setLong("lastH5OpenTime","lastH5OpenTime", lastH5OpenTime);
    }
    public long getLastAppOpenTime() {
        return getLong("lastAppOpenTime","lastAppOpenTime",-1L);
    }

    public void setLastAppOpenTime(long lastAppOpenTime) {
        setLong("lastAppOpenTime","lastAppOpenTime", lastAppOpenTime);
    }

    public long getFirstAppOpenTime() {
        // Read from its own section, and also -1 when unset.
        return getLong("firstAppOpenTime","firstAppOpenTime",-1L);
    }

    public long getOpenAppCount(){
        // Kept in the configure section and defaults to 0.
        return getLong(configSection,"openAppCount",0L);
    }

    public void setOpenAppCount(long openAppCount) {
        setLong(configSection,"openAppCount", openAppCount);
    }
}
