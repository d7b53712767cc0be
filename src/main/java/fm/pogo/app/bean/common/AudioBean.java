package fm.pogo.app.bean.common;

import com.google.gson.annotations.SerializedName;

/**
 * One track of an album: its duration in seconds and the URL it streams from.
 */
public class AudioBean {
	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	/**
	 * Whole seconds. A missing key leaves 0, which DurationFormatter shows as "0:00".
	 */
	@SerializedName("duration")
	private int duration;
	@SerializedName("playCount")
	private String playCount;
	@SerializedName("url")
	private String url;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDuration() {
		return duration;
	}

	public String getPlayCount() {
		return playCount;
	}

	public String getUrl() {
		return url;
	}
}
