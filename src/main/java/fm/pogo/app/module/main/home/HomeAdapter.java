/*
 * Builds the home list by wrapping a HomeNewAdapter of channel rows and placing header views above
 * them. setData stores the slides and channels, then refreshViews removes all headers and footers.
 * It re-adds a search header, plus a focus banner header when there are slides, and hands the
 * channels to the inner adapter. The banner is kept in a field so the host can pause and resume
 * its auto-scroll.
 */
package fm.pogo.app.module.main.home;

import android.content.Context;

import fm.pogo.app.bean.HomeBean;
import fm.pogo.app.bean.common.ChannelsBean;
import fm.pogo.app.bean.common.SlideBean;
import fm.pogo.app.module.main.home.widget.HomeFocusView;
import fm.pogo.app.module.main.home.widget.HomeSearchView;
import fm.pogo.app.widget.headerfooterRecyclerView.HeaderFooterRecyclerViewAdapter;

import java.util.List;

public class HomeAdapter extends HeaderFooterRecyclerViewAdapter<HomeNewAdapter> {

  private Context context = null;
  private HomeFocusView focusView = null;
  private List<SlideBean> slides = null;
  private List<ChannelsBean> channels;

  public HomeAdapter(Context context) {
    super(new HomeNewAdapter());
    this.context = context;
  }


  private void addFocusView(final List<SlideBean> slides) {
    focusView = new HomeFocusView(context);
    focusView.setSlides(slides);
    addHeaderView(focusView);
  }

  private void addSearchView() {
    HomeSearchView view = new HomeSearchView(context);
    addHeaderView(view);
  }

  private void addHeaderViews() {
    addSearchView();
    if (slides != null && slides.size() > 0) {
      addFocusView(slides);
    }
  }


  /**
   * Clearing first keeps repeated setData calls from stacking duplicate headers.
   */
  private void refreshViews() {
    removeHeaderViews();
    removeFooterViews();
    addHeaderViews();
    getInnerAdapter().setChannels(channels);

  }

  public void setData(HomeBean data) {
    this.slides = data.getSlide();
    this.channels = data.getChannels();
    refreshViews();
  }

  public void resumeFocus() {
    if (focusView != null) {
      focusView.resume();
    }
  }

  public void pauseFocus() {
    if (focusView != null) {
      focusView.pause();
    }
  }
}
