/*
 * HomePresenter delivers the parsed HomeBean to showData on the main thread.
 */
package fm.pogo.app.module.main.home;

import fm.pogo.app.module.base.BaseView;

public interface HomeView extends BaseView {
    <D> void showData(D data);
}
