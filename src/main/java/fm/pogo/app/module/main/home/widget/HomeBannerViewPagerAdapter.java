/*
 * Feeds banner pages to a ViewPager and fakes an endless loop. With two or more slides it reports
 * Integer.MAX_VALUE pages and maps each page position onto a slide by position modulo the slide
 * count. Removed pages are cleared and pooled, and a new page reuses a pooled view before
 * inflating another. Tapping a page opens the album its slide points to.
 */
package fm.pogo.app.module.main.home.widget;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.pogo.app.R;
import fm.pogo.app.util.ImageLoader;
import fm.pogo.app.bean.common.SlideBean;
import fm.pogo.app.module.main.album.detail.AlbumDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerViewPagerAdapter extends PagerAdapter {

  private List<SlideBean> slides;
  private ArrayList<SimpleDraweeView> viewPool = new ArrayList<>();
  /**
   * Slide count as of the last getCount call. getMiddlePosition, getRealCount and instantiateItem
   * all read it, so getCount must have run since the slides changed.
   */
  private int count;

  public void setSlides(List<SlideBean> slides) {
    this.slides = slides;
  }

  // Start near the middle of the virtual range, aligned to the first slide
  public int getMiddlePosition() {
    if (count == 0) {
      return 0;
    } else {
      // Example: with 4 slides, MAX_VALUE / 2 is 1073741823 with remainder 3, giving 1073741820.
      // That is a multiple of 4, so it shows slide 0 with room to swipe both ways.
      return Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % count;
    }
  }

  public int getRealCount() {
    return count;
  }

  // More than one slide gives a virtually endless page range for looping
  @Override
  public int getCount() {
    if (slides == null) {
      count = 0;
    } else {
      count = slides.size();
    }
    if (count == 1) {
      return 1;
    } else if (count == 0) {
      return 0;
    } else {
      return Integer.MAX_VALUE;
    }

  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    if (object != null) {
      ((ViewPager) container).removeView((View) object);
      SimpleDraweeView imageView = (SimpleDraweeView) object;
      // The image is dropped before pooling so a reused view does not show its old slide until the
      // new picture is set.
      imageView.setImageBitmap(null);
      viewPool.add(imageView);
    }
  }

  @Override
  public Object instantiateItem(View container, int position) {
    SimpleDraweeView bannerView = null;
    if (viewPool.size() > 0) {
      bannerView = viewPool.remove(0);
    }
    ((ViewPager) container).addView(bannerView == null ? bannerView =
        (SimpleDraweeView) LayoutInflater.from(container.getContext()).inflate(R.layout.banner_item, null)
        : bannerView, 0);
    // Example: with 4 slides, position 1073741821 maps to index 1, the second slide.
    bindSlide(bannerView, slides.get(position % count));
    return bannerView;
  }

  private void bindSlide(final SimpleDraweeView bannerView, final SlideBean slide) {
    ImageLoader.load(bannerView, slide.getPicture());
    bannerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlbumDetailActivity.start(bannerView.getContext(), slide.getAlbumId(), slide.getTitle());
      }
    });
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
