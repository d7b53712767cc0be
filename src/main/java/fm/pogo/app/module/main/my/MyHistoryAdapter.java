/*
 * Lists play-history entries as rows from my_history_item, each showing the album picture, the
 * album name and how long ago the entry was saved. The owner hands in the list with setHistories.
 * Binding fills a row and sets a click that opens AudioDetailActivity at that entry's album and
 * audio. formatSaveTime turns the stored time into a coarse relative label.
 */
package fm.pogo.app.module.main.my;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.pogo.app.R;
import fm.pogo.app.util.ImageLoader;
import fm.pogo.app.bean.common.PlayHistoryBean;
import fm.pogo.app.module.main.audio.detail.AudioDetailActivity;

import java.util.List;

public class MyHistoryAdapter extends RecyclerView.Adapter<MyHistoryAdapter.ItemViewHolder> {

    /**
     * Kept by reference; null counts as empty in getItemCount.
     */
    private List<PlayHistoryBean> histories;

    public void setHistories(List<PlayHistoryBean> histories) {
        this.histories = histories;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(histories.get(position), position);
    }

    @Override
    public int getItemCount() {
        return histories == null ? 0: histories.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(parent);
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(PlayHistoryBean history, int position);

    }

    private class HistoryViewHolder extends ItemViewHolder {

        private SimpleDraweeView albumPic = (SimpleDraweeView) itemView.findViewById(R.id.album_pic);
        private TextView albumName = (TextView) itemView.findViewById(R.id.album_name);
        private TextView saveTimeView = (TextView) itemView.findViewById(R.id.album_save_time);

        public HistoryViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_history_item, parent, false));
        }

        @Override
        public void bind(final PlayHistoryBean history, int position) {
            ImageLoader.load(this.albumPic, history.getAlbumPic());
            this.albumName.setText(history.getAlbumName());
            this.saveTimeView.setText(formatSaveTime(history.getSaveTime()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry's getAudioBean must be non-null, because its id is read when the
                    // row is tapped.
                    AudioDetailActivity.start(itemView.getContext(), history.getAlbumId(), history.getAudioBean().getId(), history.getAlbumName());
                }
            });
        }

        /**
         * saveTime is compared with System.currentTimeMillis, so it is in epoch milliseconds. Each
         * bucket truncates: 90 minutes gives intervalHour 1 and "1 hours ago", and 3000 minutes
         * gives 50 hours and then "2 days ago". Seven or more days gives the fixed text.
         */
        private String formatSaveTime(long saveTime) {
            int intervalMin = (int) ((System.currentTimeMillis() - saveTime) / (1000 * 60));
            // Anything under a minute, or a save time in the future, shows as 1 minute instead of
            // 0 or a negative count.
            if (intervalMin <= 0) intervalMin = 1;

            if (intervalMin < 60) {
                return String.format("%d minutes ago", intervalMin);
            } else {
                int intervalHour = intervalMin / 60;
                if (intervalHour < 24) {
                    return String.format("%d hours ago", intervalHour);
                } else {
                    int intervalDay = intervalHour / 24;
                    if (intervalDay < 7) {
                        return String.format("%d days ago", intervalDay);
                    } else {
                        return String.format("more than 7 days ago");
                    }
                }
            }
        }

    }

}
