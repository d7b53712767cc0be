/*
 * Shows a picker of music tracks in which a tapped row becomes the single checked one, and reports
 * it to a MusicMenuPresenter.OnMusicSelectListener. Rows flagged as music tags are special: the
 * one at position 0 selects no music by passing null, and the one at position 1 opens
 * MoreMusicActivity for a result. For an ordinary track, a cached file is reported at once.
 * Otherwise the track is downloaded with a spinner showing, and reported on success only if it is
 * still the selected row. selectedPosition ties clicks, bind state and download callbacks
 * together.
 */
package com.solrorel.me.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.MoreMusicBean;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.activity.MoreMusicActivity;
import com.solrorel.me.ui.activity.ShootActivity;
import com.solrorel.me.ui.activity.VideoEditActivity;
import com.solrorel.me.ui.widgets.MusicMenuPresenter;

import java.util.List;

public class MusicMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MoreMusicBean.MoreMusic> musicList;
    private MusicMenuPresenter.OnMusicSelectListener listener;
    /**
     * Index of the last tapped row, starting at the first row; download callbacks compare against
     * it to drop results for rows no longer selected. A value of -1 would skip clearing the
     * previous selection.
     */
    private int selectedPosition = 0;

    public MusicMenuAdapter(Context context, List<MoreMusicBean.MoreMusic> musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    public void setOnMusicSelectListener(MusicMenuPresenter.OnMusicSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the previous selection, handles the tapped row, redraws it and then records it as
     * selected. onMusicItemClick fires for every in-range tap, before any tag or download
     * handling.
     */
    private void selectMusic(final int position) {
        if (selectedPosition != -1) {
            MoreMusicBean.MoreMusic music = musicList.get(selectedPosition);
            music.setCheck(false);
            music.setPlaying(false);
            notifyItemChanged(selectedPosition);

            // The sweep also unchecks any other row still flagged, so only the tapped row can end
            // up checked.
            for (int i = 0; i < musicList.size(); ++i) {
                MoreMusicBean.MoreMusic m = musicList.get(i);
                if (m.isCheck()) {
                    m.setCheck(false);
                    m.setPlaying(false);
                    notifyItemChanged(i);
                }
            }
        }
        // An out-of-range position leaves the old row cleared and selectedPosition unchanged.
        if (position < musicList.size()) {
            final MoreMusicBean.MoreMusic music = musicList.get(position);
            if (this.listener != null) this.listener.onMusicItemClick(music);
            if (music.isMusicTag()) {
                // The tag at 1 is unchecked and opens MoreMusicActivity. The request code is 1
                // from ShootActivity and VideoEditActivity.REQUEST_MORE_MUSIC otherwise, and the
                // cast requires the context to be an Activity.
                if (position == 1) {
                    music.setCheck(false);
                    Intent intent = new Intent(context, MoreMusicActivity.class);
                    int requestCode;
                    if (context instanceof ShootActivity) {
                        intent.putExtra("fromPage", MoreMusicActivity.class.getSimpleName());
                        requestCode = 1;
                    } else {
                        if (context instanceof VideoEditActivity) intent.putExtra("fromPage", VideoEditActivity.class.getSimpleName());
                        requestCode = VideoEditActivity.REQUEST_MORE_MUSIC;
                    }
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else if (position == 0) {
                    music.setCheck(true);
                    if (this.listener != null) this.listener.onMusicSelected((MusicBean) null);
                }
            } else {
                music.setCheck(true);
                final String localPath = ImageDownloader.getInstance().findCachedMusic(music.getSource_url());
                if (localPath == null) {
                    // Marking an uncached track as playing makes onBindViewHolder show its spinner
                    // while the download runs.
                    music.setPlaying(true);
                    ImageDownloader.getInstance().downloadFile(music.getSource_url(), new ImageDownloader.DownloadCallback() {
                        @Override
                        public void onSuccess(String path) {
                            // The callback captures position; if another row was picked meanwhile,
                            // selectedPosition differs and the result is dropped, so only the
                            // latest pick reaches the listener.
                            if (context == null || selectedPosition != position) return;
                            music.setLocal(true);
                            music.setPlaying(false);
                            notifyItemChanged(position);
                            MusicBean musicBean = new MusicBean(music.getMusic_type(), music.getId(), music.getFilename(), path);
                            if (context != null && listener != null) listener.onMusicSelected(musicBean);
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onFailure() {
                            // A failed download clears the spinner only when this row is still
                            // selected.
                            if (context == null || selectedPosition != position) return;
                            music.setPlaying(false);
                            notifyItemChanged(position);
                        }
                    });
                } else {
                    // A cached file is reported at once with its local path, and the row loses its
                    // download icon on the redraw below.
                    music.setLocal(true);
                    MusicBean musicBean = new MusicBean(music.getMusic_type(), music.getId(), music.getFilename(), localPath);
                    if (listener != null) listener.onMusicSelected(musicBean);
                }
            }
            notifyItemChanged(position);
            selectedPosition = position;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_menu, parent, false);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Exceptions while binding are caught and printed, which leaves the row partly bound.
        try {
            if (holder instanceof MenuHolder) {
                MenuHolder h = (MenuHolder) holder;
                MoreMusicBean.MoreMusic music = musicList.get(position);
                h.setPosition(position);
                // Spinner, download icon and MV tag are reset on every bind because holders are
                // recycled.
                h.loadingView.setVisibility(View.GONE);
                h.downloadIcon.setVisibility(View.GONE);
                h.mvTag.setVisibility(View.GONE);
                // music tag(None或者Select),默认第一个为None
                if (music.isMusicTag()) {
                    String imgUri = "drawable://" + Integer.valueOf(music.getMusic_id());
                    ImageLoader.getInstance().displayImage(imgUri, h.coverImage, ImageOptions.MUSIC_COVER_OPTIONS);
                    h.nameText.setText(music.getName());
                } else {
                    h.nameText.setText(music.getFilename());
                    String imgUrl = music.getImg_url();
                    ImageLoader.getInstance().displayImage(imgUrl, h.coverImage, ImageOptions.MUSIC_COVER_OPTIONS);
                    // Uncached tracks show the download icon, plus the spinner while isPlaying
                    // marks a download in progress.
                    if (!music.isLocal()) {
                        h.downloadIcon.setVisibility(View.VISIBLE);
                        if (music.isPlaying()) {
                            h.loadingView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (music.isMv()) {
                        h.mvTag.setVisibility(View.VISIBLE);
                    } else {
                        h.mvTag.setVisibility(View.GONE);
                    }
                }
                h.selectedView.setVisibility(music.isCheck() ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return musicList == null ? 0 : musicList.size();
    }

    private class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View loadingView;
        private View mvTag;
        /**
         * Adapter position from the last bind, handed to selectMusic on tap.
         */
        private int position;
        private ImageView downloadIcon;
        private View rootLayout;
        private View selectedView;
        private ImageView coverImage;
        private TextView nameText;

        MenuHolder(View view) {
            super(view);
            loadingView = view.findViewById(R.id.pb_music_menu_loading);
            mvTag = view.findViewById(R.id.tv_music_menu_mv_tag);
            downloadIcon = (ImageView) view.findViewById(R.id.iv_music_menu_download);
            rootLayout = view.findViewById(R.id.rl_music_menu_root);
            selectedView = view.findViewById(R.id.item_music_menu_selected);
            coverImage = (ImageView) view.findViewById(R.id.iv_music_menu_cover);
            nameText = (TextView) view.findViewById(R.id.tv_music_menu_name);

            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_music_menu_root:
                    selectMusic(position);
                    break;
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

}
