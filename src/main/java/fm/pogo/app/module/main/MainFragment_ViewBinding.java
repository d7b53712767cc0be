/*
 * Binds MainFragment's annotated fields and click handlers to views found in a given root, and
 * clears them again on unbind. The constructor fills the fields and attaches debounced listeners.
 * It keeps its own references to the three clickable views so that unbind can detach their
 * listeners, since the play button has no field in the fragment.
 */
package fm.pogo.app.module.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.pogo.app.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  private View viewTabHome;
  private View viewTabMy;
  private View viewTabPlay;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a layout missing one of these ids fails here instead of leaving
    // a null field.
    target.tabPlayImg = Utils.findRequiredViewAsType(source, R.id.main_tab_play_img, "field 'tabPlayImg'", SimpleDraweeView.class);
    target.tabPlayStatus = Utils.findRequiredViewAsType(source, R.id.home_tab_play_status, "field 'tabPlayStatus'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.main_tab_home, "field 'tabHome' and method 'onTabHomeClick'");
    target.tabHome = view;
    viewTabHome = view;
    // The debouncing listener ignores clicks that follow too closely on one just handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabHomeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_tab_my, "field 'tabMy' and method 'onTabMyClick'");
    target.tabMy = view;
    viewTabMy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabMyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_tab_play, "method 'onTabPlayClick'");
    viewTabPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabPlayClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind fails, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabPlayImg = null;
    target.tabPlayStatus = null;
    target.content = null;
    target.tabHome = null;
    target.tabMy = null;

    // Removing the listeners drops the anonymous classes' hold on the fragment.
    viewTabHome.setOnClickListener(null);
    viewTabHome = null;
    viewTabMy.setOnClickListener(null);
    viewTabMy = null;
    viewTabPlay.setOnClickListener(null);
    viewTabPlay = null;
  }
}
