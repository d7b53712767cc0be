/*
 * The view of this screen adds no callbacks of its own beyond BaseView.
 */
package fm.pogo.app.module.main.my;

import fm.pogo.app.module.base.BaseView;

public interface PageView extends BaseView {
}
