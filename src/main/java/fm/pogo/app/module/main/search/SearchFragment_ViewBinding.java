/*
 * Connects SearchFragment to its layout. It finds the result list and the search box, writes them
 * into the fragment's fields, and routes clicks on the search box and the clear button to their
 * handlers. The clear button gets a listener but no field. The clicked views are kept so that
 * unbind can remove their listeners after clearing the fragment's fields.
 */
package fm.pogo.app.module.main.search;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.pogo.app.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  private View viewSearchEditText;

  private View viewSearchClear;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.search_edit_text, "field 'searchEditTextView' and method 'onSearchEditTextClick'");
    // castView checks that the found view is an EditText before it is stored in the typed field.
    target.searchEditTextView = Utils.castView(view, R.id.search_edit_text, "field 'searchEditTextView'", EditText.class);
    viewSearchEditText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchEditTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_clear, "method 'onSearchClearClick'");
    viewSearchClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClearClick();
      }
    });
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.recyclerView = null;
    target.searchEditTextView = null;
    viewSearchEditText.setOnClickListener(null);
    viewSearchEditText = null;
    viewSearchClear.setOnClickListener(null);
    viewSearchClear = null;
  }
}
