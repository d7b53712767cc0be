/*
 * Wires the player strip's views. The seek bar, play button and loading spinner are found by id
 * and assigned to fields, and the play, previous, next, timer and playlist views get debouncing
 * click listeners that call the matching handler. unbind nulls the fields, detaches every listener
 * and may run once; a second call throws IllegalStateException.
 */
package fm.pogo.app.module.main.audio.detail.widget;

import androidx.core.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.pogo.app.R;
import fm.pogo.app.widget.seekbar.AudioPlayerSeekBar;

public class AudioDetailHeaderPlayerView_ViewBinding implements Unbinder {
  private AudioDetailHeaderPlayerView target;

  /**
   * The clicked views are kept here because previous, next, timer and playlist have no field in
   * the target, and unbind needs each of them to remove its listener.
   */
  private View viewPlay;

  private View viewPrevious;

  private View viewNext;

  private View viewTimer;

  private View viewPlaylist;

  public AudioDetailHeaderPlayerView_ViewBinding(final AudioDetailHeaderPlayerView target,
      View source) {
    this.target = target;

    View view;
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.player_seekbar, "field 'seekBar'", AudioPlayerSeekBar.class);
    // The play view is both a field and a click target, so it is found once, cast for the field,
    // and then given a listener.
    view = Utils.findRequiredView(source, R.id.player_play, "field 'playView' and method 'onPlayClick'");
    target.playView = Utils.castView(view, R.id.player_play, "field 'playView'", ImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    target.playLoaingView = Utils.findRequiredViewAsType(source, R.id.player_play_loading, "field 'playLoaingView'", ContentLoadingProgressBar.class);
    // This view has only a handler and no field.
    view = Utils.findRequiredView(source, R.id.player_previous, "method 'onPreviousClick'");
    viewPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.player_next, "method 'onNextClick'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.player_timer, "method 'onTimerClick'");
    viewTimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.player_playlist, "method 'onPlayListClick'");
    viewPlaylist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayListClick();
      }
    });
  }

  @Override
  public void unbind() {
    AudioDetailHeaderPlayerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.playView = null;
    target.playLoaingView = null;

    // Removing the listeners stops the views from calling back into the cleared target.
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewPrevious.setOnClickListener(null);
    viewPrevious = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewTimer.setOnClickListener(null);
    viewTimer = null;
    viewPlaylist.setOnClickListener(null);
    viewPlaylist = null;
  }
}
