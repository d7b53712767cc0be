/*
 * Binds a list of AlbumBean rows into a RecyclerView, each showing a cover image and a name, and a
 * tap opens the album detail screen for that row's album. The list must be handed over through
 * setItems before the adapter is attached, and a null list shows zero rows. There is one holder
 * type, so onCreateViewHolder ignores viewType.
 */
package fm.pogo.app.module.main.audio.detail;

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

public class AudioDetailAdapter extends RecyclerView.Adapter<AudioDetailAdapter.ItemViewHolder> {
    private List<AlbumBean> items;

    /**
     * Keeps the caller's list reference and does not notify the view, so it is meant to be called
     * before the adapter is attached, as the fragment does.
     */
    public void setItems(List<AlbumBean> items) {
        this.items = items;
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Receives the row's bean and its adapter position; the one subclass uses only the bean.
         */
        public abstract void bind(AlbumBean info, int pos);
    }

    private class AlbumItemViewHolder extends ItemViewHolder {
        private SimpleDraweeView coverView;
        private TextView nameView;

        public AlbumItemViewHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_item_item, viewGroup, false));
            coverView = itemView.findViewById(R.id.album_pic);
            nameView = itemView.findViewById(R.id.album_name);
        }

        @Override
        public void bind(AlbumBean item, int pos) {
            ImageLoader.load(coverView, item.getPicture());
            nameView.setText(item.getName());
            // Each bind replaces the listener, so a recycled row opens the album it was last bound
            // to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumDetailActivity.start(itemView.getContext(), item.getId(), item.getName());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 rows, so onBindViewHolder is never reached before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumItemViewHolder(parent);
    }
}
