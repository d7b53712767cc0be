/*
 * GETs /fm/channels and hands the parsed ChannelListBean to the view's onDataLoaded.
 */
package fm.pogo.app.module.main.channel.list;

import fm.pogo.app.bean.ChannelListBean;
import fm.pogo.app.module.base.BasePresenter;

/**
 * All channels.
 */
public class ChannelListPresenter extends BasePresenter<ChannelListView> {
    /**
     * The params are not read; every call sends no query.
     */
    @Override
    public void requestData(String... params) {
        get("channels", ChannelListBean.class, data -> view.onDataLoaded(data));
    }
}
