package fm.pogo.app.module.main.album.list;

import fm.pogo.app.bean.AlbumListBean;
import fm.pogo.app.module.base.BasePresenter;

/**
 * A list of albums (params: type, channel id, order, album id; see AlbumListActivity).
 */
public class AlbumListPresenter extends BasePresenter<AlbumListView> {
    /**
     * All four params must be present, but any of them may be null to leave that query parameter
     * out.
     */
    @Override
    public void requestData(String... params) {
        get("albums", AlbumListBean.class, data -> view.onDataLoaded(data),
                "type", params[0], "channelId", params[1], "by", params[2], "albumId", params[3]);
    }
}
