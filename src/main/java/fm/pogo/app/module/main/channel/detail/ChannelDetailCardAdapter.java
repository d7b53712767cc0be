/*
 * Lists albums as picture-and-name cards, one per entry of the list given to setAlbums, and opens
 * the album detail screen for a tapped card. Every row uses the same holder type, so
 * onCreateViewHolder ignores the view type.
 */
package fm.pogo.app.module.main.channel.detail;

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

public class ChannelDetailCardAdapter extends RecyclerView.Adapter<ChannelDetailCardAdapter.ItemViewHolder> {
    private List<AlbumBean> albums = null;

    /**
     * Only the reference is stored; the caller notifies or attaches the adapter afterwards for the
     * change to show.
     */
    public void setAlbums(List<AlbumBean> albums) {
        this.albums = albums;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Reached only when setAlbums gave a non-null list, because getItemCount reports zero rows
        // for null.
        holder.bind(albums.get(position), position);
    }

    @Override
    public int getItemCount() {
        if(albums == null) return 0;
        return albums.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumItemViewHolder(parent);
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View view) {
            super(view);
        }

        public abstract void bind(AlbumBean album, int position);
    }


    private class AlbumItemViewHolder extends ItemViewHolder {
        /**
         * These initializers run after the superclass constructor has stored the inflated view in
         * itemView, so the lookups find the card layout's children.
         */
        private SimpleDraweeView pictureView = (SimpleDraweeView) itemView.findViewById(R.id.album_pic);
        private TextView nameView = (TextView) itemView.findViewById(R.id.album_name);

        public AlbumItemViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_item, parent, false));
        }

        @Override
        public void bind(final AlbumBean album, int position) {
            ImageLoader.load(pictureView, album.getPicture());
            nameView.setText(album.getName());

            // The listener is replaced on each bind, so a recycled card opens the album it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlbumDetailActivity.start(itemView.getContext(), album.getId(), album.getName());
                }
            });
        }
    }
}
