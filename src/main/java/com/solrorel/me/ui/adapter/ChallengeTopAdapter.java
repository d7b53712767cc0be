/*
 * Shows a challenge ranking in a RecyclerView. Position 0 is a header built from a
 * ChallengeDetail, and each later position shows one user from the list, shifted down by one.
 * getItemViewType tags position 0 with -1000 so that onCreateViewHolder inflates the header
 * layout, and every other position gets the item layout. The adapter keeps the caller's list
 * reference, so callers change that list and then call notifyDataChanged or notifyItemsInserted.
 * setDetail and setEmptyRanking only set fields, which the header reads the next time it is bound.
 * Ranks 1 to 3 get taller rows, a coloured border, a badge and a crown, and lower ranks show their
 * number as text.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.ChallengeDetail;
import com.solrorel.me.bean.ChallengeUserBean;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.LinkTextUtil;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.CircleImageView;

import java.util.List;

public class ChallengeTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag passed to Logger when a bind arrives with payloads.
     */
    private      String                      tag       = "ChallengeTopAdapter";
    private      Context                     context;
    private      List<ChallengeUserBean.ChallengeUser> users;
    private      ChallengeDetail             detail;
    /**
     * Stays false until setEmptyRanking is called. The header's empty tip appears only when this
     * is true, the users list is empty and the detail has a rank.
     */
    private      boolean                     emptyRanking = false;

    /**
     * Keeps the list reference itself, so the item count is always the list's current size plus
     * one header row.
     */
    public ChallengeTopAdapter(Context context, List<ChallengeUserBean.ChallengeUser> users) {
        this.context = context;
        this.users = users;
    }

    public void setDetail(ChallengeDetail detail) {
        this.detail = detail;
    }

    /**
     * Can only be switched on, because no method sets the flag back to false.
     */
    public void setEmptyRanking() {
        emptyRanking = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // -1000 is the view type that getItemViewType returns for position 0, so only the first
        // row gets the header layout.
        if (viewType == -1000) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.layout_challenge_top_header, parent, false);
            holder = new HeaderViewHolder(headerView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_challenge_top, parent, false);
            holder = new ItemViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {

            Logger.debug(tag, "onBindViewHolder");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            try {
                // Subtracts one because position 0 is the header. For example, position 1 binds
                // users.get(0) and position 5 binds users.get(4).
                ChallengeUserBean.ChallengeUser user = users.get(position - 1);
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                // Resets the border to transparent on every bind because holders are recycled. The
                // top-three branch below overwrites it with a rank colour.
                viewHolder.avatarImage.setBorderColor(context.getResources().getColor(R.color.transparent_color));
                // Positions 1 to 3 (position 0 is never an item) get 86dp rows and the rest get
                // 66dp. The height is set on every bind because a recycled holder keeps the height
                // of whichever row it last showed.
                if (position < 4) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.itemRoot.getLayoutParams();
                    params.height = DensityUtils.dp2px(context, 86);
                    viewHolder.itemRoot.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.itemRoot.getLayoutParams();
                    params.height = DensityUtils.dp2px(context, 66);
                    viewHolder.itemRoot.setLayoutParams(params);
                }
                if (position < 4) {

                    int numDrawableId;
                    int avatarDrawableId;
                    int colorId;
                    // Position 1 gets the first-place colour and drawables and position 2 the
                    // second. The else branch is reached only for position 3, because this block
                    // needs position < 4 and item positions start at 1.
                    if (position == 1) {

                        colorId = R.color.ranking_num1;
                        numDrawableId = R.drawable.newuser_num1;
                        avatarDrawableId = R.drawable.newuser1;
                    } else if (position == 2) {

                        colorId = R.color.ranking_num2;
                        numDrawableId = R.drawable.newuser_num2;
                        avatarDrawableId = R.drawable.newuser2;
                    } else {

                        colorId = R.color.ranking_num3;
                        numDrawableId = R.drawable.newuser_num3;
                        avatarDrawableId = R.drawable.newuser3;
                    }
                    viewHolder.avatarImage.setBorderColor(context.getResources().getColor(colorId));
                    viewHolder.badgeImage.setImageResource(numDrawableId);
                    viewHolder.badgeImage.setVisibility(View.VISIBLE);
                    viewHolder.crownImage.setImageResource(avatarDrawableId);
                    viewHolder.crownImage.setVisibility(View.VISIBLE);
                    // The rank number is hidden here but kept INVISIBLE, so it still takes up its
                    // layout space.
                    viewHolder.rankingText.setVisibility(View.INVISIBLE);
                } else {

                    // Rank 4 and below hide the crown and badge and show the position as the rank.
                    // For example, position 7 shows "7".
                    viewHolder.crownImage.setVisibility(View.INVISIBLE);
                    viewHolder.badgeImage.setVisibility(View.GONE);
                    viewHolder.rankingText.setVisibility(View.VISIBLE);
                    viewHolder.rankingText.setText(String.valueOf(position));
                }
                ImageLoader.getInstance().displayImage(user.getUser_icon(), viewHolder.avatarImage, ImageOptions.avatarOptions);
                viewHolder.nameText.setText(user.getName());
                viewHolder.descText.setText(user.getApprove());
                viewHolder.descText.setText(user.getApprove());
            } catch (Exception e) {
            }
        } else if (holder instanceof HeaderViewHolder){
            try {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                // Until setDetail has been called, the header keeps its inflated state, with
                // rankView hidden by the holder's constructor.
                if (detail != null) {

                    ChallengeDetail.UserInfo userInfo = detail.getCreate_uname();
                    ImageLoader.getInstance().displayImage(userInfo.getIcon_x_x(), viewHolder.headerImage, ImageOptions.avatarOptions);
                    viewHolder.byText.setText(LinkTextUtil.buildUserLink(userInfo, R.color.link_color, new LinkTextUtil.SpanClickListener() {
                        @Override
                        public void onSpanClick(String uid) {
                            UserCenterActivity.start(context, uid);
                        }
                    }));
                    viewHolder.byText.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolder.descText.setText(detail.getDescription());
                    // challengeView is hidden first and shown again only in the branch where a
                    // rank exists.
                    viewHolder.challengeView.setVisibility(View.GONE);
                    // An empty or null rank hides the rank block and the empty tip together.
                    if (TextUtils.isEmpty(detail.getRank())) {
                        viewHolder.rankView.setVisibility(View.GONE);
                        viewHolder.emptyTipView.setVisibility(View.GONE);
                    } else {
                        // Both conditions are needed: an empty list alone does not show the tip
                        // unless setEmptyRanking was called.
                        if (emptyRanking && users.isEmpty()) {
                            viewHolder.emptyTipView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.emptyTipView.setVisibility(View.GONE);
                        }
                        viewHolder.challengeView.setVisibility(View.VISIBLE);
                        viewHolder.rankingNumText.setText(detail.getRank());
                        viewHolder.rankView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets -1000 and every other position gets the default type from super, so only
        // two layouts are ever inflated.
        return position == 0 ? -1000: super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty users list still gives a count of 1 and the header
        // is shown.
        return users.size() + 1;
    }

    /**
     * Looks up the item row's views once per inflated view, so onBindViewHolder can set them
     * directly on every recycle.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView       crownImage;
        private       CircleImageView avatarImage;
        private       View            itemRoot;
        private       ImageView       badgeImage;
        private       TextView        rankingText;
        private       TextView        nameText;
        private       TextView        descText;

        ItemViewHolder(View itemView) {
            super(itemView);

            itemRoot = itemView.findViewById(R.id.item_root_challenge_top);
            crownImage = (ImageView) itemView.findViewById(R.id.iv_challenge_crown);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.iv_challenge_avatar);
            badgeImage = (ImageView) itemView.findViewById(R.id.iv_challenge_avatar_badge);
            rankingText = (TextView) itemView.findViewById(R.id.tv_challenge_ranking);
            nameText = (TextView) itemView.findViewById(R.id.tv_challenge_name);
            descText = (TextView) itemView.findViewById(R.id.tv_challenge_des);
            rankingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the header views and sets the fixed empty-tip icon and text. Everything that
     * depends on the challenge detail is filled in onBindViewHolder.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private View      rankingView;
        private TextView  tipText;
        private ImageView tipIcon;
        private View      emptyTipView;
        private View      challengeView;
        private TextView  byText;
        private TextView  descText;
        private TextView  rankingNumText;
        private View      rankView;
        private ImageView headerImage;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            rankingView = itemView.findViewById(R.id.tv_challenge_ranking);
            tipText = (TextView) itemView.findViewById(R.id.tv_page_tip);
            tipIcon = (ImageView) itemView.findViewById(R.id.iv_page_tip);
            emptyTipView = itemView.findViewById(R.id.root_empty_tip);
            challengeView = itemView.findViewById(R.id.view_challenge_view);
            byText = (TextView) itemView.findViewById(R.id.tv_challenge_by);
            descText = (TextView) itemView.findViewById(R.id.tv_challenge_des);
            rankingNumText = (TextView) itemView.findViewById(R.id.tv_challenge_ranking_num);
            rankView = itemView.findViewById(R.id.view_challenge_rank);
            headerImage = (ImageView) itemView.findViewById(R.id.iv_challenge_header);
            rankView.setVisibility(View.GONE);
            tipIcon.setImageResource(R.drawable.content_empty);
            tipIcon.setVisibility(View.VISIBLE);
            // Reads the string through the outer adapter's context, which is why this holder is an
            // inner class and not a static one.
            tipText.setText(context.getResources().getString(R.string.no_ranking_yet));
            tipText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Passes the positions through unchanged, so callers must add one for the header. For example,
     * appending 5 users to 10 existing ones needs positionStart 11 and itemCount 5.
     */
    public void notifyItemsInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }
}
