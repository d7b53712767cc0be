/*
 * AlbumDetailPresenter delivers the parsed AlbumDetailBean to onDataLoaded on the main thread.
 */
package fm.pogo.app.module.main.album.detail;

import fm.pogo.app.module.base.BaseView;

public interface AlbumDetailView extends BaseView {
    <D> void onDataLoaded(D data);
}
