/*
 * Connects the header's five view fields to children of the source view and routes taps on the
 * favorite image to onAlbumFavClick through a debouncing listener that suppresses rapid repeat
 * clicks. The clicked view is kept in its own field so that unbind can detach the listener after
 * clearing every bound field. unbind throws IllegalStateException if it is called twice.
 */
package fm.pogo.app.module.main.album.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.pogo.app.R;

public class AlbumDetailHeaderView_ViewBinding implements Unbinder {
  private AlbumDetailHeaderView target;

  private View albumFavClickView;

  public AlbumDetailHeaderView_ViewBinding(final AlbumDetailHeaderView target, View source) {
    this.target = target;

    View view;
    target.albumPicView = Utils.findRequiredViewAsType(source, R.id.album_pic, "field 'albumPicView'", SimpleDraweeView.class);
    target.albumNameView = Utils.findRequiredViewAsType(source, R.id.album_name, "field 'albumNameView'", TextView.class);
    target.albumShowsView = Utils.findRequiredViewAsType(source, R.id.album_shows, "field 'albumShowsView'", TextView.class);
    target.albumDescView = Utils.findRequiredViewAsType(source, R.id.album_desc, "field 'albumDescView'", TextView.class);
    // The favorite view is looked up once as a plain View and then cast, because both the field
    // and the click method need it.
    view = Utils.findRequiredView(source, R.id.album_fav, "field 'albumFavView' and method 'onAlbumFavClick'");
    target.albumFavView = Utils.castView(view, R.id.album_fav, "field 'albumFavView'", ImageView.class);
    albumFavClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumFavClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumDetailHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumPicView = null;
    target.albumNameView = null;
    target.albumShowsView = null;
    target.albumDescView = null;
    target.albumFavView = null;

    // Removing the listener drops its reference to the header, so the released binding keeps
    // nothing reachable through the view.
    albumFavClickView.setOnClickListener(null);
    albumFavClickView = null;
  }
}
