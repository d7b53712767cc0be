/*
 * Holds a list of ranked users under body next to the inherited head. Each UserRank extends
 * FollowersAndFansBean.FollowersAndFans. It reuses that class's user_id, user_icon, user_name and
 * is_followed fields through overriding accessors. It adds its own counts, intro data, a list of
 * latest videos and a boolean check flag.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * 推荐的排行榜的json解析bean
 * 
 */
public class UserRankBean extends BaseBean {

	/**
	 * Null when the bean is built with the no-arg or Head constructor; toString then prints
	 * body=null.
	 */
	private List<UserRank> body;

	public UserRankBean() {}
	
	public UserRankBean(Head head) {
		super(head);
	}

	public UserRankBean(List<UserRank> body) {
		super();
		this.body = body;
	}

	public List<UserRank> getBody() {
		return body;
	}

	public void setBody(List<UserRank> body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "UserRankBean [body=" + body + ", head=" + head + "]";
	}

	/**
	 * The overriding accessors below read and write the parent's user_id, user_icon, user_name and
	 * is_followed fields directly, so those fields must stay visible to this subclass.
	 */
	public static class UserRank extends FollowersAndFansBean.FollowersAndFans{
		private String follow_count;
		private String fans_count;
		private String hearts;

		private String upload_count;
		private String love_count;
		private String intro_type;
		private String user_intro;

		private List<VideoInfoBean> latest_video;

		/**
		 * Kept only in memory through isCheck and setCheck; it starts false and is not part of
		 * toString.
		 */
		private boolean isCheck;
		
		public String getFans_count() {
			return fans_count;
		}

		public void setFans_count(String fans_count) {
			this.fans_count = fans_count;
		}

		public String getFollow_count() {
			return follow_count;
		}

		public void setFollow_count(String follow_count) {
			this.follow_count = follow_count;
		}

		public String getHearts() {
			return hearts;
		}

		public void setHearts(String hearts) {
			this.hearts = hearts;
		}

		@Override
		public String getUser_id() {
			return user_id;
		}

		@Override
		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		@Override
		public String getUser_icon() {
			return user_icon;
		}

		@Override
		public void setUser_icon(String user_icon) {
			this.user_icon = user_icon;
		}

		@Override
		public String getUser_name() {
			return user_name;
		}

		@Override
		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getUpload_count() {
			return upload_count;
		}

		public void setUpload_count(String upload_count) {
			this.upload_count = upload_count;
		}

		public String getLove_count() {
			return love_count;
		}

		public void setLove_count(String love_count) {
			this.love_count = love_count;
		}

		@Override
		public String getIs_followed() {
			return is_followed;
		}

		@Override
		public void setIs_followed(String is_followed) {
			this.is_followed = is_followed;
		}

		public String getIntro_type() {
			return intro_type;
		}

		public void setIntro_type(String intro_type) {
			this.intro_type = intro_type;
		}

		/**
		 * Returns the stored list itself, which may be null; changes a caller makes to it show up
		 * in this UserRank.
		 */
		public List<VideoInfoBean> getLatest_video() {
			return latest_video;
		}

		public void setLatest_video(List<VideoInfoBean> latest_video) {
			this.latest_video = latest_video;
		}
		@Override
		public String toString() {
			// Prints only identity, upload_count, love_count and is_followed; follow_count,
			// fans_count, hearts, the intro fields, latest_video and the check flag are omitted.
			return "UserRank [user_id=" + user_id + ", user_icon=" + user_icon + ", user_name=" + user_name + ", upload_count=" + upload_count + ", love_count=" + love_count + ", is_followed=" + is_followed + "]";
		}

		public String getUser_intro() {
			return user_intro;
		}

		public void setUser_intro(String user_intro) {
			this.user_intro = user_intro;
		}

		public boolean isCheck() {
			return isCheck;
		}

		public void setCheck(boolean isCheck) {
			this.isCheck = isCheck;
		}

	}
}
