/*
 * Carries a user's profile as the inherited head plus one UserDetail body, whose nested class
 * stores every profile value in a plain field with getters and setters. Most counters are strings,
 * while videos_count, likes_count, collections_count and challenge_count are ints, so callers
 * parse or format according to each field's type. Nothing is computed here; values are only stored
 * and read back.
 */
package com.solrorel.me.bean;

public class UserProfileBean extends BaseBean{

	private UserDetail body;

	public UserProfileBean() {}
	
	/**
	 * Only the head is passed on to BaseBean's constructor; body stays null, and toString then
	 * prints body=null.
	 */
	public UserProfileBean(Head head) {
		super(head);
	}

	/**
	 * Calls BaseBean's no-arg constructor, so head keeps whatever that constructor leaves, and
	 * only body is set here.
	 */
	public UserProfileBean(UserDetail body) {
		super();
		this.body = body;
	}

	public UserDetail getBody() {
		return body;
	}

	public void setBody(UserDetail body) {
		this.body = body;
	}

	@Override
	public String toString() {
		// Concatenation calls UserDetail.toString on body, and prints the text null when body is
		// unset.
		return "UserProfileBean [body=" + body + ", head=" + head + "]";
	}

	/**
	 * Each field is independent: no setter checks a value or updates another field, so a count
	 * stored as a string is kept exactly as given, including null.
	 */
	public static class UserDetail {

		private String is_followed;
		private String user_name;
		private String user_icon;
		private String user_gender;
		private String user_intro;
		private String love_count;
		private String follow_count;
		private String fans_count;
		private String is_block;
		private String profile_page_herf;
		private String is_blue;
		private String live_gift;
		private int videos_count;
		private int likes_count;
		private int collections_count;
		private String video_likes_count;
		private String user_icon_origin;
		
		/**
		 * challenge_count has this getter but no setter, so a UserDetail created with new reads 0
		 * unless the field itself is written.
		 */
		public int getChallenge_count() {
			return challenge_count;
		}

		private int challenge_count;

		public String getIs_blue() {
			return is_blue;
		}

		public void setIs_blue(String is_blue) {
			this.is_blue = is_blue;
		}

		public String getLive_gift() {
			return live_gift;
		}

		public void setLive_gift(String live_gift) {
			this.live_gift = live_gift;
		}

		public String getIs_block() {
			return is_block;
		}

		public void setIs_block(String is_block) {
			this.is_block = is_block;
		}

		public String getProfile_page_herf() {
			return profile_page_herf;
		}

		public void setProfile_page_herf(String profile_page_herf) {
			this.profile_page_herf = profile_page_herf;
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

		public String getUser_gender() {
			return user_gender;
		}

		public void setUser_gender(String user_gender) {
			this.user_gender = user_gender;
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

		public String getIs_followed() {
			return is_followed;
		}

		public void setIs_followed(String is_followed) {
			this.is_followed = is_followed;
		}

		public int getVideos_count() {
			return videos_count;
		}

		public void setVideos_count(int videos_count) {
			this.videos_count = videos_count;
		}

		public int getLikes_count() {
			return likes_count;
		}

		public void setLikes_count(int likes_count) {
			this.likes_count = likes_count;
		}

		public int getCollections_count() {
			return collections_count;
		}

		public void setCollections_count(int collections_count) {
			this.collections_count = collections_count;
		}

		@Override
		public String toString() {
			// Prints only part of the state: is_block, profile_page_herf, is_blue, live_gift,
			// video_likes_count, user_icon_origin and challenge_count are left out, and
			// is_followed appears under the label is_follow.
			return "UserDetail [user_name=" + user_name + ", user_icon=" + user_icon + ", user_gender=" + user_gender + ", user_intro=" + user_intro + ", love_count=" + love_count + ", follow_count=" + follow_count + ", fans_count=" + fans_count + ", is_follow=" + is_followed + ", videos_count=" + videos_count + ", likes_count=" + likes_count + ", collections_count=" + collections_count + "]";
		}

		/**
		 * video_likes_count is a string while likes_count is an int; they are stored separately
		 * and neither is derived from the other.
		 */
		public String getVideo_likes_count() {
			return video_likes_count;
		}

		public void setVideo_likes_count(String video_likes_count) {
			this.video_likes_count = video_likes_count;
		}

		public String getUser_icon_origin() {
			return user_icon_origin;
		}

		public void setUser_icon_origin(String user_icon_origin) {
			this.user_icon_origin = user_icon_origin;
		}

		

	}
}
