package fm.pogo.app.module.main.channel.detail;

import fm.pogo.app.bean.ChannelDetailBean;
import fm.pogo.app.module.base.BasePresenter;

/**
 * One channel (params: channel id): its slides and sections.
 */
public class ChannelDetailPresenter extends BasePresenter<ChannelDetailView> {
    /**
     * params[0] must exist or this throws. A null id is left out of the query.
     */
    @Override
    public void requestData(String... params) {
        get("channel", ChannelDetailBean.class, data -> view.onDataLoaded(data), "id", params[0]);
    }
}
