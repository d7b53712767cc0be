package fm.pogo.app.manager;

import fm.pogo.app.bean.AlbumDetailBean;

/**
 * What the player plays: the album the player page handed on and the index of its track. The
 * page sets them, then asks AudioPlayerService to play; the service moves the index on next and
 * previous, and clears both when it stops.
 */
public final class PlayHistoryManager {
    private static final PlayHistoryManager INSTANCE = new PlayHistoryManager();

    private AlbumDetailBean albumDetail;
    /**
     * -1 means no track is chosen. clear resets to it and also nulls the album.
     */
    private int index = -1;

    private PlayHistoryManager() {
    }

    public static PlayHistoryManager getInstance() {
        return INSTANCE;
    }

    public AlbumDetailBean getAlbumDetail() {
        return albumDetail;
    }

    /**
     * This does not reset the index, so set both together to keep the index within the new album's
     * tracks.
     */
    public void setAlbum(AlbumDetailBean albumDetail) {
        this.albumDetail = albumDetail;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void clear() {
        albumDetail = null;
        index = -1;
    }
}
