/*
 * Feeds a RecyclerView with live-stream recommendation cards drawn from a list the caller owns.
 * Each card shows a cover image, the host avatar, an intro line and a viewer count. Tapping the
 * cover records an analytics event and opens LiveActivity for that room. After changing the list,
 * the caller must call refreshItems or notifyItemsInserted so the RecyclerView rebinds.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LiveRecommendBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.activity.LiveActivity;

import java.util.ArrayList;

public class LiveRecommendAdapter extends RecyclerView.Adapter
{

    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();
    private Context context;
    private final LayoutInflater inflater;

    /**
     * The caller's list instance is held by reference. Items the caller adds appear only after one
     * of the notify wrappers at the bottom is called.
     */
    protected ArrayList<LiveRecommendBean.LiveItemBean> items;

    public LiveRecommendAdapter(Context context, ArrayList<LiveRecommendBean.LiveItemBean> items)
    {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still lets the layout's root params be resolved.
        return new LiveViewHolder(inflater.inflate(R.layout.item_live_access, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        Logger.log(tag, "onBindViewHolder   " + position);
        if (viewHolder instanceof LiveViewHolder)
        {
            // The position is within range here because getItemCount returned items.size(), and a
            // null list yields no binds at all.
            LiveRecommendBean.LiveItemBean bean = items.get(position);
            LiveViewHolder holder = (LiveViewHolder) viewHolder;
            ((LiveViewHolder) viewHolder).setPosition(position);
            // Cover display options are built per position rather than shared.
            ImageLoader.getInstance().displayImage(bean.getLive_pic(), holder.cover, ImageOptions.coverOptions(position));
            // A null or empty icon URL shows the bundled small avatar without issuing a load
            // request. This also replaces an avatar left over from a recycled row.
            if (TextUtils.isEmpty(bean.getUser_icon()))
            {
                holder.avatar.setImageResource(R.drawable.default_avatar_small);
            } else
            {
                ImageLoader.getInstance().displayImage(bean.getUser_icon(), holder.avatar, ImageOptions.avatarOptions);
            }
            holder.nameText.setText(bean.getLive_intro());
            holder.viewersText.setText(bean.getUser_count());
            // A new listener is set on every bind and replaces the one from the row's previous
            // item. This stops a recycled view from opening the wrong room.
            holder.cover.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CommonTools.trackEventWithLabel("直播观看入口", "live-recommend", "liver-recommend-page");
                    // The item is looked up again at click time, so the room opened is whatever
                    // sits at the bound index when the tap happens.
                    LiveRecommendBean.LiveItemBean bean = items.get(position);
                    LiveActivity.start(context, bean.getRoom_id(), bean.getLive_pic());
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list is treated as empty, so no rows are created and onBindViewHolder is never
        // reached.
        if (items == null)
        {
            return 0;
        } else
        {
            Logger.log(tag, "getItemCount  " + items.size());
            return items.size();
        }
    }

    public static class LiveViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Set on every bind through setPosition.
         */
        public int position;
        public ImageView avatar;
        public RelativeLayout itemLayout;
        public ImageView cover;
        public TextView nameText;
        public TextView viewersText;

        public LiveViewHolder(View view)
        {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_live_avatar);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_live_item);
            cover = (ImageView) view.findViewById(R.id.iv_live_item_cover);
            nameText = (TextView) view.findViewById(R.id.tv_live_name);
            viewersText = (TextView) view.findViewById(R.id.tv_live_viewers);
        }

        public void setPosition(int position)
        {
            this.position = position;
        }
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    /**
     * Thin wrapper for appends. For example, adding 10 items to a list of 20 means calling
     * notifyItemsInserted(20, 10), so only the new rows are bound.
     */
    public void notifyItemsInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }
}
