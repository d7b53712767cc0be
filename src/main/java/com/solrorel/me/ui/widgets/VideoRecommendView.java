/*
 * Shows a horizontal strip of local videos, each with its duration and a check mark on the
 * selected one, followed by one arrow item. The adapter reports one row more than the list holds
 * and gives the last position the arrow type. Tapping a video cover moves selectedIndex and
 * rebinds every row so the check follows it. The publish button passes the selected video to the
 * listener, and the close button and arrow each notify the listener. selectedIndex survives list
 * replacement, so publish checks that it is in range.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;

import java.util.List;

/**
 * 推荐视频界面
 */

public class VideoRecommendView extends RelativeLayout {

    /**
     * Created once in initViews and reused for every list set later.
     */
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private Button publishButton;
    private ImageButton closeButton;
    /**
     * Stays null until setRecommendVideos; while null the strip has no rows, not even the arrow.
     */
    private List<LocalMediaBean> videos = null;
    private Context context;
    /**
     * Horizontal padding in px, from 10 dp, applied to both sides of the arrow item.
     */
    private int padding = 0;
    /**
     * Starts at 0, so the first video is preselected; it is not reset when a new list arrives.
     */
    private int selectedIndex = 0;
    private VideoRecommendListener listener;

    public VideoRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.adapter = null;
        this.videos = null;
        this.padding = 0;
        this.selectedIndex = 0;
        // Fields are set to their defaults before initViews, which computes padding and builds the
        // adapter.
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // dp -> px
        padding = DensityUtils.dp2px(context, 10);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_video_recommend_view,
                this);
        recyclerView = (RecyclerView) view
                .findViewById(R.id.recycle_view_video_recommend);
        // Horizontal and not reversed, so the arrow sits at the right end.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        publishButton = (Button) view
                .findViewById(R.id.btn_video_recommend_publish);
        closeButton = (ImageButton) view
                .findViewById(R.id.imgbtn_video_recommend_close);
        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishes only for a non-empty list and an in-range index: with selectedIndex 4
                // and a three-item list nothing happens.
                if (videos != null && videos.size() > 0) {
                    if (selectedIndex < videos.size()) {
                        if (listener != null) {
                            listener.onRecommendPublish(videos.get(selectedIndex));
                        }
                    }
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRecommendClose();
                }
            }
        });
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setRecommendVideos(List<LocalMediaBean> videos) {
        // A null list is logged as size 0.
        Logger.log("FollowFragment", "videoRecommendView  setRecommendVideos " + (videos == null ? 0 : videos.size()));
        this.videos = videos;
        // The adapter is notified for every list, including an empty or null one, so rows from a
        // previous list are replaced.
        adapter.notifyDataSetChanged();
    }

    public void setVideoRecommendListener(VideoRecommendListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for publishing the selected video, closing the strip and tapping the trailing
     * arrow.
     */
    public interface VideoRecommendListener {
        void onRecommendPublish(LocalMediaBean video);

        void onRecommendClose();

        void onRecommendItemClick();
    }

    /**
     * Holds one video row; position is recorded at bind time and read when the cover is tapped.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        private RelativeLayout rootLayout;
        private ImageView coverView;
        private TextView durationView;
        private ImageView checkView;
        private int position;

        public VideoViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView
                    .findViewById(R.id.rl_video_recommend_root);
            coverView = (ImageView) itemView
                    .findViewById(R.id.iv_video_recommend_cover);
            durationView = (TextView) itemView
                    .findViewById(R.id.tv_video_recommend_duration);
            checkView = (ImageView) itemView
                    .findViewById(R.id.iv_video_recommend_check);
            coverView.setOnClickListener(this);
        }

        public void bindPosition(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View view) {
            // Selecting a row and rebinding every row moves the check mark, since each bind
            // compares its position with selectedIndex.
            selectedIndex = position;
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The trailing arrow row reuses the video item layout, with duration and check hidden.
     */
    private class ArrowViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        private RelativeLayout rootLayout;
        private ImageView coverView;
        private TextView durationView;
        private ImageView checkView;

        public ArrowViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_video_recommend_root);
            coverView = (ImageView) itemView.findViewById(R.id.iv_video_recommend_cover);
            durationView = (TextView) itemView.findViewById(R.id.tv_video_recommend_duration);
            checkView = (ImageView) itemView.findViewById(R.id.iv_video_recommend_check);
            durationView.setVisibility(View.GONE);
            checkView.setVisibility(View.GONE);
            coverView.setOnClickListener(this);
            // Widens this holder's inflated layout by 10 dp and pads both sides. Each holder
            // inflates its own layout, so the width is added once per holder.
            rootLayout.getLayoutParams().width += DensityUtils.dp2px(context, 10);
            rootLayout.setPadding(padding, 0, padding, 0);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRecommendItemClick();
            }
        }
    }


    private class VideoAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
            RecyclerView.ViewHolder vh ;

            // Both types inflate the same item layout; only the holder class differs.
            if (viewType == 0) {
                // content
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_recommed, parent,
                        false);
                vh = new VideoViewHolder(view);
            } else {
                // 最后一个导航
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_recommed, parent,
                        false);
                vh = new ArrowViewHolder(view);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VideoViewHolder) {
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                // Video rows always have position < videos.size(), because getItemViewType returns
                // 0 only then.
                LocalMediaBean video = videos.get(position);
                ImageLoader.getInstance().displayImage(
                        "file://" + video.getThumbForUIL(), videoHolder.coverView,
                        ImageOptions.localVideoOptions);
                // Converts the duration from ms: 125000 ms gives 2 minutes and 5 seconds, shown as
                // "2 : 5" without zero padding.
                long minutes = video.getDuration() / 1000 / 60;
                long seconds = video.getDuration() / 1000 % 60;
                videoHolder.durationView.setText(minutes + " : "
                        + seconds);
                if (position == selectedIndex) {
                    videoHolder.checkView.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.checkView.setVisibility(View.GONE);
                }
                videoHolder.bindPosition(position);
            } else if (holder instanceof ArrowViewHolder) {
                ArrowViewHolder arrowViewHolder = (ArrowViewHolder) holder;
                arrowViewHolder.coverView.setImageResource(R.drawable.arrow_right_send_gift);
                arrowViewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the arrow: three videos give four rows.
            return videos == null ? 0 : videos.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Reached only while getItemCount is positive, so videos is non-null. With three
            // videos, positions 0 to 2 are type 0 and position 3 is the arrow.
            return position < videos.size() ? 0 : 1;
        }
    }

}
