/*
 * Turns the home channel list into rows. Each row has the channel name, a "more" link and a
 * horizontal strip of album cards drawn by its own HomeCardAdapter. HomeAdapter supplies the
 * channels through setChannels and wraps this adapter with header views.
 */
package fm.pogo.app.module.main.home;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fm.pogo.app.R;
import fm.pogo.app.bean.common.AlbumBean;
import fm.pogo.app.bean.common.ChannelsBean;
import fm.pogo.app.module.main.album.list.AlbumListActivity;
import fm.pogo.app.module.main.channel.detail.ChannelDetailActivity;

import java.util.List;

public class HomeNewAdapter extends RecyclerView.Adapter<HomeNewAdapter.ItemViewHolder> {

  private List<ChannelsBean> channels;

  public void setChannels(List<ChannelsBean> channels) {
    this.channels = channels;
  }

  @Override
  public void onBindViewHolder(ItemViewHolder holder, int position) {
    holder.bind(channels.get(position), position);
  }

  @Override
  public int getItemCount() {
    // With no channels set the list is empty, so onBindViewHolder never reads a null list.
    if (channels == null) {
      return 0;
    } else {
      return channels.size();
    }
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ChannelItemViewHolder(parent);
  }

  public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
      super(itemView);
    }

    public abstract void bind(ChannelsBean channel, int position);
  }

  private class ChannelItemViewHolder extends ItemViewHolder {
    /**
     * Initialized after the super constructor has stored the inflated row, so the lookups search
     * this row's layout.
     */
    RecyclerView innerRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerview);
    private TextView titleView = (TextView) itemView.findViewById(R.id.title);
    private TextView titleMoreView = (TextView) itemView.findViewById(R.id.title_more);

    public ChannelItemViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent,
          false));

    }

    @Override
    public void bind(final ChannelsBean channel, int position) {
      titleView.setText(channel.getName());
      titleMoreView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A channel with a non-empty id opens its detail screen. A channel whose id is null or
          // empty falls back to an album list found by the channel name.
          if (!TextUtils.isEmpty(channel.getId())) {
            ChannelDetailActivity.start(itemView.getContext(), channel.getId(), channel.getName());
          } else {
            AlbumListActivity.startList(itemView.getContext(), channel.getName());
          }
        }
      });
      bindAlbums(channel.getList());
    }

    /**
     * Each bind creates a new horizontal layout manager and a new card adapter for the inner list,
     * so a recycled row never keeps the previous channel's albums.
     */
    private void bindAlbums(List<AlbumBean> albums) {
      LinearLayoutManager layout = new LinearLayoutManager(itemView.getContext());
      layout.setOrientation(LinearLayoutManager.HORIZONTAL);
      innerRecycler.setLayoutManager(layout);
      HomeCardAdapter adapter = new HomeCardAdapter();
      adapter.setAlbums(albums);
      adapter.notifyDataSetChanged();
      innerRecycler.setAdapter(adapter);
    }
  }

}
