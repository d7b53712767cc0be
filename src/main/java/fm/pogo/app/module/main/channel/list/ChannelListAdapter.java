/*
 * Shows channels as grid tiles, each with a name and a bundled icon; tapping a tile opens that
 * channel's detail screen with its id and name. The icon comes from a fixed table keyed by the
 * channel's icon code, not from a downloaded image.
 */
package fm.pogo.app.module.main.channel.list;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fm.pogo.app.R;
import fm.pogo.app.bean.ChannelListBean;
import fm.pogo.app.module.main.channel.detail.ChannelDetailActivity;

import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ItemViewHolder> {
    private List<ChannelListBean.Channel> channels = null;

    /**
     * Only the reference is stored; rows appear once the adapter is attached or notified.
     */
    public void setChannels(List<ChannelListBean.Channel> channels) {
        this.channels = channels;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Reached only with a non-null list, since getItemCount returns zero when none was set.
        holder.bind(channels.get(position), position);
    }

    @Override
    public int getItemCount() {
        if(channels == null) return 0;
        return channels.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelListItemViewHolder(parent);
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View view) {
            super(view);
        }

        public abstract void bind(ChannelListBean.Channel channel, int position);
    }


    private class ChannelListItemViewHolder extends ItemViewHolder {
        /**
         * Initialized after the superclass constructor stores the inflated tile in itemView, so
         * the lookups find its children.
         */
        private ImageView iconView = (ImageView) itemView.findViewById(R.id.channel_pic);
        private TextView nameView = (TextView) itemView.findViewById(R.id.channel_name);

        public ChannelListItemViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_item, parent, false));
        }

        @Override
        public void bind(final ChannelListBean.Channel channel, int position) {
            nameView.setText(channel.getName());
            loadIcon(channel.getIcon());
            // Set on each bind, so a recycled tile opens the channel it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannelDetailActivity.start(itemView.getContext(), channel.getId(), channel.getName());
                }
            });
        }

        private void loadIcon(String iconNum) {
            // The audio book icon is the fallback. It covers "1" as well as null, unknown codes
            // and codes with extra spaces, since equals compares exactly. For example, "7" picks
            // the music icon, while "13" or " 7" keeps audio book.
            int resId = R.drawable.icon_channel_audio_book;
            // Calling equals on the constant makes a null code fall through every branch to the
            // default instead of throwing.
            if("2".equals(iconNum)) {
                resId = R.drawable.icon_channel_comedy;
            } else if("3".equals(iconNum)) {
                resId = R.drawable.icon_channel_talk_show;
            } else if("4".equals(iconNum)) {
                resId = R.drawable.icon_channel_technology;
            } else if("5".equals(iconNum)) {
                resId = R.drawable.icon_channel_head_line;
            } else if("6".equals(iconNum)) {
                resId = R.drawable.icon_channel_finance;
            } else if("7".equals(iconNum)) {
                resId = R.drawable.icon_channel_music;
            } else if("8".equals(iconNum)) {
                resId = R.drawable.icon_channel_game;
            } else if("9".equals(iconNum)) {
                resId = R.drawable.icon_channel_kids;
            } else if("10".equals(iconNum)) {
                resId = R.drawable.icon_channel_relationship;
            } else if("11".equals(iconNum)) {
                resId = R.drawable.icon_channel_education;
            } else if("12".equals(iconNum)) {
                resId = R.drawable.icon_channel_history;
            }

            iconView.setImageResource(resId);
        }
    }
}
