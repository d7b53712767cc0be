/*
 * Connects MyFragment to its inflated layout. The constructor looks up the list and both tab
 * views, writes them into the fragment's fields, and routes tab clicks to onFavClick and
 * onHistoryClick. The tab views are also kept here so that unbind can detach their listeners and
 * clear every reference it set.
 */
package fm.pogo.app.module.main.my;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.pogo.app.R;

public class MyFragment_ViewBinding implements Unbinder {
  private MyFragment target;

  private View viewTabFav;

  private View viewTabHistory;

  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both as the tabFav field and as the click source for onFavClick.
    View view = Utils.findRequiredView(source, R.id.my_tab_fav, "field 'tabFav' and method 'onFavClick'");
    target.tabFav = view;
    viewTabFav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_tab_history, "field 'tabHistory' and method 'onHistoryClick'");
    target.tabHistory = view;
    viewTabHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHistoryClick();
      }
    });
  }

  @Override
  public void unbind() {
    MyFragment target = this.target;
    // Because target is cleared first, a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.recyclerView = null;
    target.tabFav = null;
    target.tabHistory = null;
    viewTabFav.setOnClickListener(null);
    viewTabFav = null;
    viewTabHistory.setOnClickListener(null);
    viewTabHistory = null;
  }
}
