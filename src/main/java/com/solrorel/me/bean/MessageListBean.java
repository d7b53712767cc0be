/*
 * Holds a list of Message entries as a BaseBean body; constructors take a ready list, nothing, or
 * a Head for BaseBean. Each Message is a mutable record of strings (msg_type, is_read, msg_info,
 * user fields, v_id, img_url, lovecard_count, msg_time, self_name, c_id, commnet, is_follow and
 * g_id) plus floats for width, height and g_count. The list's toString prints body and head.
 */
package com.solrorel.me.bean;

import java.util.List;

public class MessageListBean extends BaseBean {

	public MessageListBean(List<Message> body) {
		super();
		this.body = body;
	}

	public MessageListBean() {
		super();
	}

	public MessageListBean(Head head) {
		super(head);

	}

	public static class Message {
		/**
		 * Parameters map straight onto fields of the same names; is_follow, width, height, g_count
		 * and g_id are not taken and keep their defaults of null or 0.
		 */
		public Message(String msg_type, String is_read, String msg_info,
				String user_id, String user_name, String user_icon,
				String v_id, String img_url, String lovecard_count,
				String msg_time, String self_name, String c_id,
				String commnet) {
			super();
			this.msg_type = msg_type;
			this.is_read = is_read;
			this.msg_info = msg_info;
			this.user_id = user_id;
			this.user_name = user_name;
			this.user_icon = user_icon;
			this.v_id = v_id;
			this.img_url = img_url;
			this.lovecard_count = lovecard_count;
			this.msg_time = msg_time;
			this.self_name = self_name;
			this.c_id = c_id;
			this.commnet = commnet;

		}

		/**
		 * g_count and g_id have getters only, so within the class they keep 0 and null.
		 */
		public float getG_count() {
			return g_count;
		}

		public String getG_id() {
			return g_id;
		}

		public String getCommnet() {
			return commnet;
		}

		public void setCommnet(String commnet) {
			this.commnet = commnet;
		}

		private String msg_type;
		
		/**
		 * Leaves every field at its default: strings null, floats 0.
		 */
		public Message() {
		
		}

		private String is_read;
		private String msg_info;
		private String user_id;
		private String user_name;
		private String user_icon;
		private String v_id;
		private String img_url;
		private String lovecard_count;

		public String getMsg_type() {
			return msg_type;
		}

		public void setMsg_type(String msg_type) {
			this.msg_type = msg_type;
		}

		public String getIs_read() {
			return is_read;
		}

		public void setIs_read(String is_read) {
			this.is_read = is_read;
		}

		public String getMsg_info() {
			return msg_info;
		}

		public void setMsg_info(String msg_info) {
			this.msg_info = msg_info;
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

		public String getV_id() {
			return v_id;
		}

		public void setV_id(String v_id) {
			this.v_id = v_id;
		}

		public String getImg_url() {
			return img_url;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}

		public String getLovecard_count() {
			return lovecard_count;
		}

		public void setLovecard_count(String lovecard_count) {
			this.lovecard_count = lovecard_count;
		}

		public String getMsg_time() {
			return msg_time;
		}

		public void setMsg_time(String msg_time) {
			this.msg_time = msg_time;
		}

		public String getSelf_name() {
			return self_name;
		}

		public void setSelf_name(String self_name) {
			this.self_name = self_name;
		}

		public String getC_id() {
			return c_id;
		}

		public void setC_id(String c_id) {
			this.c_id = c_id;
		}

		/**
		 * Lists twelve fields; commnet, is_follow, width, height, g_count and g_id are left out.
		 */
		@Override
		public String toString() {
			return "Message [msg_type=" + msg_type + ", is_read=" + is_read
					+ ", msg_info=" + msg_info + ", user_id=" + user_id
					+ ", user_name=" + user_name + ", user_icon=" + user_icon
					+ ", v_id=" + v_id + ", img_url=" + img_url
					+ ", lovecard_count=" + lovecard_count + ", msg_time="
					+ msg_time + ", self_name=" + self_name + ", c_id=" + c_id
					+ "]";
		}

		private String msg_time;
		private String self_name;
		private String c_id;

		public String getIs_follow() {
			return is_follow;
		}

		public void setIs_follow(String is_follow) {
			this.is_follow = is_follow;
		}

		public float getWidth() {
			return width;
		}

		public void setWidth(float width) {
			this.width = width;
		}

		public float getHeight() {
			return height;
		}

		public void setHeight(float height) {
			this.height = height;
		}

		private String is_follow;
		/**
		 * Floats, unlike the string fields around them; both stay 0 until setWidth or setHeight is
		 * called.
		 */
		private float width, height;
		private String commnet;
		private float g_count;
		private String g_id;

	}

	public List<Message> getBody() {
		return body;
	}

	public void setBody(List<Message> body) {
		this.body = body;
	}

	/**
	 * Declared after its accessors; null unless given through the list constructor or setBody.
	 */
	private List<Message> body;

	@Override
	public String toString() {
		// Concatenates the list, so each Message prints through its own toString.
		return "MessageListBean [body=" + body + ", head=" + head + "]";
	}
}
