/*
 * The main screen's view; it adds nothing to BaseView's callbacks.
 */
package fm.pogo.app.module.main;

import fm.pogo.app.module.base.BaseView;

public interface MainView extends BaseView {
}
