package fm.pogo.app.module.main;

import fm.pogo.app.module.base.BasePresenter;

/**
 * The main screen's tabs load nothing themselves.
 */
public class MainPresenter extends BasePresenter<MainView> {
}
