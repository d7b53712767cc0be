/*
 * AudioDetailPresenter delivers the parsed AudioDetailBean to showData on the main thread.
 */
package fm.pogo.app.module.main.audio.detail;

import fm.pogo.app.module.base.BaseView;

public interface AudioDetailView extends BaseView {
    <D> void showData(D data);
}
