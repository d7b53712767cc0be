/*
 * The search screen's view; the search presenter hands each loaded album list to onDataLoaded.
 */
package fm.pogo.app.module.main.search;

import fm.pogo.app.module.base.BaseView;

public interface PageView extends BaseView {
    <D> void onDataLoaded(D data);
}
