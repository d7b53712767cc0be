/*
 * An album whose JSON also carries its track list under "list". Gson both parses and prints it,
 * and the accessors treat a missing list as empty.
 */
package fm.pogo.app.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import fm.pogo.app.bean.common.AlbumBean;
import fm.pogo.app.bean.common.AudioBean;

import java.util.List;

public class AlbumDetailBean extends AlbumBean {

	@SerializedName("list")
	private List<AudioBean> list;

	/**
	 * Returns null for null or empty input instead of handing it to Gson.
	 */
	public static AlbumDetailBean toObject(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return new Gson().fromJson(json, AlbumDetailBean.class);
	}


	/**
	 * Returns null when the list is absent or the index is past its end, e.g. index 3 on a 3-item
	 * list.
	 */
	public AudioBean get(int index) {
		if (list != null && list.size() > index) {
			return list.get(index);
		}
		return null;
	}

	public List<AudioBean> getList() {
		return list;
	}

	public void setList(List<AudioBean> list) {
		this.list = list;
	}

	public int size() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public String toString() {
		return new GsonBuilder().create().toJson(this);
	}
}
