package fm.pogo.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * All channels, as the server's JSON array of them.
 */
public class ChannelListBean extends ArrayList<ChannelListBean.Channel> {

	/**
	 * Gson fills these fields from the JSON keys. All three are strings, and each is null when its
	 * key is absent.
	 */
	public static class Channel {
		@SerializedName("id")
		private String id;
		@SerializedName("name")
		private String name;
		/** Icon code "2" to "12"; see ChannelListAdapter. */
		@SerializedName("icon")
		private String icon;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}
	}
}
