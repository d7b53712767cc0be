package fm.pogo.app.module.main.search;

import fm.pogo.app.bean.AlbumListBean;
import fm.pogo.app.module.base.BasePresenter;

/**
 * Albums whose name or description holds a keyword (params: keyword).
 */
public class PagePresenter extends BasePresenter<PageView> {
    /**
     * params[0] must exist or this throws. A null keyword is left out of the query.
     */
    @Override
    public void requestData(String... params) {
        get("search", AlbumListBean.class, data -> view.onDataLoaded(data), "keyword", params[0]);
    }
}
