/*
 * AlbumListPresenter delivers the parsed AlbumListBean to onDataLoaded on the main thread.
 */
package fm.pogo.app.module.main.album.list;

import fm.pogo.app.module.base.BaseView;

public interface AlbumListView extends BaseView {
    <D> void onDataLoaded(D data);
}
