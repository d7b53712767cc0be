/*
 * Shows albums as rows with a cover, name, description and counts line, and tapping a row opens
 * the album detail screen for that album. The list is handed over once through setAlbums before
 * the adapter is attached, and getItemCount reports zero while it is still null.
 */
package fm.pogo.app.module.main.album.list;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.pogo.app.R;
import fm.pogo.app.util.ImageLoader;
import fm.pogo.app.bean.common.AlbumBean;
import fm.pogo.app.module.main.album.detail.AlbumDetailActivity;

import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ItemViewHolder> {

    private List<AlbumBean> albums;

    public void setAlbums(List<AlbumBean> albums) {
        this.albums = albums;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Called only for positions below getItemCount, which is zero while albums is null, so the
        // get never runs on a null list.
        holder.bind(albums.get(position), position);
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumItemHolder(parent);
    }

    private class AlbumItemHolder extends ItemViewHolder {

        private SimpleDraweeView coverView;
        private TextView nameView;
        private TextView descView;
        private TextView showsView;

        public AlbumItemHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_item, parent, false));
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.album_pic);
            nameView = (TextView) itemView.findViewById(R.id.album_name);
            descView = (TextView) itemView.findViewById(R.id.album_desc);
            showsView = (TextView) itemView.findViewById(R.id.album_shows);
        }

        @Override
        public void bind(final AlbumBean album, int position) {
            ImageLoader.load(coverView, album.getPicture());
            nameView.setText(album.getName());
            descView.setText(album.getDescription());
            // For totalCount 8 and showCount 1200 this displays "8 Shows | 1200 Play"; both values
            // are formatted with %s.
            showsView.setText(String.format("%s Shows | %s Play", album.getTotalCount(), album.getShowCount()));

            // Rebinding replaces the listener, so a recycled row opens the album it currently
            // displays; the name passed along becomes the detail screen's toolbar title.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumDetailActivity.start(itemView.getContext(), album.getId(), album.getName());
                }
            });
        }
    }

    /**
     * Base holder the adapter is typed on; the abstract bind lets onBindViewHolder fill a row
     * without knowing its concrete class.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(AlbumBean album, int position);
    }
}
