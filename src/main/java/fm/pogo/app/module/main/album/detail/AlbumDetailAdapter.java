/*
 * Lists an album's audio tracks in a RecyclerView. The fragment hands over the track list through
 * setAudios, and every row is an AlbumItemHolder that shows the name, the formatted duration and
 * the play count with small leading icons. Tapping a row opens the audio detail screen with the
 * track id plus the album id and title captured at construction. Until a list is set, the adapter
 * reports zero items.
 */
package fm.pogo.app.module.main.album.detail;

import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fm.pogo.app.R;
import fm.pogo.app.util.DensityUtils;
import fm.pogo.app.util.DurationFormatter;
import fm.pogo.app.bean.common.AudioBean;
import fm.pogo.app.module.main.audio.detail.AudioDetailActivity;

import java.util.List;

public class AlbumDetailAdapter extends RecyclerView.Adapter<AlbumDetailAdapter.ItemViewHolder> {

    /**
     * Null until setAudios is called; getItemCount treats null as empty, so no row is bound before
     * then.
     */
    private List<AudioBean> audios;
    private String albumTitle;
    private String albumId;

    public AlbumDetailAdapter(String albumId, String albumTitle) {
        this.albumId = albumId;
        this.albumTitle = albumTitle;
    }

    /**
     * Stores the reference without calling any notify method; the fragment sets it before
     * attaching the adapter, which is what makes the rows appear on the first layout.
     */
    public void setAudios(List<AudioBean> audios) {
        this.audios = audios;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(audios.get(position), position);
    }

    @Override
    public int getItemCount() {
        return audios == null ? 0 : audios.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type maps to the same holder, so viewType is ignored.
        return new AlbumItemHolder(parent);
    }

    private class AlbumItemHolder extends ItemViewHolder {

        private TextView nameView;
        private TextView durationView;
        private TextView playCountsView;

        public AlbumItemHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_detail_item, parent, false));
            nameView = (TextView) itemView.findViewById(R.id.audio_name);
            durationView = (TextView) itemView.findViewById(R.id.audio_duration);
            playCountsView = (TextView) itemView.findViewById(R.id.audio_play_counts);
        }

        @Override
        public void bind(final AudioBean audio, int position) {
            nameView.setText(audio.getName());
            durationView.setText(DurationFormatter.format(audio.getDuration()));
            playCountsView.setText(audio.getPlayCount());
            setIconDrawable(durationView, R.drawable.icon_audio_duration);
            setIconDrawable(playCountsView, R.drawable.icon_audio_play_counts);

            // The listener is replaced on each bind, so a recycled row always opens the track it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioDetailActivity.start(itemView.getContext(), albumId, audio.getId(), albumTitle);
                }
            });
        }

        /**
         * Sizes the icon to a 12dp square, for example 36px at 3x density, and places it at the
         * start of the text; setCompoundDrawables uses these explicit bounds rather than the
         * drawable's intrinsic size.
         */
        private void setIconDrawable(TextView textView, int rid) {
            Drawable drawable = textView.getResources().getDrawable(rid);
            int width = DensityUtils.dpToPx(textView.getContext(), 12);
            drawable.setBounds(0, 0, width, width);
            textView.setCompoundDrawables(drawable, null, null, null);
        }

    }

    /**
     * Base holder the adapter is typed on; the abstract bind lets onBindViewHolder push a track
     * into a row without knowing its concrete class.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(AudioBean audio, int position);
    }
}
