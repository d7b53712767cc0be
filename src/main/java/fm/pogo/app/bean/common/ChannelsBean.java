package fm.pogo.app.bean.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One row of albums on the home page or in a channel; type is the order its full list is asked for
 * in.
 */
public class ChannelsBean {
	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("type")
	private String type;
	/**
	 * Null when the reply has no list key, since Gson does not supply an empty list.
	 */
	@SerializedName("list")
	private List<AlbumBean> list;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public List<AlbumBean> getList() {
		return list;
	}
}
