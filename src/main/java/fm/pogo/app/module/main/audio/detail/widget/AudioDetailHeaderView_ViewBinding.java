/*
 * Finds the cover, album header, player strip and title by id and assigns them to the header's
 * fields, and a tap on title_more calls onViewAllClick. unbind nulls those fields, removes the
 * listener, and throws IllegalStateException if called a second time.
 */
package fm.pogo.app.module.main.audio.detail.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.pogo.app.R;
import fm.pogo.app.module.main.album.detail.AlbumDetailHeaderView;

public class AudioDetailHeaderView_ViewBinding implements Unbinder {
  private AudioDetailHeaderView target;

  /**
   * title_more has no field in the target, so its view is kept here for unbind.
   */
  private View viewTitleMore;

  public AudioDetailHeaderView_ViewBinding(final AudioDetailHeaderView target, View source) {
    this.target = target;

    View view;
    target.albumCoverView = Utils.findRequiredViewAsType(source, R.id.album_cover, "field 'albumCoverView'", SimpleDraweeView.class);
    target.albumDetailHeaderView = Utils.findRequiredViewAsType(source, R.id.album_detail_header, "field 'albumDetailHeaderView'", AlbumDetailHeaderView.class);
    target.audioDetailHeaderPlayerView = Utils.findRequiredViewAsType(source, R.id.audio_detail_player, "field 'audioDetailHeaderPlayerView'", AudioDetailHeaderPlayerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Any missing id throws at this point, and the message names the method it was meant for.
    view = Utils.findRequiredView(source, R.id.title_more, "method 'onViewAllClick'");
    viewTitleMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewAllClick();
      }
    });
  }

  @Override
  public void unbind() {
    AudioDetailHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumCoverView = null;
    target.albumDetailHeaderView = null;
    target.audioDetailHeaderPlayerView = null;
    target.title = null;

    // Removing the listener stops a later tap from calling into the cleared target.
    viewTitleMore.setOnClickListener(null);
    viewTitleMore = null;
  }
}
