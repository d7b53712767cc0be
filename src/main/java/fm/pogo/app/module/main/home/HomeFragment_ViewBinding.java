/*
 * Connects HomeFragment to its layout. The constructor looks up the list view into the fragment's
 * field and routes clicks on the menu view to onMenuClick through a debouncing listener. unbind
 * undoes both and may run only once; a second call throws IllegalStateException because the target
 * is already cleared.
 */
package fm.pogo.app.module.main.home;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.pogo.app.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View homeMenuView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.home_menu, "method 'onMenuClick'");
    homeMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    homeMenuView.setOnClickListener(null);
    homeMenuView = null;
  }
}
