/*
 * Builds share payloads (title, link, image and, for videos, id, source and local path) for
 * videos, drafts, activities, user profiles, activity rankings and live hosts, and logs analytics
 * events for share-sheet actions. Each share* method reads a title from string resources and hands
 * link building to a private build*Url helper. Most helpers join ApiUrls.shareBaseUrl with an
 * item-specific path and '&'-joined query parameters, and add shareuse with the signed-in user's
 * id only when CommonTools.hasUserId() is true. appendGaSource is a separate step that callers
 * apply to a finished link to tag the destination platform. The same int position code drives the
 * position query value and the event names in trackShareOpen and trackShareClick.
 */
package com.solrorel.me.tools;

import android.text.TextUtils;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.ActivityDetailBean;
import com.solrorel.me.bean.ActivityRankBean;
import com.solrorel.me.bean.LiveHostInfoBean;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.network.ApiUrls;

/**
 * Stateless: every method is static and reads the current user from AppSettings at call time, so
 * results depend on login state at the moment of the call.
 */
public class ShareHelper {

	/**
	 * Returns null for a null bean. Otherwise it uses the five-argument constructor, so videoPath
	 * stays null. The position code is passed through to buildVideoUrl, where it picks the
	 * position query value.
	 */
	public static ShareContent shareVideo(int position, VideoInfoBean videoInfoBean){

		if (videoInfoBean == null) {
			return null;
		}
		String sourceUrl = videoInfoBean.getSource_url();
		String tittle = MainApplication.getInstance().getResources().getString(R.string.video_share_tittle);
		String url = buildVideoUrl(position,videoInfoBean);
		String imageUrl = videoInfoBean.getImg_url();

		return new ShareContent(tittle,url,imageUrl,videoInfoBean.getV_id(),sourceUrl);

	}

	/**
	 * draft is read without a null check, so it must be non-null. The link comes from the
	 * caller-supplied base rather than shareBaseUrl, and is null when no user id is present. No
	 * image URL is set.
	 */
	public static ShareContent shareVideoDraft(VideoUploadManager.UploadTask draft, String videoId, String sourceUrl, String videoShareUrlBase){
		String tittle = MainApplication.getInstance().getResources().getString(R.string.video_share_tittle);
		String getVideoShareUrlBase = buildPublishUrl(videoShareUrlBase);
		return new ShareContent(tittle,getVideoShareUrlBase,null,videoId,sourceUrl,draft.videoPath);

	}

	/**
	 * A non-null imgUrl argument takes precedence. Only null falls back to the activity's own
	 * image, so an empty string passed in is kept as is.
	 */
	public static ShareContent shareActivity(ActivityDetailBean.ActivityDetail activityDetail, String imgUrl){
		if (activityDetail == null) {
			return null;
		}
		String tittle = MainApplication.getInstance().getResources().getString(R.string.activity_share_tittle);
		String url = buildActivityUrl(activityDetail);
		if (imgUrl == null) {
			imgUrl = activityDetail.getImg_url();
		}
		return new ShareContent(tittle,url,imgUrl);
	}

	/**
	 * Both userDetail and director must be non-null, or the method returns null before any title
	 * or URL is built.
	 */
	public static ShareContent shareUser(UserProfileBean.UserDetail userDetail, String director, int positionCode){


		String tittle = null;
		if (userDetail == null || director == null) {
			return null;
		}

		// Only codes 12 and 13 set a title. Code 13 prefixes the user name and a space, giving for
		// example "alice " followed by the resource text. Any other code still returns content,
		// but with a null title.
		if (positionCode == 12) {
			tittle = MainApplication.getInstance().getResources().getString(R.string.user_share_tittle);
		}else if (positionCode == 13) {
			tittle = userDetail.getUser_name() + " " + MainApplication.getInstance().getResources().getString(R.string.other_user_share_tittle);
		}

		String url = buildUserUrl(positionCode,userDetail,director);
		String imgUrl = "";
		// TextUtils.isEmpty treats both null and "" as empty, so user_icon is used only when it
		// has text. Otherwise user_icon_origin is used as is, even if it is also empty.
		if (!TextUtils.isEmpty(userDetail.getUser_icon())){
			imgUrl = userDetail.getUser_icon();
		}else{
			imgUrl = userDetail.getUser_icon_origin();
		}


		return new ShareContent(tittle,url,imgUrl);

	}

	/**
	 * Same title resource as shareActivity, but the link is built from the ranking entry's
	 * share_page instead of the event page.
	 */
	public static ShareContent shareActivityRank(ActivityRankBean.ActivityInfo activityDetail){
		if (activityDetail == null) {
			return null;
		}
		String tittle = MainApplication.getInstance().getResources().getString(R.string.activity_share_tittle);
		String url = buildActivityRankUrl(activityDetail);
		String iamgeUrl = activityDetail.getImg_url();
		return new ShareContent(tittle,url,iamgeUrl);
	}
	/**
	 * Live shares carry a title and link but a null image URL.
	 */
	public static ShareContent shareLive(LiveHostInfoBean.LiveHostInfo activityDetail){
		if (activityDetail == null) {
			return null;
		}
		String tittle = MainApplication.getInstance().getResources().getString(R.string.live_share_tittle);
		String url = buildLiveUrl(activityDetail);
		return new ShareContent(tittle,url,null);
	}


	/**
	 * Value holder with getters only, so its contents are fixed at construction. The constructor
	 * used decides which fields are set, and the rest stay null.
	 */
	public static class ShareContent{

		/**
		 * text holds the share link built by the helpers, not free-form message text.
		 */
		private String title,text,imageUrl,vId,sourceUrl,videoPath;


		public String getVideoPath() {
			return videoPath;
		}
		public ShareContent() {
			super();
		}

		public ShareContent(String title, String text, String imageUrl) {
			super();
			this.title = title;
			this.text = text;
			this.imageUrl = imageUrl;
		}

		public ShareContent(String title, String text, String imageUrl,
				String videoId, String videoSourceUrl) {
			super();
			this.title = title;
			this.text = text;
			this.imageUrl = imageUrl;
			this.vId = videoId;
			this.sourceUrl = videoSourceUrl;
		}

		public ShareContent(String title, String text, String imageUrl,
				String videoId, String videoSourceUrl,String videoPath) {
			super();
			this.title = title;
			this.text = text;
			this.imageUrl = imageUrl;
			this.vId = videoId;
			this.sourceUrl = videoSourceUrl;
			this.videoPath = videoPath;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getVId() {
			return vId;
		}

		public String getSourceUrl() {
			return sourceUrl;
		}

	}



	/**
	 * Logs an "open share" event whose name and label depend on the position code. Codes 0–5 and
	 * 10–14 are logged, and any other code logs nothing. Codes 12 and 13 share one event name and
	 * differ only in the label, and so do 11 and 14.
	 */
	public static void trackShareOpen(int position){
		switch (position) {
		case 0:
			CommonTools.trackEventWithLabel("打开分享", "detail-share-click", "内容播放页");
			break;
		case 1:
			CommonTools.trackEventWithLabel("打开分享", "follow-share-click", "follow页");
			break;
		case 2:
			CommonTools.trackEventWithLabel("打开分享", "hot-share-click", "排行榜页");
			break;
		case 3:
			CommonTools.trackEventWithLabel("打开分享", "nearby-share-click", "附近人页");
			break;
		case 4:
			CommonTools.trackEventWithLabel("打开分享", "homelist-share-click", "首页播放列表");
			break;
		case 5:
			CommonTools.trackEventWithLabel("打开分享", "topvideo-share-click", "视频排行页");
			break;
		case 13:
			CommonTools.trackEventWithLabel("打开分享", "user-share-click", "用户中心页-other");
			break;
		case 12:
			CommonTools.trackEventWithLabel("打开分享", "user-share-click", "用户中心页-self");
			break;
		case 10:
			CommonTools.trackEventWithLabel("打开分享", "live-share-click", "直播分享");
			break;
		case 11:
			CommonTools.trackEventWithLabel("打开分享", "tag-share-click", "tag页面");
			break;
		case 14:
			CommonTools.trackEventWithLabel("打开分享", "tag-share-click", "discover页面");
			break;

		default:
			break;
		}
	}

	/**
	 * socialMedia 为被点击的分享按钮的view id
	 */
	public static void trackShareClick(int socialMedia,int position){
		// The outer switch picks the channel from the clicked button's view id, and the inner
		// switch picks the page from the position code. Event names follow
		// <page>-share-<channel>-click, and an unknown view id or position logs nothing.
		switch (socialMedia) {
		case R.id.ib_videodetail_copyurl:
			switch (position) {
			case 0:
				CommonTools.trackEventWithLabel("分享数", "detail-share-copy-click", "内容播放页");
				break;
			case 1:
				CommonTools.trackEventWithLabel("分享数", "follow-share-copy-click", "follow页");
				break;
			case 2:
				CommonTools.trackEventWithLabel("分享数", "hot-share-copy-click", "排行榜页");
				break;
			case 3:
				CommonTools.trackEventWithLabel("分享数", "nearby-share-copy-click", "附近人页");
				break;
			case 4:
				CommonTools.trackEventWithLabel("分享数", "homelist-share-copy-click", "首页播放列表");
				break;
			case 5:
				CommonTools.trackEventWithLabel("分享数", "topvideo-share-copy-click", "视频排行页");
				break;
			// Position 10 is logged under the user-share-* event names with its own label. Its
			// counts therefore share an event name with positions 12 and 13 and are told apart
			// only by the label.
			case 10:
				CommonTools.trackEventWithLabel("分享数", "user-share-copy-click", "直播间页");
				break;
			case 12:
				CommonTools.trackEventWithLabel("分享数", "user-share-copy-click", "用户中心页-self");
				break;
			case 13:
				CommonTools.trackEventWithLabel("分享数", "user-share-copy-click", "用户中心页-other");
				break;
			case 11:
				CommonTools.trackEventWithLabel("分享数", "tag-share-copy-click", "tag页面");
				break;
			case 14:
				CommonTools.trackEventWithLabel("分享数", "tag-share-copy-click", "discover页面");
				break;

			default:
				break;
			}
			break;

		case R.id.ib_videodetail_more:

			switch (position) {
			case 0:
				CommonTools.trackEventWithLabel("分享数", "detail-share-more-click", "内容播放页");
				break;
			case 1:
				CommonTools.trackEventWithLabel("分享数", "follow-share-more-click", "follow页");
				break;
			case 2:
				CommonTools.trackEventWithLabel("分享数", "hot-share-more-click", "排行榜页");
				break;
			case 3:
				CommonTools.trackEventWithLabel("分享数", "nearby-share-more-click", "附近人页");
				break;
			case 4:
				CommonTools.trackEventWithLabel("分享数", "homelist-share-more-click", "首页播放列表");
				break;
			case 5:
				CommonTools.trackEventWithLabel("分享数", "topvideo-share-more-click", "视频排行页");
				break;
			case 10:
				CommonTools.trackEventWithLabel("分享数", "user-share-more-click", "直播间页");
				break;
			case 12:
				CommonTools.trackEventWithLabel("分享数", "user-share-more-click", "用户中心页-self");
				break;
			case 13:
				CommonTools.trackEventWithLabel("分享数", "user-share-more-click", "用户中心页-other");
				break;
			case 11:
				CommonTools.trackEventWithLabel("分享数", "tag-share-more-click", "tag页面");
				break;
			case 14:
				CommonTools.trackEventWithLabel("分享数", "tag-share-more-click", "discover页面");
				break;

			default:
				break;
			}
			break;

		case R.id.ib_videodetail_share_facebook:

			switch (position) {
			case 0:
				CommonTools.trackEventWithLabel("分享数", "detail-share-facebook-click", "内容播放页");
				break;
			case 1:
				CommonTools.trackEventWithLabel("分享数", "follow-share-facebook-click", "follow页");
				break;
			case 2:
				CommonTools.trackEventWithLabel("分享数", "hot-share-facebook-click", "排行榜页");
				break;
			case 3:
				CommonTools.trackEventWithLabel("分享数", "nearby-share-facebook-click", "附近人页");
				break;
			case 4:
				CommonTools.trackEventWithLabel("分享数", "homelist-share-facebook-click", "首页播放列表");
				break;
			case 5:
				CommonTools.trackEventWithLabel("分享数", "topvideo-share-facebook-click", "视频排行页");
				break;
			case 10:
				CommonTools.trackEventWithLabel("分享数", "user-share-facebook-click", "直播间页");
				break;
			case 12:
				CommonTools.trackEventWithLabel("分享数", "user-share-facebook-click", "用户中心页-self");
				break;
			case 13:
				CommonTools.trackEventWithLabel("分享数", "user-share-facebook-click", "用户中心页-other");
				break;
			case 11:
				CommonTools.trackEventWithLabel("分享数", "tag-share-facebook-click", "tag页面");
				break;
			case 14:
				CommonTools.trackEventWithLabel("分享数", "tag-share-facebook-click", "discover页面");
				break;

			default:
				break;
			}
			break;

		case R.id.ib_videodetail_share_twitter:

			switch (position) {
			case 0:
				CommonTools.trackEventWithLabel("分享数", "detail-share-twitter-click", "内容播放页");
				break;
			case 1:
				CommonTools.trackEventWithLabel("分享数", "follow-share-twitter-click", "follow页");
				break;
			case 2:
				CommonTools.trackEventWithLabel("分享数", "hot-share-twitter-click", "排行榜页");
				break;
			case 3:
				CommonTools.trackEventWithLabel("分享数", "nearby-share-twitter-click", "附近人页");
				break;
			case 4:
				CommonTools.trackEventWithLabel("分享数", "homelist-share-twitter-click", "首页播放列表");
				break;
			case 5:
				CommonTools.trackEventWithLabel("分享数", "topvideo-share-twitter-click", "视频排行页");
				break;
			case 10:
				CommonTools.trackEventWithLabel("分享数", "user-share-twitter-click", "直播间页");
				break;
			case 12:
				CommonTools.trackEventWithLabel("分享数", "user-share-twitter-click", "用户中心页-self");
				break;
			case 13:
				CommonTools.trackEventWithLabel("分享数", "user-share-twitter-click", "用户中心页-other");
				break;
			case 11:
				CommonTools.trackEventWithLabel("分享数", "tag-share-twitter-click", "tag页面");
				break;
			case 14:
				CommonTools.trackEventWithLabel("分享数", "tag-share-twitter-click", "discover页面");
				break;

			default:
				break;
			}
			break;

		case R.id.ib_videodetail_share_whatsapp:

			switch (position) {
			case 0:
				CommonTools.trackEventWithLabel("分享数", "detail-share-whatsapp-click", "内容播放页");
				break;
			case 1:
				CommonTools.trackEventWithLabel("分享数", "follow-share-whatsapp-click", "follow页");
				break;
			case 2:
				CommonTools.trackEventWithLabel("分享数", "hot-share-whatsapp-click", "排行榜页");
				break;
			case 3:
				CommonTools.trackEventWithLabel("分享数", "nearby-share-whatsapp-click", "附近人页");
				break;
			case 4:
				CommonTools.trackEventWithLabel("分享数", "homelist-share-whatsapp-click", "首页播放列表");
				break;
			case 5:
				CommonTools.trackEventWithLabel("分享数", "topvideo-share-whatsapp-click", "视频排行页");
				break;
			case 10:
				CommonTools.trackEventWithLabel("分享数", "user-share-whatsapp-click", "直播间页");
				break;
			case 12:
				CommonTools.trackEventWithLabel("分享数", "user-share-whatsapp-click", "用户中心页-self");
				break;
			case 13:
				CommonTools.trackEventWithLabel("分享数", "user-share-whatsapp-click", "用户中心页-other");
				break;
			case 11:
				CommonTools.trackEventWithLabel("分享数", "tag-share-whatsapp-click", "tag页面");
				break;
			case 14:
				CommonTools.trackEventWithLabel("分享数", "tag-share-whatsapp-click", "discover页面");
				break;

			default:
				break;
			}
			break;

		// The Instagram branch has no case for position 10, so that combination falls to default
		// and logs nothing.
		case R.id.ib_videodetail_share_instagram:

			switch (position) {
			case 0:
				CommonTools.trackEventWithLabel("分享数", "detail-share-instagram-click", "内容播放页");
				break;
			case 1:
				CommonTools.trackEventWithLabel("分享数", "follow-share-instagram-click", "follow页");
				break;
			case 2:
				CommonTools.trackEventWithLabel("分享数", "hot-share-instagram-click", "排行榜页");
				break;
			case 3:
				CommonTools.trackEventWithLabel("分享数", "nearby-share-instagram-click", "附近人页");
				break;
			case 4:
				CommonTools.trackEventWithLabel("分享数", "homelist-share-instagram-click", "首页播放列表");
				break;
			case 5:
				CommonTools.trackEventWithLabel("分享数", "topvideo-share-instagram-click", "视频排行页");
				break;
			case 12:
				CommonTools.trackEventWithLabel("分享数", "user-share-instagram-click", "用户中心页-self");
				break;
			case 13:
				CommonTools.trackEventWithLabel("分享数", "user-share-instagram-click", "用户中心页-other");
				break;
			case 11:
				CommonTools.trackEventWithLabel("分享数", "tag-share-instagram-click", "tag页面");
				break;
			case 14:
				CommonTools.trackEventWithLabel("分享数", "tag-share-instagram-click", "discover页面");
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}


	/**
	 * 构建视频分享URL
	 */
	private static String buildVideoUrl(int position,VideoInfoBean videoInfo){
		
		// Parameters are appended with '&' and never '?', so where the query string starts depends
		// on the combined base and play_url.
		String base = ApiUrls.shareBaseUrl;
		String fullUrl = null;

		// Codes outside 0–5 leave positionStr empty, which yields "&position=" with no value
		// rather than dropping the parameter.
		String positionStr = "";
		switch (position) {
		case 0:
			positionStr = "detail";
			break;
		case 1:
			positionStr = "follow";
			break;
		case 2:
			positionStr = "hot";
			break;
		case 3:
			positionStr = "nearby";
			break;
		case 4:
			positionStr = "homelist";
			break;
		case 5:
			positionStr = "topvideo";
			break;	
		default:
			break;
		}
		// Example: position 2, current user u1, play_url P, owner id o9 gives base + P +
		// "&shareuse=u1&platform=android&position=hot&director=o9". Logged-out users get the same
		// link without shareuse.
		if (CommonTools.hasUserId()){
			fullUrl = new StringBuilder(base).append(videoInfo.getPlay_url())
					.append("&shareuse=")
					.append(AppSettings.getInstance().getUser().getUser_id())
					.append("&platform=").append("android")
					.append("&position=").append(positionStr)
					.append("&director=").append(videoInfo.getUser_id())// 本app用户id
					.toString();
		}else {
			fullUrl = new StringBuilder(base).append(videoInfo.getPlay_url())
					.append("&platform=").append("android")
					.append("&position=").append(positionStr)
					.append("&director=").append(videoInfo.getUser_id())// 本app用户id
					.toString();
		}
		
		return fullUrl;

	}

	/**
	 * No else branch, so the method returns null when no user id is present. When logged in,
	 * shareuse and director both carry the current user's id, and position is fixed to "publish".
	 */
	private static String buildPublishUrl(String baseUrl){

		String fullUrl = null;

		if (CommonTools.hasUserId()){
			String userId = AppSettings.getInstance().getUser().getUser_id();
			fullUrl = new StringBuilder(baseUrl)
					.append("&shareuse=")
					.append(userId)
					.append("&platform=").append("android")
					.append("&position=").append("publish")
					.append("&director=").append(userId)// 本app用户id
					.toString();
		}

		return fullUrl;

	}

	/**
	 * 构建用户分享URL
	 */
	private static String buildUserUrl(int position,UserProfileBean.UserDetail userDetail, String director){

		// Unlike buildVideoUrl, director is the caller-supplied value rather than a field of the
		// bean. The position argument does not change positionStr, which stays "user".
		String base = ApiUrls.shareBaseUrl;
		String fullUrl = null;


		String positionStr = "user";

		if (CommonTools.hasUserId()){
			fullUrl = new StringBuilder(base).append(userDetail.getProfile_page_herf())
					.append("&shareuse=")
					.append(AppSettings.getInstance().getUser().getUser_id())
					.append("&platform=").append("android")
					.append("&position=").append(positionStr)
					.append("&director=").append(director)// 本app用户id
					.toString();
		}else {
			fullUrl = new StringBuilder(base).append(userDetail.getProfile_page_herf())
					.append("&platform=").append("android")
					.append("&position=").append(positionStr)
					.append("&director=").append(director)// 本app用户id
					.toString();
		}

		return fullUrl;

	}

	
	/**
	 * Activity links add no director parameter, and position is always "tag".
	 */
	private static String buildActivityUrl(ActivityDetailBean.ActivityDetail activityDetail){
		
		String base = ApiUrls.shareBaseUrl;
		String fullUrl = null;
		
		
		String positionStr = "tag";
		
		if (CommonTools.hasUserId()){
			fullUrl = new StringBuilder(base).append(activityDetail.getEvent_page_herf())
					.append("&shareuse=")
					.append(AppSettings.getInstance().getUser().getUser_id())
					.append("&platform=").append("android")
					.append("&position=").append(positionStr)
					.toString();
		}else {
			fullUrl = new StringBuilder(base).append(activityDetail.getEvent_page_herf())
					.append("&platform=").append("android")
					.append("&position=").append(positionStr)
					.toString();
		}
		
		return fullUrl;
		
	}
	
	
	/**
	 * Same shape as buildActivityUrl, but the path comes from the ranking entry's share_page.
	 */
	private static String buildActivityRankUrl(ActivityRankBean.ActivityInfo activityInfo){
		
		String base = ApiUrls.shareBaseUrl;
		String fullUrl = null;
		
		
		String positionStr = "tag";
		
		if (CommonTools.hasUserId()){
			fullUrl = new StringBuilder(base).append(activityInfo.getShare_page())
					.append("&shareuse=")
					.append(AppSettings.getInstance().getUser().getUser_id())
					.append("&platform=").append("android")
					.append("&position=").append(positionStr)
					.toString();
		}else {
			fullUrl = new StringBuilder(base).append(activityInfo.getShare_page())
					.append("&platform=").append("android")
					.append("&position=").append(positionStr)
					.toString();
		}
		
		return fullUrl;
		
	}
	
	/**
	 * Same shape as the activity builders, with position fixed to "live" and the path from the
	 * host's share_page.
	 */
	private static String buildLiveUrl(LiveHostInfoBean.LiveHostInfo liveHostInfo){
		
		String base = ApiUrls.shareBaseUrl;
		String fullUrl = null;
		
		
		String positionStr = "live";
		
		if (CommonTools.hasUserId()){
			fullUrl = new StringBuilder(base).append(liveHostInfo.getShare_page())
					.append("&shareuse=")
					.append(AppSettings.getInstance().getUser().getUser_id())
					.append("&platform=").append("android")
					.append("&position=").append(positionStr)
					.toString();
		}else {
			fullUrl = new StringBuilder(base).append(liveHostInfo.getShare_page())
					.append("&platform=").append("android")
					.append("&position=").append(positionStr)
					.toString();
		}
		
		return fullUrl;
		
	}
	
	
	/**
	 * 添加google analytics分享来源参数
	 * @param platform 平台类型
	 */
	public static String appendGaSource(int platform, String shareUrl){
		
		// Zero works as the "no match" marker because generated resource ids are nonzero. Platform
		// codes 4, 8 and any value not listed leave the URL unchanged.
		int fromResId = 0;
		switch (platform) {
		case 1:
			fromResId = R.string.fb_gaurl;
			break;
		case 2:
			fromResId = R.string.tw_gaurl;
			break;
		case 3:
			fromResId = R.string.whatsapp_gaurl;
			break;
		case 7:
			fromResId = R.string.bbm_gaurl;
			break;
		case 9:
			fromResId = R.string.line_gaurl;
			break;
		case 5:
			fromResId = R.string.copy_gaurl;
			break;
		case 6:
			fromResId = R.string.more_gaurl;
			break;	
		default:
			break;
		}
		// Example: platform 5 appends "&from=" plus the copy_gaurl string. By Java string
		// concatenation, a null shareUrl here would become "null&from=…" instead of staying null.
		if (fromResId != 0) {
			shareUrl += "&from=" + MainApplication.getInstance().getString(fromResId);
		}
		return shareUrl;
	}
	
}
