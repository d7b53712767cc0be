/*
 * Binds the fragment's recycler view field from the inflated layout and clears it again on unbind.
 * A binding object allows exactly one unbind.
 */
package fm.pogo.app.module.main.channel.detail;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fm.pogo.app.R;

public class ChannelDetailFragment_ViewBinding implements Unbinder {
  private ChannelDetailFragment target;

  public ChannelDetailFragment_ViewBinding(ChannelDetailFragment target, View source) {
    this.target = target;

    // Fails at bind time if the layout lacks a RecyclerView with this id.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChannelDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
