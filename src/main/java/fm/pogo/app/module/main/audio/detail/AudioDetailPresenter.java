package fm.pogo.app.module.main.audio.detail;

import fm.pogo.app.bean.AudioDetailBean;
import fm.pogo.app.module.base.BasePresenter;

/**
 * One track with its album and related albums (params: album id, audio id).
 */
public class AudioDetailPresenter extends BasePresenter<AudioDetailView> {
    /**
     * Needs two params, album id then audio id; a null one is left out of the query.
     */
    @Override
    public void requestData(String... params) {
        get("audio", AudioDetailBean.class, data -> view.showData(data), "albumId", params[0], "audioId", params[1]);
    }
}
