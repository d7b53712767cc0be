/*
 * Holds the server's endpoint strings as static constants of two kinds. Bare paths are
 * compile-time constants that callers join to baseUrl. Whole URLs already have baseUrl joined to
 * them here, when the class is initialised. Many names are aliases for the same string as another
 * field, so several names reach one endpoint and editing the target moves them all. Nothing here
 * sends a request; HttpUrl and the presenters read these fields and pass them to ApiClient.
 */
package com.solrorel.me.network;

import com.solrorel.me.tools.ConfigurationTools;

/**
 * The server's URLs. Every one is built from the host that app.properties gives (app.host, see
 * ConfigurationTools). The names ending in Path or without a scheme are appended to baseUrl (or
 * BASE_URL, HOST) by their callers; the others are whole URLs.
 */
public class ApiUrls {

    /**
     * ConfigurationTools.getHost() runs once, when ApiUrls is first initialised, and every whole
     * URL below copies the host read then. A later change to the setting therefore does not reach
     * these fields. Because of the method call, baseUrl is not a compile-time constant, so callers
     * read it at run time instead of having it inlined.
     */
    public static final String baseUrl = "http://" + ConfigurationTools.getHost();
    /**
     * BASE_URL, httpsBaseUrl and HOST hold the same string as baseUrl, scheme included. They sit
     * after baseUrl because a static initialiser may not read a later field by its simple name.
     */
    public static final String BASE_URL = baseUrl;
    public static final String httpsBaseUrl = baseUrl;
    public static final String HOST = baseUrl;
    /** Share links: the server's page paths (profile_page_herf, ...) are appended to it. */
    public static final String shareBaseUrl = baseUrl;

    // start-up, push and statistics
    public static final String startPath = "/app/startup";
    /**
     * An alias, so startPath and startUpPath reach one endpoint.
     */
    public static final String startUpPath = startPath;
    /** Push tokens: type=start registers, type=exit drops; sys=0 for GCM, 1 for Xiaomi push. */
    public static final String pushRegisterPath = "/push/register";
    /**
     * Same string as pushRegisterPath; the sys and type values in its comment apply to both names.
     */
    public static final String gcmRegisterPath = pushRegisterPath;
    /**
     * This is a bare path, but REPORT_INSTALL_URL below already includes baseUrl. Joining
     * REPORT_INSTALL_URL to baseUrl again would put the scheme and host in twice.
     */
    public static final String pushStartupPath = "/push/startup";
    public static final String REPORT_INSTALL_URL = baseUrl + "/statistic/installInfo";

    // login
    public static final String loginReviewUrl = baseUrl + "/auth/login";
    /**
     * The same whole URL as loginReviewUrl.
     */
    public static final String THIRD_PARTY_LOGIN = loginReviewUrl;
    /** The login page of a web login; the login type name is appended. */
    public static final String LOGIN_PAGE_URL = baseUrl + "/auth/page/";
    public static final String logoutUrl = baseUrl + "/auth/logout";

    // feeds
    public static final String homeListPath = "/data/homeList";
    /**
     * The feed entries up to FOLLOW_VIDEOS are bare paths. AD_FEED_URL is the only whole URL in
     * this group.
     */
    public static final String nearbyPath = "/data/nearby";
    public static final String rankingPath = "/data/ranking";
    /**
     * attentionListPath and FOLLOW_VIDEOS are two more names for this one path.
     */
    public static final String followList = "/data/followList";
    public static final String attentionListPath = followList;
    public static final String FOLLOW_VIDEOS = followList;
    /** The home feed's ads (XML, read by AdXmlParser). */
    public static final String AD_FEED_URL = baseUrl + "/ad/feed";

    // videos
    public static final String fetchVideoPath = "/video/info";
    /**
     * HttpUrl.dataPlayPath is set from this field. Because it is a compile-time constant, its
     * value is copied into HttpUrl when that class is compiled.
     */
    public static final String VIDEO_PLAY = "/video/play";
    public static final String videoCountPath = "/video/count";
    public static final String videoSharePath = "/video/share";
    public static final String VIDEO_DELETE = "/video/delete";
    public static final String VIDEO_REPORT = "/video/report";
    /**
     * Despite its name, sendLoveUrl is a bare path like its neighbours, and LOVECARD_SEND is the
     * same string.
     */
    public static final String sendLoveUrl = "/video/love";
    public static final String LOVECARD_SEND = sendLoveUrl;
    public static final String lovecardDetail = "/video/loveList";
    /**
     * FORBID_COMMENT and ALLOW_COMMENT are the only whole URLs among the video entries.
     */
    public static final String FORBID_COMMENT = baseUrl + "/video/forbidComment";
    public static final String ALLOW_COMMENT = baseUrl + "/video/allowComment";
    public static final String uploadInfoPath = "/video/uploadInfo";
    public static final String uploadPrimaryPath = "/video/upload";
    public static final String uploadSecondaryPath = "/video/uploadBackup";

    // comments and messages
    public static final String COMMENT_LIST = "/comment/list";
    /**
     * commentListPath and COMMENT_LIST are one path.
     */
    public static final String commentListPath = COMMENT_LIST;
    public static final String COMMENT_PUBLISH = "/comment/publish";
    public static final String COMMENT_DELETE = "/comment/delete";
    public static final String messageListPath = "/message/list";
    public static final String MESSAGE_LIST = messageListPath;
    /**
     * A whole URL under /mail/, unlike the bare /message/ paths above.
     */
    public static final String deleteDialog = baseUrl + "/mail/deleteDialog";

    // users
    public static final String followPath = "/user/follow";
    /**
     * followUser, FOLLOW_USER and HttpUrl.userFollowPath all carry followPath.
     */
    public static final String followUser = followPath;
    public static final String FOLLOW_USER = followPath;
    /**
     * A whole URL, while followPath above is bare.
     */
    public static final String followUsersUrl = baseUrl + "/user/followUsers";
    public static final String followingPath = "/user/following";
    public static final String fansPath = "/user/fans";
    /**
     * RECOMMEND_USERS and HttpUrl.userRankListPath carry this same path.
     */
    public static final String recommendUserPath = "/user/recommend";
    public static final String RECOMMEND_USERS = recommendUserPath;
    public static final String friendsRecommend = "/user/friends";
    public static final String userVideos = "/user/videos";
    public static final String searchUserPath = "/user/search";
    /**
     * searchPath is the /user/searchFollowing endpoint, which is a different endpoint from
     * searchUserPath.
     */
    public static final String searchPath = "/user/searchFollowing";
    public static final String updateUserInfoPath = "/user/update";
    public static final String USER_UPDATE = updateUserInfoPath;
    public static final String feedbackPath = "/user/feedback";
    /**
     * From here to the end of the group every entry is a whole URL. BLOCK_USER_URL and
     * UNBLOCK_USER_URL are aliases.
     */
    public static final String REPORT_USER = baseUrl + "/user/report";
    public static final String BLACK_LIST_URL = baseUrl + "/user/blackList";
    public static final String BLOCK_USER = baseUrl + "/user/block";
    public static final String BLOCK_USER_URL = BLOCK_USER;
    public static final String UNBLOCK_USER = baseUrl + "/user/unblock";
    public static final String UNBLOCK_USER_URL = UNBLOCK_USER;

    // tags, activities and challenges
    public static final String tagListPath = "/tag/list";
    /**
     * In this group only tagListPath and the three ACTIVITY_DETAIL, HOT_VIDEO and NEW_VIDEO
     * entries are bare; the rest include baseUrl.
     */
    public static final String challengeTopicsUrl = baseUrl + "/tag/challenges";
    public static final String CHALLENGE_HOT_VIDEO = baseUrl + "/tag/hotVideo";
    public static final String CHALLENGE_TOP_LIST = baseUrl + "/tag/topList";
    /**
     * activityPath already includes baseUrl although its name ends in Path.
     * HttpUrl.tagDiscoveryPath holds the bare form of the same path.
     */
    public static final String activityPath = baseUrl + "/activity/list";
    public static final String ACTIVITY_DETAIL = "/activity/detail";
    public static final String ACTIVITY_HOT_VIDEO = "/activity/hotVideo";
    public static final String ACTIVITY_NEW_VIDEO = "/activity/newVideo";
    public static final String ACTIVITY_RANK = baseUrl + "/activity/rank";

    // music, stickers and decorations
    public static final String musicListPath = "/music/list";
    /**
     * Only musicListPath is bare in this group. The music and sticker entries from here on are
     * whole URLs.
     */
    public static final String musicByIdPath = baseUrl + "/music/byId";
    public static final String musicTagPath = baseUrl + "/music/tags";
    public static final String searchMusicPath = baseUrl + "/music/search";
    public static final String stickerListUrl = baseUrl + "/data/stickerList";
    public static final String videoStickerList = baseUrl + "/data/videoStickerList";
    public static final String IMAGE_DECORATE_LIST = baseUrl + "/data/decorateList";

    // gifts, diamonds and income
    public static final String GIFT_LIST = baseUrl + "/gift/list";
    /**
     * giftListUrl and GIFT_LIST are one URL, which is distinct from VIDEO_GIFT_BASELIST.
     */
    public static final String giftListUrl = GIFT_LIST;
    public static final String VIDEO_GIFT_BASELIST = baseUrl + "/gift/baseList";
    public static final String SEND_GIFT = baseUrl + "/user/sendGift";
    /**
     * walletUrl, USER_WALLET and diamondUrl name one endpoint.
     */
    public static final String walletUrl = baseUrl + "/payment/walletInfo";
    public static final String USER_WALLET = walletUrl;
    public static final String diamondUrl = walletUrl;
    /**
     * giftsUrl, GIFTS_URL and GET_GIFTS are one URL under /payment/, which is not the same as
     * GIFT_LIST under /gift/.
     */
    public static final String giftsUrl = baseUrl + "/payment/gifts";
    public static final String GIFTS_URL = giftsUrl;
    public static final String GET_GIFTS = giftsUrl;
    /** The exchange rules; the rule type goes in the parameter ruleType. */
    public static final String EXCHANGE_RULE_URL = baseUrl + "/payment/cmsRule";
    /**
     * The diamond and phone rules have their own URLs, separate from EXCHANGE_RULE_URL with its
     * ruleType parameter.
     */
    public static final String DIAMOND_RULE_URL = baseUrl + "/payment/diamondRule";
    public static final String PHONE_RULE_URL = baseUrl + "/payment/phoneRule";
    public static final String EXCHANGE_DIAMOND_URL = baseUrl + "/payment/exchangePhone";
    public static final String phoneRechargeHistory = baseUrl + "/payment/rechargeHistory";
    public static final String EXCHANGE_REWARD = baseUrl + "/payment/exchangeReward";
    public static final String GET_BANK_INFO = baseUrl + "/payment/bankInfo";
    public static final String DELETE_BANK_INFO = baseUrl + "/payment/deleteBankInfo";

    // live rooms
    public static final String LIVE_RECOMMEND = baseUrl + "/live/recommend";
    /**
     * Every live-room entry is a whole URL, enterRoomPath included despite its name.
     */
    public static final String LIVE_PERMISSION = baseUrl + "/live/permission";
    public static final String LIVE_GET_URL = baseUrl + "/live/getUrl";
    public static final String enterRoomPath = baseUrl + "/live/enterRoom";
    public static final String LOGIN_CLIENT = baseUrl + "/live/loginClient";
    public static final String LOGIN_ROOM = baseUrl + "/live/loginRoom";
    public static final String ROOM_INFO = baseUrl + "/live/roomInfo";
    public static final String HOT_ROOM_INFO = baseUrl + "/live/hotRoomInfo";
    public static final String HOST_INFO = baseUrl + "/live/hostInfo";
    public static final String VIEWERS_LIST = baseUrl + "/live/viewers";
    public static final String LIVE_MESSAGE = baseUrl + "/live/message";
    public static final String LIVE_REPORT = baseUrl + "/live/report";
    public static final String CLOSE_ROOM = baseUrl + "/live/closeRoom";
    /**
     * LIVE_CLOSE_ROOM is an alias of CLOSE_ROOM, while CLOSE_HOT_ROOM is a separate endpoint.
     */
    public static final String LIVE_CLOSE_ROOM = CLOSE_ROOM;
    public static final String CLOSE_HOT_ROOM = baseUrl + "/live/closeHotRoom";
}
