package com.solrorel.me.http;

import com.solrorel.me.network.ApiUrls;

/**
 * The older layer's names for the server's URLs: the same host setting and paths as ApiUrls.
 * The paths are appended to host by their callers; the *Url names are whole URLs.
 */
public class HttpUrl {

    /**
     * Copied from ApiUrls.baseUrl when this class loads, so it is always the same host as the
     * newer layer.
     */
    public static final String host = ApiUrls.baseUrl;

    public static final String userFollowPath = ApiUrls.followPath;
    public static final String userVideosPath = ApiUrls.userVideos;
    public static final String musicListPath = ApiUrls.musicListPath;
    public static final String dataPlayPath = ApiUrls.VIDEO_PLAY;
    public static final String userRankListPath = ApiUrls.recommendUserPath;
    /**
     * The same path as ApiUrls.activityPath, but bare: there the host is already prepended, here
     * callers append it to host.
     */
    public static final String tagDiscoveryPath = "/activity/list";

    /** Shares to Path through the server (type, comment, url). */
    public static final String authShareUrl = host + "/auth/share";
    /** The advertiser's install callback. */
    public static final String adCallbackUrl = host + "/ad/callback";
    /** The link shortener: a JSON body {"longUrl"} answers {"id": short link}. */
    public static final String shortenUrl = host + "/url/shorten";
}
