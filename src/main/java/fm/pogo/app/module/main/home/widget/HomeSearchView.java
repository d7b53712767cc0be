/*
 * Search bar shown as the top header of the home list. It inflates its layout at full width and
 * wrapped height, then binds it with ButterKnife so that tapping the search field opens the search
 * screen.
 */
package fm.pogo.app.module.main.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.pogo.app.R;
import fm.pogo.app.util.DensityUtils;
import fm.pogo.app.module.main.search.SearchActivity;

public class HomeSearchView extends LinearLayout {
  public HomeSearchView(Context context) {
    super(context);
    initView();
  }

  public HomeSearchView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  public HomeSearchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    DensityUtils.inflate(getContext(), R.layout.home_search, this, true);
    setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ));
    // Binding must come after the inflate so the clicked view exists in this layout.
    ButterKnife.bind(this);
  }

  @OnClick(R.id.home_search)
  public void onSearchClick() {
    SearchActivity.start(getContext());
  }
}
