/*
 * Keeps the app's persisted settings behind one shared instance and passes every read and write to
 * the base class's name, key and value accessors. The name picks a group such as the user, push,
 * configure or guide group. Most methods are get and set pairs over one fixed key with a fixed
 * default, while per-account counters and caches build their key by putting a uid in front of a
 * suffix. setUser and getUser copy the fields of a UserBean into the user group and back.
 * resetUser blanks those fields, records the outgoing id, deletes the local avatar file and resets
 * the bean, and isCreateShortCutIcon both tests and advances a stored version record.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.solrorel.me.MainApplication;
import com.solrorel.me.bean.UserBean;

import java.io.File;

public class PreferencesManager extends BasePreferencesManager {
    /**
     * Created when the class is first loaded, so MainApplication.getAppContext() must already
     * return a context at that point; getInstance only rebuilds the instance if this field is
     * null.
     */
    private static PreferencesManager instance = new PreferencesManager(
            MainApplication.getAppContext());

    /**
     * Group names passed as the first argument to the base accessors; several methods below pass
     * the literal "user", which is the same string as USER and so reaches the same group.
     */
    private final String CONFIGURE = "configure";
    private final String PUSH = "push";
    private final String GCMPUSH = "GCM";
    private final String GCMEXIT = "GCMEXIT";
    private final String GUIDE = "guide";
    private final String MYVIDEO_GUIDE = "myvideo_guide";
    private final String THIRDPART_LOGIN = "logininfo";
    private final String USER = "user";
    private final String DEVICEINFO = "deviceinfo";
    private final String CACHEINFO = "cacheinfo";

    /**
     * Synchronized on the class, so two threads that both find the field null cannot each
     * construct an instance.
     */
    public synchronized static PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager(MainApplication
                    .getAppContext());
        }
        return instance;
    }

    private PreferencesManager(Context context) {
        super(context);
    }

    public void setGCMToken(String token) {
        setString(GCMPUSH, "token", token);
    }

    public String getGCMToken() {
        return getString(GCMPUSH, "token", "");
    }

    public boolean isPush() {
        return getBoolean(PUSH, "isPush", false);
    }

    public void setPush(boolean isPush) {
        this.setBoolean(PUSH, "isPush", isPush);
    }

    /**
     * Clears the push token and the push flag together, so isPush reads false until setPush(true)
     * is stored again.
     */
    public void resetToken() {
        setString(GCMPUSH, "token", "");
        setBoolean(PUSH, "isPush", false);
    }

    public long getLastUpdateTime() {
        return getLong(CONFIGURE, "lastUpdateTime", 0l);
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        setLong(CONFIGURE, "lastUpdateTime", lastUpdateTime);
    }

    public void setIsSetLanguage(boolean isSetLanguage) {
        setBoolean(USER, "issetlanguage", isSetLanguage);
    }

    public boolean getIsSetLanguage() {
        return getBoolean(USER, "issetlanguage", false);
    }

    /**
     * Builds the avatar folder path without creating it: the external storage root plus /VshowHead
     * when CommonTools reports external storage as writable, otherwise the app's internal files
     * directory plus /VshowHead.
     */
    public String getuserIconPath() {
        return CommonTools.isExternalStorageWritable() ? Environment
                .getExternalStorageDirectory().toString()
                + "/VshowHead"
                : MainApplication.getAppContext()
                .getFilesDir().toString() + "/VshowHead";
    }

    public void setFirst(boolean isFirst) {
        setBoolean(USER, "firstvisit", isFirst);
    }

    /**
     * Defaults to true, so a fresh install reads as a first visit until setFirst(false) is stored;
     * getFirstFree follows the same rule.
     */
    public boolean getFirst() {
        return getBoolean(USER, "firstvisit", true);
    }

    public void setFirstFree(boolean isFirst) {
        setBoolean(USER, "first_visit_free", isFirst);
    }

    public boolean getFirstFree() {
        return getBoolean(USER, "first_visit_free", true);
    }

    /**
     * 获取私信的条数
     * @param uid
     * @return
     */
    public int getPrivateLetterCount(String uid) {
        // The key is the uid with the suffix appended and no separator, for example uid "42" reads
        // key "42private_letter"; the counters below use the same pattern, a null uid gives the
        // prefix "null", and a missing key yields 0.
        return getInt(USER, uid + "private_letter", 0);
    }

    /**
     * 设置私信的条数
     * @param uid
     * @param count
     */
    public void setPrivateLetterCount(String uid, int count) {
        setInt(USER, uid + "private_letter", count);
    }

    /**
     * 获取@消息的条数
     * @param uid
     * @return
     */
    public int getAtMessageCount(String uid) {
        return getInt(USER, uid + "at_message", 0);
    }

    /**
     * 设置@消息的条数
     * @param uid
     * @param count
     */
    public void setAtMessageCount(String uid, int count) {
        setInt(USER, uid + "at_message", count);
    }

    /**
     * 获取送礼消息的条数
     * @param uid
     * @return
     */
    public int getMessageGiftCount(String uid) {
        return getInt(USER, uid + "gift", 0);
    }

    /**
     * 设置送礼消息的条数
     * @param uid
     * @param count
     */
    public void setMessageGiftCount(String uid, int count) {
        setInt(USER, uid + "gift", count);
    }

    /**
     * 获取通知消息的条数
     * @param uid
     * @return
     */
    public int getMessageNoticCount(String uid) {
        return getInt(USER, uid + "notic", 0);
    }

    /**
     * 设置通知消息的条数
     * @param uid
     * @param count
     */
    public void setMessageNoticCount(String uid, int count) {
        setInt(USER, uid + "notic", count);
    }

    /**
     * 获取评论消息的条数
     * @param uid
     * @return
     */
    public int getMessageCommentCount(String uid) {
        return getInt(USER, uid + "comment", 0);
    }

    /**
     * 设置评论消息的条数
     * @param uid
     * @param count
     */
    public void setMessageCommentCount(String uid, int count) {
        setInt(USER, uid + "comment", count);
    }

    public int getMessageRewardCount(String uid) {
        return getInt(USER, uid + "reward", 0);
    }

    public void setMessageRewardCount(String uid, int count) {
        setInt(USER, uid + "reward", count);
    }

    public String getMessageCahe(String uid, String key) {
        // Cache entries live in their own group, keyed by uid plus the caller's key, and read as
        // an empty string when absent.
        return getString(CACHEINFO, uid + key, "");
    }

    public void setMessageCahe(String uid, String key, String value) {
        setString(CACHEINFO, uid + key, value);
    }

    public void setVsuss(String vsuss) {
        setString(USER, "vsuss", vsuss);
    }

    public String getVsuss() {
        return getString(USER, "vsuss", "");
    }

    public void setPathVsuss(String pathVsuss) {
        setString(USER, "pathvsuss", pathVsuss);
    }

    public String getPathVsuss() {
        return getString(USER, "pathvsuss", "");
    }

    public void setLanguage(String language) {
        setString(USER, "lang", language);
    }

    public String getLanguage() {
        return getString(USER, "lang", "");
    }

    /**
     * 设置是否接收推送消息，开启或关闭推送,true则开启推送，否则关闭
     *
     * @param isReceiveMessage
     */
    public void setReceiveMessage(boolean isReceiveMessage) {
        setBoolean(CONFIGURE, "receivemsg", isReceiveMessage);
    }

    /**
     * 获取设置中的是否开启推送信息，true为开启推送信息, 否则为关闭推送
     *
     * @return
     */
    public boolean getReceiveMessage() {
        // Defaults to true, so receiving push messages and, below, Wi-Fi autoplay count as enabled
        // until turned off.
        return getBoolean(CONFIGURE, "receivemsg", true);
    }

    /**
     * 设置是否开启首页视频Wifi网络自动播放
     *
     * @param isAutoPlayWifi
     */
    public void setAutoPlayWifi(boolean isAutoPlayWifi) {
        setBoolean(CONFIGURE, "autoPlayWifi", isAutoPlayWifi);
    }

    /**
     * 获取是否开启Wifi自动加载视频信息
     *
     * @return
     */
    public boolean getAutoPlayWifi() {
        return getBoolean(CONFIGURE, "autoPlayWifi", true);
    }

    /**
     * 设置第三方登录后的AccessToken
     *
     * @param accessToken
     */
    public void setAccessToken(String accessToken) {
        setString(THIRDPART_LOGIN, "accesstoken", accessToken);
    }

    /**
     * 获取第三方登录后的AccessToken
     *
     * @return
     */
    public String getAccessToken() {
        return getString(THIRDPART_LOGIN, "accesstoken", "");
    }

    /**
     * 设置登录用户信息
     *
     * @param userBean
     */
    public void setUser(UserBean userBean) {

        // Every field is read from the bean before any write; getUser_id must not return null,
        // since equals is called on it below.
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
        String vidoe_like_count = userBean.getVideo_likes_count();
        String vscode = userBean.getVscode();
        String time = userBean.getTime();
        int likes_count = userBean.getLikes_count();
        int video_count = userBean.getVideos_count();

        // The id is rewritten only when it differs from the stored one; every other field is
        // written unconditionally.
        String oldUserId = getString(USER, "user_id", "");
        if (!user_id.equals(oldUserId)) {
            setString(USER, "user_id", user_id);
        }
        setString(USER, "accessToken", accessToken);
        setString(USER, "user_name", user_name);
        setInt(USER, "loginType", loginType);
        setString(USER, "user_icon", user_icon);
        setString(USER, "user_icon_origin", user_icon_origin);
        setString(USER, "user_path", user_path);
        setString(USER, "user_email", user_email);
        setInt(USER, "user_gender", user_gender);
        setString(USER, "user_intro", user_intro);
        setString(USER, "love_count", love_count);
        setString(USER, "follow_count", follow_count);
        setString(USER, "fans_count", fans_count);
        // The key spelling vidoe_like_count must match the one getUser reads, or the value is lost
        // on the round trip.
        setString(USER, "vidoe_like_count", vidoe_like_count);
        setString(USER, "vscode", vscode);
        setString(USER, "time", time);
        setInt(USER, "likes_count", likes_count);
        setInt(USER, "video_count", video_count);
    }

    /**
     * 获取登录用户信息
     *
     * @return
     */
    public UserBean getUser() {

        // Fills the object returned by UserBean.getInstance() instead of building a new one, so
        // the caller gets that same object back; absent keys give empty strings and zero counts.
        UserBean userBean = UserBean.getInstance();
        userBean.setUser_id(getString(USER, "user_id", ""));
        userBean.setAccessToken(getString(USER, "accessToken", ""));
        userBean.setUser_name(getString(USER, "user_name", ""));
        userBean.setLoginType(getInt(USER, "loginType", 0));
        userBean.setUser_icon(getString(USER, "user_icon", ""));
        userBean.setUser_icon_origin(getString(USER, "user_icon_origin", ""));
        userBean.setUser_path(getString(USER, "user_path", ""));
        userBean.setUser_email(getString(USER, "user_email", ""));
        userBean.setUser_gender(getInt(USER, "user_gender", 0));
        userBean.setUser_intro(getString(USER, "user_intro", ""));
        userBean.setLove_count(getString(USER, "love_count", ""));
        userBean.setFollow_count(getString(USER, "follow_count", ""));
        userBean.setFans_count(getString(USER, "fans_count", ""));
        userBean.setVideo_likes_count(getString(USER, "vidoe_like_count", ""));
        userBean.setVscode(getString(USER, "vscode", ""));
        userBean.setTime(getString(USER, "time", ""));
        userBean.setLikes_count(getInt(USER, "likes_count", 0));
        userBean.setVideos_count(getInt(USER, "video_count", 0));
        return userBean;
    }

    /**
     * 重置用户信息
     */
    public void resetUser() {
        //重置user_ID
        setString(USER, "user_id", "");
        //重置accessToken
        setString(USER, "accessToken", "");
        //重置userName
        setString(USER, "user_name", "");
        //重置用户登录标志
        setInt(USER, "loginType", 0);
        //重置用户用户头像地址
        setString(USER, "user_icon", "");
        //重置用户原始的用户头像
        setString(USER, "user_icon_origin", "");
        //重置用户头像在本地地址
        setString(USER, "user_path", "");
        //重置用户邮箱
        setString(USER, "user_email", "");
        //重置用户性别
        setInt(USER, "user_gender", 0);
        //重置用户个人简介
        setString(USER, "user_intro", "");
        setString(USER, "love_count", "");
        setString(USER, "follow_count", "");
        setString(USER, "fans_count", "");
        setString(USER, "vscode", "");
        //重置时间
        setString(USER, "time", "");
        setInt(USER, "likes_count", 0);
        setInt(USER, "video_count", 0);

        //重置user_img本地图片
        UserBean userBean = UserBean.getInstance();
        // Runs after the stored user_id was blanked, so the previous id comes from the in-memory
        // bean, which still holds it because reset() is called last.
        setPreUid(userBean.getUser_id());
        String path = userBean.getUser_path();
        // A null or empty path skips deletion, and a file that no longer exists is left alone.
        if (!TextUtils.isEmpty(path)) {
            File userPic = new File(path);
            if (userPic.exists()) {
                userPic.delete();
            }
        }
        //重置userBean的实例
        userBean.reset();
    }

    public String getPreUid(){
        return getString(USER, "preUid","");
    }
    /**
     * 设置的用户ID
     *
     * @param preUid
     */
    public void setPreUid(String preUid) {
        setString(USER, "preUid", preUid);
    }

    public int getVersionRecordForShortCut() {
        return getInt(CONFIGURE, "version_record_shortcut", 0);
    }

    /**
     * Always stores the current VERSION_CODE, not a value passed in.
     */
    public void setVersionRecordForShortCut() {
        setInt(CONFIGURE, "version_record_shortcut", Constant.Global.VERSION_CODE);
    }
    public int getVersionRecordForGuide() {
        return getInt(CONFIGURE, "version_record_guide", 0);
    }
    /**
     * 当版本的version值增加，允许创建一次快捷方式
     *
     * @return
     */
    public boolean isCreateShortCutIcon() {
        // Tests and updates in one call: with a stored record of 0 and VERSION_CODE 5 the first
        // call returns true and stores 5, and each later call on that version returns false
        // because 5 > 5 fails.
        boolean shouldCreateShortCut = false;

        final int versionRecord = getVersionRecordForShortCut();
        if (Constant.Global.VERSION_CODE > versionRecord) {
            shouldCreateShortCut = true;
            setVersionRecordForShortCut();
        }

        return shouldCreateShortCut;
    }

    public long getLastPushTime() {
        return getLong(PUSH, "lastPushTime", 0l);
    }

    public void setLastPushTime(long time) {
        setLong(PUSH, "lastPushTime", time);
    }
    public void setLastRateTime(){
        // Stores whole days since the epoch, not milliseconds: 172,800,000 ms divided by
        // 86,400,000 gives day 2.
        setLong(CONFIGURE, "lastRateTime", System.currentTimeMillis() / 86400000L);
    }

    public String getBduss() {
        return getString("user", "bduss", "");
    }
    public void setBduss(String bduss){
        setString("user", "bduss", bduss);
    }
    public boolean isShowGuide() {
        return getBoolean(GUIDE, "isShow", false);
    }

    public void setShowGuide(boolean isShow) {
        setBoolean(GUIDE, "isShow", isShow);
    }
    /**
     * 上次请求新手引导数据的时间
     */
    public void setLastGuideRequest(long time) {
        setLong(GUIDE, "lastTime", time);
    }
    public long getLastGuideRequest() {
        return getLong(GUIDE, "lastTime", 0L);
    }

    public void clearGuide(){
        // Hands the whole guide group name to the base clear, not a single key.
        clear(GUIDE);
    }

    public void setMyVideoGuideLocalPath(String localPath){
        // A null or empty path is ignored, leaving any earlier stored path in place.
        if(!TextUtils.isEmpty(localPath)){
            setString(MYVIDEO_GUIDE, "path", localPath);
        }
    }

    public void setVscode(String vscode){
        // Uses its own "vscode" group, apart from the vscode key that setUser writes into the user
        // group, so the two values are independent.
        setString("vscode", "vscode", vscode);
    }
    public String getVscode(){
        return getString("vscode", "vscode", "");
    }
    public void setDeviceId(String deviceId){
        setString(DEVICEINFO,"deviceId",deviceId);
    }
    public String getDeviceId(){
        return getString(DEVICEINFO,"deviceId","");
    }
    /**
     * Generates an id through CommonTools only when none is stored, so the first id is kept on
     * later calls.
     */
    public void setDeviceId(){
        if(TextUtils.isEmpty(getDeviceId())){
            setDeviceId(CommonTools.getDeviceUniqueId());
        }
    }

    /**
     * This override and getBoolean below pass their arguments unchanged to the base class.
     */
    @Override
    public void setBoolean(String name, String key, boolean value) {
        super.setBoolean(name, key, value);
    }

    @Override
    public boolean getBoolean(String name, String key, boolean defaultValue) {
        return super.getBoolean(name, key, defaultValue);
    }

    // 设置 long 型 key 的值
    public void setLong(String name, String key, Long value) {
        // Takes and returns a boxed Long; callers such as getLastUpdateTime pass 0l, which
        // autoboxes, and unbox the result to long.
        super.setLong(name, key, value);
    }

    // 获取 long 型 key 的值 (带 默认值)
    public Long getLong(String name, String key, Long defaultValue) {
        return super.getLong(name, key, defaultValue);
    }
    /**
     * 获取用户的好友列表信息
     * @param uid
     * @return
     */
    public String getFriendList(String uid) {
        // Uses the same uid-prefix key pattern as the counters, with the suffix ids.
        return getString("user", uid + "ids", "");
    }
    /**
     * 设置用户的好友列表信息
     * @param uid
     * @param ids
     */
    public void setUserFriendList(String uid, String ids) {
        setString("user", uid + "ids", ids);
    }
    /**
     * 获取上次提示更新的时间
     * @return
     */
    public String getLastTipTime() {
        return getString("user", "lastTip", "");
    }
    /**
     * 设置最后一次提示更新的时间
     * @param lastTip
     */
    public void setLastTipTime(String lastTip) {
        setString("user", "lastTip", lastTip);
    }

    public String getFirstEnteredTime() {
        return getString("user", "firstTime", "");
    }

    public void setFirstEnteredTime(String time) {
        setString("user", "firstTime", time);
    }

    /**
     * Returns the primitive result of getBoolean boxed as a Boolean.
     */
    public Boolean getCallBackIsSucceed(){
        return getBoolean("user", "callBackUrl", false);
    }

    public void setCallBackSucceed(boolean isRequest) {
        setBoolean("user", "callBackUrl", isRequest);
    }
    public Boolean getNeedCallback(){
        return getBoolean("user", "needCallback", false);
    }
    public void setNeedCallback(boolean needCallback){
        setBoolean("user", "needCallback", needCallback);
    }

    public Boolean getUploadInstallInfo(){
        return getBoolean("user", "uploadInstallInfo", false);
    }

    public void setUploadInstallInfo(boolean state){
        setBoolean("user", "uploadInstallInfo", state);
    }

    public String getUtmSource(){
        return getString("user","utm_source","");
    }

    public void setUtmSource(String installSource){
        setString("user","utm_source",installSource);
    }

    public String getUtmContent(){
        return getString("user","utm_content","");
    }

    public void setUtmContent(String utmContent){
        setString("user","utm_content",utmContent);
    }

    public String getReferrer(){
        return getString("user","referrer","");
    }

    public void setReferrer(String referrer){
        setString("user","referrer",referrer);
    }
    public void setRechargeUrl(String url){
        setString("recharge","rechargeurl",url);
    }

    public String getRechargeUrl(){
        // Unlike the other string getters this defaults to null, so callers must handle null when
        // no URL was stored.
        return getString("recharge","rechargeurl", null);
    }
    /**
     * 是否显示了礼物功能
     * @return
     */

    public boolean getShowGiftFunction(){
        return getBoolean("user","giftFunction",false);
    }

    /**
     * 设置是否显示了礼物功能
     * @param isShow
     */
    public void setShowGiftFunction(boolean isShow){
        setBoolean("user","giftFunction",isShow);
    }

    public int getLastSelectedPosition(){

        // Group and key are both fixed strings, and an absent value reads as position 0.
        return getInt("lastSelectedPosition","getLastSelectedPosition",0);
    }

    public void setLastSelectedPosition(int key){
        setInt("lastSelectedPosition","getLastSelectedPosition",key);
    }
}
