/*
 * Binds a ranked list of stars to RecyclerView rows, one row per entry of the list given to the
 * constructor. The top three rows are taller and show a medal icon, a numbered avatar badge and a
 * coloured avatar border. Every later row shows its numeric rank instead. Each bind records the
 * row's position in its holder. A tap on the row reads that position to open the matching user's
 * profile, or shows a toast when the network is down.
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
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.StarBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.CircleImageView;

import java.util.ArrayList;

public class TopStarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Stored by reference, not copied. A caller that changes this list must then call
     * notifyDataChanged so the rows are re-bound.
     */
    private ArrayList<StarBean.Star> stars;

    public TopStarAdapter(Context context, ArrayList<StarBean.Star> stars) {
        this.context = context;
        this.stars = stars;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_star,parent,false);
        return new StarHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StarHolder starHolder = (StarHolder) holder;
        // Row height depends on rank: 86dp for positions 0 to 2 and 66dp for the rest. Both
        // branches set it because recycled holders can move between the two groups.
        if(position < 3){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)starHolder.starBackground.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(context, 86);
            holder.itemView.setLayoutParams(layoutParams);
        }else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)starHolder.starBackground.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(context, 66);
            holder.itemView.setLayoutParams(layoutParams);
        }

        StarBean.Star star = stars.get(position);
        // The avatar's tag holds the URL it last loaded. A recycled holder that already shows the
        // same URL skips a second ImageLoader request.
        if (!TextUtils.isEmpty(star.getUser_icon())) {
            if (!star.getUser_icon().equals(starHolder.avatar.getTag())) {
                ImageLoader.getInstance().displayImage(star.getUser_icon(), starHolder.avatar, ImageOptions.avatarOptions);
                starHolder.avatar.setTag(star.getUser_icon());
            }
        }else {
            // An empty or null icon URL falls back to the bundled small default avatar.
            starHolder.avatar.setImageResource(R.drawable.default_avatar_small);
        }

        starHolder.receiveNumText.setText(star.getGift_count());
        starHolder.nameText.setText(star.getUser_name());
        // The border is reset to transparent first because holders are reused. Otherwise a row
        // scrolled into position 3 or later would keep the gold, silver or bronze border of a
        // top-three row.
        starHolder.avatar.setBorderColor(context.getResources().getColor(R.color.transparent_color));

        // Positions 0, 1 and 2 each get their own border colour, badge and medal, and the numeric
        // rank text is hidden. Every visibility is set in both branches so a recycled view never
        // shows both styles at once.
        if(position<3){
            if(position==0){
                starHolder.avatar.setBorderColor(context.getResources().getColor(R.color.ranking_num1));
                starHolder.avatarNumIcon.setImageResource(R.drawable.newuser_num1);
                starHolder.rankingIcon.setImageResource(R.drawable.newuser1);
            }else if(position==1){
                starHolder.avatar.setBorderColor(context.getResources().getColor(R.color.ranking_num2));
                starHolder.avatarNumIcon.setImageResource(R.drawable.newuser_num2);
                starHolder.rankingIcon.setImageResource(R.drawable.newuser2);
            }else{
                starHolder.avatar.setBorderColor(context.getResources().getColor(R.color.ranking_num3));
                starHolder.avatarNumIcon.setImageResource(R.drawable.newuser_num3);
                starHolder.rankingIcon.setImageResource(R.drawable.newuser3);
            }
            starHolder.rankingText.setVisibility(View.GONE);
            starHolder.avatarNumIcon.setVisibility(View.VISIBLE);
            starHolder.rankingIcon.setVisibility(View.VISIBLE);
        }else{
            starHolder.rankingIcon.setVisibility(View.GONE);
            starHolder.avatarNumIcon.setVisibility(View.GONE);
            starHolder.rankingText.setVisibility(View.VISIBLE);
            // Rank text is one-based: position 3 shows "4" and position 9 shows "10".
            starHolder.rankingText.setText(String.valueOf(position + 1));
        }

        // Saved so the click handler knows which entry of stars this row currently shows.
        starHolder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return stars == null ? 0 : stars.size();
    }

    private class StarHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout starBackground;
        private ImageView rankingIcon;
        private TextView rankingText;
        private ImageView avatarNumIcon;
        private CircleImageView avatar;
        private TextView nameText;
        private TextView receiveNumText;
        private TextView receiveText;
        /**
         * Position from the most recent bind, used by onClick to index into the adapter's stars
         * list.
         */
        private int position;

        public StarHolder(View itemView) {
            super(itemView);
            starBackground = (RelativeLayout)itemView.findViewById(R.id.rl_star_bg);
            rankingIcon = (ImageView)itemView.findViewById(R.id.iv_star_ranking);
            rankingText = (TextView)itemView.findViewById(R.id.tv_star_ranking);
            avatarNumIcon = (ImageView)itemView.findViewById(R.id.iv_star_avatar_num);
            avatar = (CircleImageView)itemView.findViewById(R.id.iv_star_avatar);
            nameText = (TextView)itemView.findViewById(R.id.tv_star_name);
            receiveNumText = (TextView) itemView.findViewById(R.id.tv_star_receive_num);
            receiveText = (TextView)itemView.findViewById(R.id.tv_star_receive);
            starBackground = (RelativeLayout)itemView.findViewById(R.id.rl_star_bg);

            itemView.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            CommonTools.trackEventWithLabel("头像点击","superstar-userpic-click","superstar排行榜页");
            // The analytics event is sent before this check, so it is recorded even when
            // navigation is blocked by having no network.
            if(!NetworkUtils.isNetworkAvailable()){
                ToastUtils2.showToast(context, MainApplication.getInstance().getResources().getString(R.string.message_checknet));
            }else{
                StarBean.Star star = stars.get(position);
                UserCenterActivity.start(context, star.getUser_id());
            }
        }
    }

    /**
     * Public wrapper that re-binds every row after the shared stars list has been changed.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
