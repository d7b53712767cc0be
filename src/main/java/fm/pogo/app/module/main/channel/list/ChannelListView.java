/*
 * ChannelListPresenter delivers the parsed ChannelListBean to onDataLoaded on the main thread.
 */
package fm.pogo.app.module.main.channel.list;

import fm.pogo.app.module.base.BaseView;

public interface ChannelListView extends BaseView {
    <D> void onDataLoaded(D data);
}
