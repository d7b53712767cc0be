/*
 * Binds a list of MV videos, one card per row, loading each uploader avatar and each cover through
 * ImageLoader. A tap on a cover is forwarded to OnMVClickListener with the row's bound position
 * and the holder itself. The adapter starts no playback itself; whatever happens on a tap is up to
 * the listener.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.R;
import com.solrorel.me.bean.MVVideoBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.widgets.CircleImageView;
import com.solrorel.me.ui.widgets.RatioFrameLayout;

import java.util.List;

public class MusicMVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<MVVideoBean> mvList;

    private OnMVClickListener listener;

    public MusicMVAdapter(Context context, List<MVVideoBean> mvList) {
        this.context = context;
        this.mvList = mvList;
    }

    public void setOnMVClickListener(OnMVClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_mv, parent, false);
        return new MVHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MVHolder) {
            MVHolder mHolder = (MVHolder) holder;
            MVVideoBean video = mvList.get(position);

            ImageLoader.getInstance().displayImage(video.getUser_icon(), mHolder.avatar, ImageOptions.AVATAR_OPTIONS);
            ImageLoader.getInstance().displayImage(video.getImg_url(), mHolder.cover, ImageOptions.MV_COVER_OPTIONS);

            // Stored at bind time so the click handler can report which row was tapped.
            mHolder.setPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return mvList == null ? 0 : mvList.size();
    }

    public class MVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int position;

        /**
         * Hides the final itemView inherited from ViewHolder; after the constructor, both refer to
         * the same view.
         */
        public View itemView;
        public ImageView playIcon;
        private final CircleImageView avatar;
        private final RoundedImageView cover;
        public RatioFrameLayout rootLayout;

        MVHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            playIcon = (ImageView) itemView.findViewById(R.id.iv_item_mv_video_play);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_item_mv_avatar);
            rootLayout = (RatioFrameLayout) itemView.findViewById(R.id.rl_item_mv_root);
            cover = (RoundedImageView) itemView.findViewById(R.id.iv_item_mv_cover);

            // Only the cover is clickable; the avatar and play icon get no listener here.
            cover.setOnClickListener(this);
        }

        public void release() {

        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_item_mv_cover:
                    // Nothing happens on a tap until a listener has been set.
                    if (listener != null) listener.onMVClick(position, this);
                    break;
            }
        }
    }

    /**
     * Receives the position from the last bind and the holder, whose public fields expose
     * playIcon, rootLayout and itemView.
     */
    public interface OnMVClickListener {
        void onMVClick(int position, MusicMVAdapter.MVHolder holder);
    }

}
