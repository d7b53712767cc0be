/*
 * Holds one video's data: its uploader, play and image URLs, counters, size, tags, mentioned
 * users, music, and live or recommendation extras. As a Parcelable it can be written to and
 * rebuilt from a Parcel. writeToParcel and the Parcel constructor move a fixed subset of fields in
 * one shared order. rec_users, the live fields, shoot_type, isVideoRecommend and rec_live are not
 * parceled, so they come back null or false. getWidth and getHeight substitute 480 for a zero size
 * and write into the other dimension while doing so.
 */
package com.solrorel.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoInfoBean implements Parcelable {

	/**
	 * Parcelable requires this public static CREATOR; createFromParcel delegates to the protected
	 * constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static final Creator<VideoInfoBean> CREATOR = new Creator<VideoInfoBean>() {
		@Override
		public VideoInfoBean createFromParcel(Parcel in) {
			return new VideoInfoBean(in);
		}

		@Override
		public VideoInfoBean[] newArray(int size) {
			return new VideoInfoBean[size];
		}
	};
	private String user_id;
	private String user_name;
	private String user_icon;
	private String source_url;
	private String play_url;
	private String img_url;
	private String is_followed;
	private String is_sendlove;
	private String play_count;
	private String share_count;
	private String pro_love_count;
	private String duration;
	private String upload_at;
	private String comment_count;
	private String description;
	private String v_description;
	private String identifier;
	private long distance;
	private String love_count;
	private String v_id;
	private String is_users;
	/**
	 * A value of 0 makes getWidth and getHeight report 480 instead.
	 */
	private float width;
	private float height;
	private String is_event;
	private String tag_id;
	private String tag_name;
	private String gif_url;
	private String u_id;
	private String title;
	private String comment_forbidden;
	private ArrayList<Tags> tags_id;
	private ArrayList<AtUser> at_users;
	private List<Recommend> rec_users;
	private String is_live;
	private String viewer;
	private String room_id;
	private String live_pic;
	private String user_count;
	private String live_intro;

	/**
	 * Has only a getter and, like the live fields above, is not written to a Parcel.
	 */
	private String shoot_type;

	/**
	 * Set only by the public constructor; it is not parceled, so a copy rebuilt from a Parcel
	 * always has false.
	 */
	private boolean isVideoRecommend = false;

	private MusicInfoBean music_info;

	private List<LiveRecommendBean.LiveItemBean> rec_live;

    public String getShoot_type() {
        return shoot_type;
    }

    /**
     * Reads fields in exactly the order and with exactly the types that writeToParcel writes them.
     * Adding, removing or reordering a field on one side without the other shifts every later read
     * and yields wrong values or a failure.
     */
    protected VideoInfoBean(Parcel in) {
		user_id = in.readString();
		user_name = in.readString();
		user_icon = in.readString();
		source_url = in.readString();
		play_url = in.readString();
		img_url = in.readString();
		is_followed = in.readString();
		is_sendlove = in.readString();
		play_count = in.readString();
		share_count = in.readString();
		pro_love_count = in.readString();
		duration = in.readString();
		upload_at = in.readString();
		comment_count = in.readString();
		description = in.readString();
		v_description = in.readString();
		identifier = in.readString();
		distance = in.readLong();
		love_count = in.readString();
		v_id = in.readString();
		is_users = in.readString();
		width = in.readFloat();
		height = in.readFloat();
		is_event = in.readString();
		tag_id = in.readString();
		tag_name = in.readString();
		gif_url = in.readString();
		u_id = in.readString();
		title = in.readString();
		comment_forbidden = in.readString();
		// readArrayList, given the element class's loader, rebuilds the lists written by
		// writeList. Elements must be of a type that Parcel.writeValue supports, and the raw
		// ArrayList is assigned without a type check.
		tags_id = in.readArrayList(Tags.class.getClassLoader());
		at_users = in.readArrayList(AtUser.class.getClassLoader());
		// Read as a Parcelable with MusicInfoBean's loader; a null written by writeParcelable
		// comes back as null.
		music_info = in.readParcelable(MusicInfoBean.class.getClassLoader());
	}

	/**
	 * The only public constructor; every field other than isVideoRecommend starts as null, 0 or
	 * false until set.
	 */
	public VideoInfoBean(boolean isVideoRecommend) {
		super();
		this.isVideoRecommend = isVideoRecommend;
	}

	public boolean isVideoRecommend() {
		return isVideoRecommend;
	}

	public String getViewer() {
		return viewer;
	}

	public String getRoom_id() {
		return room_id;
	}

	public String getLive_pic() {
		return live_pic;
	}

	public String getUser_count() {
		return user_count;
	}

	public String getLive_intro() {
		return live_intro;
	}

	public String getIs_live() {
		return is_live;
	}

	public void setIs_live(String is_live) {
		this.is_live = is_live;
	}

	public List<LiveRecommendBean.LiveItemBean> getRec_live() {
		return rec_live;
	}

	public void setRec_live(List<LiveRecommendBean.LiveItemBean> rec_live) {
		this.rec_live = rec_live;
	}

	/**
	 * Writes the parceled subset in the order the Parcel constructor reads it, so any field added
	 * here must be read at the same position there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(user_id);
		dest.writeString(user_name);
		dest.writeString(user_icon);
		dest.writeString(source_url);
		dest.writeString(play_url);
		dest.writeString(img_url);
		dest.writeString(is_followed);
		dest.writeString(is_sendlove);
		dest.writeString(play_count);
		dest.writeString(share_count);
		dest.writeString(pro_love_count);
		dest.writeString(duration);
		dest.writeString(upload_at);
		dest.writeString(comment_count);
		dest.writeString(description);
		dest.writeString(v_description);
		dest.writeString(identifier);
		dest.writeLong(distance);
		dest.writeString(love_count);
		dest.writeString(v_id);
		dest.writeString(is_users);
		dest.writeFloat(width);
		dest.writeFloat(height);
		dest.writeString(is_event);
		dest.writeString(tag_id);
		dest.writeString(tag_name);
		dest.writeString(gif_url);
		dest.writeString(u_id);
		dest.writeString(title);
		dest.writeString(comment_forbidden);
		dest.writeList(tags_id);
		dest.writeList(at_users);
		dest.writeParcelable(music_info, flags);
	}

	/**
	 * Returning 0 reports no special contents such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getIs_users() {
		return is_users;
	}

	public void setIs_users(String is_users) {
		this.is_users = is_users;
	}

	public List<Recommend> getRec_users() {
		return rec_users;
	}

	public void setRec_users(List<Recommend> rec_users) {
		this.rec_users = rec_users;
	}

	/**
	 * Implements Serializable; the rec_users list that holds these is not written by
	 * writeToParcel.
	 */
	public static class Recommend implements Serializable {
		private String user_icon;
		private String user_id;
		private String user_name;
		private boolean is_more;
		private boolean is_follow;

		/**
		 * The boolean accessors are named is_more and is_follow without a get prefix, and both
		 * flags start false, including after the three-argument constructor.
		 */
		public boolean is_more() {
			return is_more;
		}

		public void setIs_more(boolean is_more) {
			this.is_more = is_more;
		}

		public boolean is_follow() {
			return is_follow;
		}

		public void setIs_follow(boolean is_follow) {
			this.is_follow = is_follow;
		}

		public Recommend() {
		}

		public Recommend(String user_icon, String user_id, String user_name) {
			super();
			this.user_icon = user_icon;
			this.user_id = user_id;
			this.user_name = user_name;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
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

		@Override
		public String toString() {
			return "Recommend{" +
					"user_icon='" + user_icon + '\'' +
					", user_id='" + user_id + '\'' +
					", user_name='" + user_name + '\'' +
					'}';
		}
	}

	public String getPlay_count() {
		return play_count;
	}

	public void setPlay_count(String play_count) {
		this.play_count = play_count;
	}

	public String getShare_count() {
		return share_count;
	}

	public void setShare_count(String share_count) {
		this.share_count = share_count;
	}

	public String getPro_love_count() {
		return pro_love_count;
	}

	public void setPro_love_count(String pro_love_count) {
		this.pro_love_count = pro_love_count;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getUpload_at() {
		return upload_at;
	}

	public void setUpload_at(String upload_at) {
		this.upload_at = upload_at;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored list itself; a copy rebuilt from a Parcel gets a new list from
	 * readArrayList, so edits to one copy do not reach the other.
	 */
	public ArrayList<Tags> getTags_id() {
		return tags_id;
	}

	public void setTags_id(ArrayList<Tags> tags_id) {
		this.tags_id = tags_id;
	}

	public String getV_description() {
		return v_description;
	}

	public void setV_description(String v_description) {
		this.v_description = v_description;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public String getPlay_url() {
		return play_url;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getIs_followed() {
		return is_followed;
	}

	public void setIs_followed(String is_followed) {
		this.is_followed = is_followed;
	}

	public String getIs_sendlove() {
		return is_sendlove;
	}

	public void setIs_sendlove(String is_sendlove) {
		this.is_sendlove = is_sendlove;
	}

	public String getLove_count() {
		return love_count;
	}

	public void setLove_count(String love_count) {
		this.love_count = love_count;
	}

	public String getV_id() {
		return v_id;
	}

	public void setV_id(String v_id) {
		this.v_id = v_id;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Not a pure getter: when width is 0 it sets height to 480 and returns 480, while width stays
	 * 0. With width 0 and height 720, getWidth returns 480 and height becomes 480, so the pair
	 * reads as square. Calling getHeight first still returns 720, because the overwrite has not
	 * happened yet.
	 */
	public float getWidth() {
		if (width == 0) {
			setHeight(480);
			return 480;
		}
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Mirror of getWidth: a zero height sets width to 480 and returns 480. If both are 0,
	 * whichever getter runs first fills in the other dimension. Both then report 480, while the
	 * field read first stays 0.
	 */
	public float getHeight() {
		if (height == 0) {
			setWidth(480);
			return 480;
		}
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getIs_event() {
		return is_event;
	}

	public void setIs_event(String is_event) {
		this.is_event = is_event;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getGif_url() {
		return gif_url;
	}

	public void setGif_url(String gif_url) {
		this.gif_url = gif_url;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public ArrayList<AtUser> getAt_users() {
		return at_users;
	}

	public void setAt_users(ArrayList<AtUser> at_users) {
		this.at_users = at_users;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public MusicInfoBean getMusic_info() {
		return music_info;
	}

	public void setMusic_info(MusicInfoBean music_info) {
		this.music_info = music_info;
	}

	public String getComment_forbidden() {
		return comment_forbidden;
	}

	public void setComment_forbidden(String comment_forbidden) {
		this.comment_forbidden = comment_forbidden;
	}

}
