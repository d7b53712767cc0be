/*
 * Shows hot live rooms as tiles, each with a cover, a viewer count and a "Live" button, followed
 * by one extra "More" tile. getItemCount adds that tile, and onBindViewHolder fills room tiles
 * from the list and gives the last tile a fixed picture. The holder's click handler uses the
 * stored position to open either the room or the full recommendation screen.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LiveRecommendBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.LiveRecommendActivity;

import java.util.List;

public class LiveRecomendHotAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LiveRecommendBean.LiveItemBean> items;
    private boolean loading = false;
    /**
     * 8 dp converted to pixels once in the constructor and used as tile padding.
     */
    private int padding;

    public LiveRecomendHotAdapter(Context context, List<LiveRecommendBean.LiveItemBean> items) {
        this.context = context;
        this.items = items;
        this.padding = DensityUtils.dp2px(context, 8);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotLiveViewHolder(View.inflate(context, R.layout.item_hor_live_recommend, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HotLiveViewHolder) {
            HotLiveViewHolder hotLiveViewHolder = (HotLiveViewHolder) holder;
            hotLiveViewHolder.setPosition(position);
            // Positions below the list size are rooms; the one equal to it is the More tile.
            if(position<items.size()){
                LiveRecommendBean.LiveItemBean item = items.get(position);
                ImageLoader.getInstance().displayImage(item.getLive_pic(), hotLiveViewHolder.coverImage, ImageOptions.coverOptions);
                hotLiveViewHolder.viewerCountText.setVisibility(View.VISIBLE);
                hotLiveViewHolder.viewerCountText.setText(item.getUser_count());
                hotLiveViewHolder.rootLayout.setPadding(padding,0,0,0);
                hotLiveViewHolder.goButton.setText("Live");
            }else{
                hotLiveViewHolder.coverImage.setImageResource(R.drawable.live_more_pic);
                hotLiveViewHolder.viewerCountText.setVisibility(View.INVISIBLE);
                // Room tiles pad only the left side, and the More tile, always last, pads both
                // sides so the row ends with the same 8 dp gap. With 3 rooms, positions 0–2 get
                // left padding and position 3 gets left and right.
                hotLiveViewHolder.rootLayout.setPadding(padding,0,padding,0);
                hotLiveViewHolder.goButton.setText("More");
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, not even More; otherwise one item is added for More, so an
        // empty list shows only More.
        return items == null ? 0 : items.size() +1;
    }

    private class HotLiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout rootLayout;
        private ImageView coverImage;
        private TextView viewerCountText;
        private Button goButton;
        private int position;

        public HotLiveViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_live_recommend_hot_cover);
            viewerCountText = (TextView) itemView.findViewById(R.id.tv_live_recommend_hot_viewer);
            goButton = (Button) itemView.findViewById(R.id.btn_live_recommend_hot_go);
            coverImage.setOnClickListener(this);
            goButton.setOnClickListener(this);
        }

        /**
         * Set on each bind; onClick compares it with the list size at tap time.
         */
        public void setPosition(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_live_recommend_hot_go:
                // The cover and the button lead to the same action.
                case R.id.iv_live_recommend_hot_cover:
                    // The More tile opens the full recommendation list; any other position logs an
                    // analytics event and starts the live room with its room id and cover picture.
                    if(position==items.size()){
                        Intent intent = new Intent(context, LiveRecommendActivity.class);
                        context.startActivity(intent);
                    }else{
                        CommonTools.trackEventWithLabel("直播观看入口", "hot", "hot-page");
                        LiveRecommendBean.LiveItemBean item = items.get(position);
                        LiveActivity.start(context, item.getRoom_id(), item.getLive_pic());
                    }
                    break;
            }
        }
    }
}
