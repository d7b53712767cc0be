package fm.pogo.app.module.main.album.detail;

import fm.pogo.app.bean.AlbumDetailBean;
import fm.pogo.app.module.base.BasePresenter;

/**
 * One album with its tracks (params: album id).
 */
public class AlbumDetailPresenter extends BasePresenter<AlbumDetailView> {
    /**
     * params[0] must exist or this throws. A null id is left out of the query.
     */
    @Override
    public void requestData(String... params) {
        get("album", AlbumDetailBean.class, data -> view.onDataLoaded(data), "id", params[0]);
    }
}
