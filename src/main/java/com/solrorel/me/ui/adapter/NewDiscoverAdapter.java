/*
 * Shows discover cards, each an image sized from its stored dimensions plus a tag title, from a
 * list held by reference. Binding computes the image's height-to-width ratio, loads the picture
 * and stores the row's position and item on the holder. Tapping the card then opens the activities
 * screen for that item's tag and shoot type. Both binding and the launch swallow any exception, so
 * bad data leaves a row unbound or a tap doing nothing rather than crashing.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.R;
import com.solrorel.me.bean.DiscoverBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.widgets.RatioDatumMode;

import java.util.List;

public class NewDiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<DiscoverBean.DiscoverDetailBean> discoverList;

    public NewDiscoverAdapter(Context context, List<DiscoverBean.DiscoverDetailBean> discoverList) {
        this.context = context;
        this.discoverList = discoverList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeActivityHolder(View.inflate(context, R.layout.item_discover, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception, such as an index past the end of the list, is caught and ignored, leaving
        // a recycled row showing its previous content.
        try {
            DiscoverBean.DiscoverDetailBean homeData = discoverList.get(position);
            if (holder instanceof HomeActivityHolder) {
                HomeActivityHolder activityHolder = (HomeActivityHolder) holder;
                // keep the image's aspect ratio relative to its width
                float ratio = homeData.getHeight() * 1.0F / homeData.getWidth();
                // Height divided by width in floating point: 600 by 400 gives 1.5. A width of 0
                // yields an infinite or NaN ratio rather than an exception.
                activityHolder.imageView.setRatio(RatioDatumMode.DATUM_WIDTH, 1.0F, ratio);
                activityHolder.imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(homeData.getImg_url(), activityHolder.imageView, ImageOptions.forPosition(position));
                activityHolder.titleView.setText(homeData.getTag_name());
                activityHolder.titleView.setTextColor(context.getResources().getColor(R.color.textcolor_555));
                // Stores position and item on the holder so a later tap uses the item bound here.
                activityHolder.bind(position);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return discoverList == null ? 0 : discoverList.size();
    }

    public class HomeActivityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView imageView;
        TextView titleView;
        RelativeLayout cardView;
        private DiscoverBean.DiscoverDetailBean discoverDetail;
        private int position;

        HomeActivityHolder(View itemView) {
            super(itemView);
            cardView = (RelativeLayout) itemView.findViewById(R.id.cardview_home_activities);
            imageView = (RoundedImageView) itemView.findViewById(R.id.iv_home_activities);
            titleView = (TextView) itemView.findViewById(R.id.tv_home_activities_title);
            cardView.setOnClickListener(this);
        }

        /**
         * Re-reads the item from the list, so the index must be valid for the list as it is now.
         */
        public void bind(int position) {
            this.position = position;
            this.discoverDetail = discoverList.get(position);
        }

        @Override
        public void onClick(View v) {
            if (context != null) {
                // With no network this only shows a toast; the launch below still runs.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.network_error));
                }
                switch (v.getId()) {
                    case R.id.cardview_home_activities:
                        try {
                            // Uses the item stored by bind. Any failure here is swallowed,
                            // including the one thrown by a holder that was never bound.
                            ActivitiesActivity.start(context, discoverDetail.getTag_id(), discoverDetail.getShoot_type());
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Appends without a full refresh; pass the old size and the number added.
     */
    public void notifyItemsAdded(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }
}
