package fm.pogo.app.bean.common;

/**
 * One entry of the local play history: the album and the track last played in it, and when.
 */
public class PlayHistoryBean {
	/**
	 * PlayManager stores this bean as JSON keyed by these field names, so renaming a field loses
	 * saved history.
	 */
	private String albumId;
	private String albumName;
	private String albumPic;
	private AudioBean audioBean;
	/**
	 * Milliseconds since the epoch, taken from System.currentTimeMillis when PlayManager saves the
	 * entry.
	 */
	private long saveTime;

	public PlayHistoryBean(String albumId, String albumName, String albumPic, AudioBean audioBean, long saveTime) {
		this.albumId = albumId;
		this.albumName = albumName;
		this.albumPic = albumPic;
		this.audioBean = audioBean;
		this.saveTime = saveTime;
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getAlbumPic() {
		return albumPic;
	}

	public AudioBean getAudioBean() {
		return audioBean;
	}

	public long getSaveTime() {
		return saveTime;
	}
}
