/*
 * Looks up the fragment's header view and RecyclerView by id in the given root view and assigns
 * them to its fields. unbind clears both fields and may run once; a second call throws
 * IllegalStateException.
 */
package fm.pogo.app.module.main.audio.detail;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fm.pogo.app.R;
import fm.pogo.app.module.main.audio.detail.widget.AudioDetailHeaderView;

public class AudioDetailFragment_ViewBinding implements Unbinder {
  private AudioDetailFragment target;

  public AudioDetailFragment_ViewBinding(AudioDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has the wrong type, and the
    // quoted field name appears in the error message.
    target.audioDetailHeaderView = Utils.findRequiredViewAsType(source, R.id.audio_detail_header, "field 'audioDetailHeaderView'", AudioDetailHeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AudioDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.audioDetailHeaderView = null;
    target.recyclerView = null;
  }
}
