/*
 * Wires the album detail fragment's header and list fields to views found under the given root,
 * failing at bind time if a required id is missing or has the wrong type. unbind clears those
 * fields and may run only once; a second call throws IllegalStateException.
 */
package fm.pogo.app.module.main.album.detail;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fm.pogo.app.R;

public class AlbumDetailFragment_ViewBinding implements Unbinder {
  private AlbumDetailFragment target;

  public AlbumDetailFragment_ViewBinding(AlbumDetailFragment target, View source) {
    this.target = target;

    target.albumDetailHeaderView = Utils.findRequiredViewAsType(source, R.id.album_detail_header, "field 'albumDetailHeaderView'", AlbumDetailHeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AlbumDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumDetailHeaderView = null;
    target.recyclerView = null;
  }
}
