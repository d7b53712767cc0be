/*
 * One slide entry with a picture, a title and a target value read from the JSON "url" key.
 */
package fm.pogo.app.bean.common;

import com.google.gson.annotations.SerializedName;

public class SlideBean {
	@SerializedName("picture")
	private String picture;
	/**
	 * The JSON key is "url", but the value is exposed as the album id through getAlbumId.
	 */
	@SerializedName("url")
	private String albumId;
	@SerializedName("title")
	private String title;


	public String getAlbumId() {
		return albumId;
	}

	public String getPicture() {
		return picture;
	}

	public String getTitle() {
		return title;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
