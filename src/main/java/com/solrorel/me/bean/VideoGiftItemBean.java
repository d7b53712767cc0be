/*
 * Holds one gift entry, the sender's u_id and user_icon plus the gift icon, fixed at construction
 * and exposed only through getters.
 */
package com.solrorel.me.bean;

public class VideoGiftItemBean {
	private String u_id;
	private String user_icon;
	private String icon;
	
	public VideoGiftItemBean(String u_id, String userIcon, String icon) {
		super();
		this.u_id = u_id;
		this.user_icon = userIcon;
		this.icon = icon;
	}
	
	public String getU_id() {
		return u_id;
	}
	public String getUser_icon() {
		return user_icon;
	}
	public String getIcon() {
		return icon;
	}
}
