/*
 * Links HomeSearchView to its layout by routing clicks on the search view to onSearchClick through
 * a debouncing listener. unbind removes that listener and clears the references.
 */
package fm.pogo.app.module.main.home.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.pogo.app.R;

public class HomeSearchView_ViewBinding implements Unbinder {
  private HomeSearchView target;

  private View homeSearchView;

  public HomeSearchView_ViewBinding(final HomeSearchView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.home_search, "method 'onSearchClick'");
    homeSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeSearchView target = this.target;
    // target is nulled on the first unbind, which is how a repeat call is detected and rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    homeSearchView.setOnClickListener(null);
    homeSearchView = null;
  }
}
