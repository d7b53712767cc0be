/*
 * Gson target for one track's detail response: the track under "audio", its album under "album",
 * and related albums under "relate".
 */
package fm.pogo.app.bean;

import com.google.gson.annotations.SerializedName;

import fm.pogo.app.bean.common.AlbumBean;
import fm.pogo.app.bean.common.AudioBean;

import java.util.List;

public class AudioDetailBean {
	@SerializedName("audio")
	private AudioBean audio;
	/**
	 * Typed as the detailed album so that the album's track list is parsed as well.
	 */
	@SerializedName("album")
	private AlbumDetailBean album;
	@SerializedName("relate")
	private List<AlbumBean> relate;


	public AlbumDetailBean getAlbum() {
		return album;
	}

	public AudioBean getAudio() {
		return audio;
	}

	public List<AlbumBean> getRelate() {
		return relate;
	}

	public void setAlbum(AlbumDetailBean album) {
		this.album = album;
	}

	public void setAudio(AudioBean audio) {
		this.audio = audio;
	}

	public void setRelate(List<AlbumBean> relate) {
		this.relate = relate;
	}
}
