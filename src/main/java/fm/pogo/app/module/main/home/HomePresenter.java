package fm.pogo.app.module.main.home;

import fm.pogo.app.bean.HomeBean;
import fm.pogo.app.module.base.BasePresenter;

/**
 * The home page: slides and channel rows.
 */
public class HomePresenter extends BasePresenter<HomeView> {
    /**
     * Takes no params, and any that are passed are ignored.
     */
    @Override
    public void requestData(String... params) {
        get("home", HomeBean.class, data -> view.showData(data));
    }
}
