/*
 * Renders each channel as a titled section holding a three-column grid of its albums, with a
 * "more" link that opens the full album list for that channel. The id set through setChannelId is
 * shared by every section and is sent with that link, along with the section's own type and name.
 */
package fm.pogo.app.module.main.channel.detail;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fm.pogo.app.R;
import fm.pogo.app.bean.common.AlbumBean;
import fm.pogo.app.bean.common.ChannelsBean;
import fm.pogo.app.module.main.album.list.AlbumListActivity;

import java.util.List;

public class ChannelDetailNewAdapter extends RecyclerView.Adapter<ChannelDetailNewAdapter.ItemViewHolder> {
    private List<ChannelsBean> channels = null;
    private String channelId = null;

    public void setChannels(List<ChannelsBean> channels) {
        this.channels = channels;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelDetailItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Reached only when setChannels gave a non-null list, because getItemCount reports zero
        // rows for null.
        holder.bind(channels.get(position), position);
    }

    @Override
    public int getItemCount() {
        if (channels == null) return 0;
        return channels.size();
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View view) {
            super(view);
        }

        public abstract void bind(ChannelsBean channel, int position);
    }


    private class ChannelDetailItemViewHolder extends ItemViewHolder {
        /**
         * Field initializers run after super has set itemView, so these lookups search the
         * inflated section layout.
         */
        RecyclerView albumList = (RecyclerView) itemView.findViewById(R.id.recyclerview);
        private TextView titleView = (TextView) itemView.findViewById(R.id.title);
        private TextView moreView = (TextView) itemView.findViewById(R.id.title_more);

        public ChannelDetailItemViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_detail_item, parent, false));
        }

        @Override
        public void bind(final ChannelsBean channel, int position) {
            titleView.setText(channel.getName());
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // channelId is read when the link is clicked, not at bind time, so a later
                    // setChannelId call changes where already bound sections lead.
                    AlbumListActivity.startByChannel(itemView.getContext(), channelId, channel.getType(), channel.getName());
                }
            });
            bindAlbums(channel.getList());
        }

        private void bindAlbums(List<AlbumBean> albums) {
            // A new layout manager and card adapter are built on every bind, so a recycled section
            // never shows albums from the channel it displayed before. With three columns, a list
            // of seven albums fills rows of 3, 3 and 1.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 3);
            albumList.setLayoutManager(gridLayoutManager);
            ChannelDetailCardAdapter cardAdapter = new ChannelDetailCardAdapter();
            cardAdapter.setAlbums(albums);
            cardAdapter.notifyDataSetChanged();
            albumList.setAdapter(cardAdapter);
        }
    }
}
