/*
 * Shows the user's favourite albums as a RecyclerView list, with one row per AlbumBean inflated
 * from my_fav_item. The owner supplies the list with setAlbums before attaching the adapter.
 * onCreateViewHolder always builds an AlbumViewHolder, and onBindViewHolder hands it the album at
 * that position. Tapping a row opens AlbumDetailActivity for that album's id and name.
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
import fm.pogo.app.bean.common.AlbumBean;
import fm.pogo.app.module.main.album.detail.AlbumDetailActivity;

import java.util.List;

public class MyFavAdapter extends RecyclerView.Adapter<MyFavAdapter.ItemViewHolder> {

    /**
     * Kept by reference, not copied; null is allowed and counts as an empty list in getItemCount.
     */
    private List<AlbumBean> albums;

    /**
     * Does not notify the RecyclerView, so call it before the adapter is attached or call
     * notifyDataSetChanged afterwards.
     */
    public void setAlbums(List<AlbumBean> albums) {
        this.albums = albums;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(albums.get(position), position);
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(parent);
    }

    /**
     * Lets onBindViewHolder bind through one abstract bind call; AlbumViewHolder is the only
     * subclass here.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(AlbumBean album, int position);

    }

    private class AlbumViewHolder extends ItemViewHolder {

        /**
         * Each view is looked up once per holder, in a field initialiser that runs after super has
         * set itemView.
         */
        private SimpleDraweeView albumPic = (SimpleDraweeView) itemView.findViewById(R.id.album_pic);
        private TextView albumName = (TextView) itemView.findViewById(R.id.album_name);
        private TextView albumDesc = (TextView) itemView.findViewById(R.id.album_desc);
        private TextView albumShows = (TextView) itemView.findViewById(R.id.album_shows);

        public AlbumViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_fav_item, parent, false));
        }

        @Override
        public void bind(final AlbumBean album, int position) {
            ImageLoader.load(this.albumPic, album.getPicture());
            this.albumName.setText(album.getName());
            this.albumDesc.setText(album.getDescription());
            this.albumShows.setText(String.format("%s Shows | %s Play", album.getTotalCount(), album.getShowCount()));

            // A new listener is set on every bind, so a recycled row always opens the album it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumDetailActivity.start(itemView.getContext(), album.getId(), album.getName());
                }
            });
        }

    }

}
