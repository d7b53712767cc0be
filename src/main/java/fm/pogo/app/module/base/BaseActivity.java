/*
 * Base activity whose onCreate runs a fixed sequence: dark status bar text on Android M and later,
 * then handleIntent with the launch intent, then content setup. Content comes either from a
 * subclass fragment placed into a shared layout with an optional toolbar, or from a plain layout
 * id. The hosted fragment gets the first say on back presses and receives activity results.
 */
package fm.pogo.app.module.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import fm.pogo.app.R;
import fm.pogo.app.widget.Toolbar;

public abstract class BaseActivity extends FragmentActivity {
  protected BaseFragment currentFragment;

  /**
   * A fragment from createFragment wins over getContentViewId; with neither, setup stops with an
   * Error.
   */
  private void initContent(Bundle savedInstanceState) {
    currentFragment = createFragment();
    int contentId = getContentViewId();
    if (currentFragment != null) {
      setContentView(R.layout.activity_base);
      addToolbar((ViewGroup) findViewById(R.id.activity_base_main));
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.activity_base_content, currentFragment);
      transaction.commit();
    } else if (contentId > 0) {
      setContentView(contentId);
    } else {
      throw new Error("请设置Fragment或者contenViewId");
    }
  }

  public int getContentViewId() {
    return -1;
  }

  public BaseFragment createFragment() {
    return null;
  }

  /**
   * Passes the result's extras on to the fragment, or null when no data intent came back.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (currentFragment != null) {
      Bundle bundle = null;
      if (data != null) {
        bundle = data.getExtras();
      }

      currentFragment.onResultReceived(requestCode, resultCode, bundle);
    }
  }

  @Override public void onBackPressed() {
    // The fragment may consume the press by returning true; otherwise the default behaviour runs.
    if (currentFragment == null || !currentFragment.handleBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Final, so subclasses customise through handleIntent, createFragment, getContentViewId and
   * getToolbarTitle. handleIntent runs before createFragment, so intent values are ready when the
   * fragment is built.
   */
  @Override protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      //设置状态栏文字为暗色
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    if (getIntent() != null) {
      handleIntent(getIntent());
    }
    initContent(savedInstanceState);
  }

  protected void handleIntent(Intent intent) {
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  private void addToolbar(ViewGroup main) {
    String title = getToolbarTitle();
    if (title != null) {
      Toolbar toolbar = new Toolbar(this);
      toolbar.setTitle(title);
      toolbar.setOnBackClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          onBackPressed();
        }
      });
      // Index 0 puts the toolbar first in the container, ahead of the content.
      main.addView(toolbar, 0);
    }
  }

  public String getToolbarTitle() {
    return null;
  }
}
