/*
 * Header of the audio detail page, made of an album cover, an album summary block, the player
 * strip and a "related" section title whose "more" link opens an album list. bindData spreads one
 * album's data over these children and passes the audio and album to the player strip, whose
 * setData can start playback. startProgress and stopProgress forward to the strip's once-a-second
 * position polling.
 */
package fm.pogo.app.module.main.audio.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.pogo.app.R;
import fm.pogo.app.util.DensityUtils;
import fm.pogo.app.util.ImageLoader;
import fm.pogo.app.bean.AlbumDetailBean;
import fm.pogo.app.bean.common.AudioBean;
import fm.pogo.app.module.main.album.detail.AlbumDetailHeaderView;
import fm.pogo.app.module.main.album.list.AlbumListActivity;

public class AudioDetailHeaderView extends LinearLayout {
    @BindView(R.id.album_cover)
    SimpleDraweeView albumCoverView;
    @BindView(R.id.album_detail_header)
    AlbumDetailHeaderView albumDetailHeaderView;
    @BindView(R.id.audio_detail_player)
    AudioDetailHeaderPlayerView audioDetailHeaderPlayerView;
    @BindView(R.id.title)
    TextView title;

    /**
     * Saved by bindData for onViewAllClick; null until bindData runs.
     */
    private String albumId;

    public AudioDetailHeaderView(Context context) {
        super(context);
        initView();
    }

    public AudioDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        DensityUtils.inflate(getContext(), R.layout.audio_detail_header, this, true);
        ButterKnife.bind(this);
    }

    /**
     * albumDetail must be non-null, and audio must be too, because the player strip reads its
     * duration.
     */
    public void bindData(AudioBean audio, AlbumDetailBean albumDetail) {
        albumId = albumDetail.getId();

        // Fixes the cover at 284 by 284 through DensityUtils before the image loads.
        DensityUtils.setSize(284, 284, albumCoverView);
        ImageLoader.load(albumCoverView, albumDetail.getPicture());
        albumDetailHeaderView.bindAlbum(albumDetail.getId(),
                albumDetail.getName(),
                albumDetail.getPicture(),
                albumDetail.getDescription(),
                albumDetail.getTotalCount(),
                albumDetail.getShowCount());
        // The heading text is also what onViewAllClick passes on as the list's label.
        title.setText(getContext().getString(R.string.audio_detail_related));
        audioDetailHeaderPlayerView.setData(audio, albumDetail);
    }

    @OnClick(R.id.title_more)
    public void onViewAllClick() {
        // Opens the album list for the album saved in bindData, labelled with the current heading
        // text.
        AlbumListActivity.startByAlbum(getContext(), albumId, title.getText().toString());
    }

    /**
     * The fragment calls this in onResume and stopProgress in onPause.
     */
    public void startProgress() {
        audioDetailHeaderPlayerView.startProgressUpdate();
    }

    public void stopProgress() {
        audioDetailHeaderPlayerView.stopProgressUpdate();
    }
}
