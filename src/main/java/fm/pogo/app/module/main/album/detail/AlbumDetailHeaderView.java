/*
 * Header for the album screen that inflates its own layout and binds its child views during
 * construction. bindAlbum records whether the album is already a favorite, keeps a copy of its
 * fields in an AlbumBean, and fills the image and texts. Tapping the heart then adds or removes
 * the album through the shared PlayManager and flips the icon. The toggle does nothing until
 * bindAlbum has run.
 */
package fm.pogo.app.module.main.album.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.pogo.app.R;
import fm.pogo.app.util.DensityUtils;
import fm.pogo.app.util.ImageLoader;
import fm.pogo.app.util.PlayManager;
import fm.pogo.app.bean.common.AlbumBean;

public class AlbumDetailHeaderView extends LinearLayout {


    @BindView(R.id.album_pic)
    SimpleDraweeView albumPicView;
    @BindView(R.id.album_name)
    TextView albumNameView;
    @BindView(R.id.album_shows)
    TextView albumShowsView;
    @BindView(R.id.album_desc)
    TextView albumDescView;
    @BindView(R.id.album_fav)
    ImageView albumFavView;

    /**
     * Local mirror of the favorite state: it is read from PlayManager only in bindAlbum and is
     * afterwards flipped by each click.
     */
    private boolean faved;
    private AlbumBean album;

    public AlbumDetailHeaderView(Context context) {
        super(context);
        init();
    }

    public AlbumDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlbumDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors come here, so the view works whether it is created in code or from
     * XML; binding must follow inflation because the bound ids live in the inflated layout.
     */
    private void init() {
        DensityUtils.inflate(getContext(), R.layout.album_info, this, true);
        ButterKnife.bind(this);
    }

    public void bindAlbum(String id, String name, String pictureUrl, String description, String totalCount, String showCount) {
        faved = PlayManager.getInstance().isFavorite(id);

        // The album is rebuilt from the passed fields because addFavorite takes an AlbumBean, not
        // separate strings.
        album = new AlbumBean();
        album.setId(id);
        album.setName(name);
        album.setDescription(description);
        album.setPicture(pictureUrl);
        album.setShowCount(showCount);
        album.setTotalCount(totalCount);

        ImageLoader.load(albumPicView, pictureUrl);
        albumNameView.setText(name);
        albumDescView.setText(description);
        // With totalCount 12 and showCount 340 this reads "12 shows | 340 Play".
        albumShowsView.setText(String.format("%s shows | %s Play", totalCount, showCount));
        updateFavIcon();
    }


    @OnClick(R.id.album_fav)
    public void onAlbumFavClick() {
        if (album == null) {
            return;
        }

        // Removal needs only the album id, while adding stores the whole bean kept by bindAlbum.
        if (faved) {
            PlayManager.getInstance().removeFavorite(album.getId());
        } else {
            PlayManager.getInstance().addFavorite(album);
        }
        faved = !faved;
        updateFavIcon();
    }

    private void updateFavIcon() {
        albumFavView.setImageResource(faved ? R.drawable.icon_player_faved : R.drawable.icon_player_not_fav);
    }

}
