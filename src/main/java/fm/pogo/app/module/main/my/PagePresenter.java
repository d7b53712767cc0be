package fm.pogo.app.module.main.my;

import fm.pogo.app.module.base.BasePresenter;

/**
 * The My tab shows only what is kept on the device (PlayManager).
 */
public class PagePresenter extends BasePresenter<PageView> {
}
