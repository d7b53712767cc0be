/*
 * Shows albums as picture-and-name cards, each opening that album's detail screen when tapped.
 * HomeNewAdapter uses it for the horizontal strip inside a channel row. setAlbums only swaps the
 * list reference, so the caller must notify the adapter before the change shows.
 */
package fm.pogo.app.module.main.home;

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

public class HomeCardAdapter extends RecyclerView.Adapter<HomeCardAdapter.ItemViewHolder> {
  private List<AlbumBean> albums;

  public void setAlbums(List<AlbumBean> albums) {
    this.albums = albums;
  }

  @Override
  public void onBindViewHolder(ItemViewHolder holder, int position) {
    holder.bind(albums.get(position), position);
  }


  @Override
  public int getItemCount() {
    // A null list counts as empty, so no bind can happen before albums are set.
    if (albums == null) {
      return 0;
    } else {
      return albums.size();
    }
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new AlbumItemViewHolder(parent);
  }

  public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
      super(itemView);
    }

    public abstract void bind(AlbumBean ablum, int position);
  }

  private class AlbumItemViewHolder extends ItemViewHolder {
    /**
     * These field initializers run after the super constructor has stored the inflated card in
     * itemView, so the lookups search this card's own layout.
     */
    private SimpleDraweeView albumPic = (SimpleDraweeView) this.itemView.findViewById(R.id.album_pic);
    private TextView albumName = (TextView) this.itemView.findViewById(R.id.album_name);

    public AlbumItemViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_item, parent,
          false));
    }


    @Override
    public void bind(final AlbumBean album, int position) {
      ImageLoader.load(albumPic, album.getPicture());
      albumName.setText(album.getName());
      // The listener captures the album from this bind, so a recycled holder opens the album it
      // currently shows rather than an earlier one.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AlbumDetailActivity.start(itemView.getContext(), album.getId(), album.getName());
        }
      });
    }


  }

}
