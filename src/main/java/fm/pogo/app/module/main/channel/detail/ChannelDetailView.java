/*
 * ChannelDetailPresenter delivers the parsed ChannelDetailBean to onDataLoaded on the main thread.
 */
package fm.pogo.app.module.main.channel.detail;

import fm.pogo.app.module.base.BaseView;

public interface ChannelDetailView extends BaseView {
    <D> void onDataLoaded(D data);
}
