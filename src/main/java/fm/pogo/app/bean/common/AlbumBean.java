/*
 * Holds one album as Gson reads it from the server's JSON, each field under the key named in its
 * SerializedName, so Java names can change without breaking parsing.
 */
package fm.pogo.app.bean.common;

import com.google.gson.annotations.SerializedName;

/**
 * One album as the server lists it; the counts come as text and are shown as they are.
 */
public class AlbumBean {
	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("picture")
	private String picture;
	@SerializedName("description")
	private String description;
	/**
	 * Kept as text, so both a JSON string and a JSON number fit and reach the screen without
	 * parsing.
	 */
	@SerializedName("totalCount")
	private String totalCount;
	/**
	 * Also text; nothing here compares it with totalCount.
	 */
	@SerializedName("showCount")
	private String showCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getShowCount() {
		return showCount;
	}

	public void setShowCount(String showCount) {
		this.showCount = showCount;
	}
}
