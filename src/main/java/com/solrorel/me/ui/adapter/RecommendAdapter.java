/*
 * Shows recommended users as selectable rows with avatar, name, follower and heart counts, and a
 * check toggle. Tapping the toggle flips that user's check flag, and updateFollowButton then
 * enables an external follow button while at least one user is checked. Tapping the avatar opens
 * the user's page, and tapping the row opens a RecommendDialog over the same list. The dialog
 * field persists across clicks, so a new dialog is not opened while one is showing, and
 * refreshDialog pushes the list into it.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.UserRankBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.RecommendDialog;

import java.util.ArrayList;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The most recently opened dialog, kept so row clicks can test whether it is still showing and
     * so refreshDialog can update it.
     */
    private RecommendDialog dialog;
    /**
     * View outside the list whose enabled state and background follow whether any user is checked;
     * when null, the button updates are skipped.
     */
    private View followButton;
    private ArrayList<UserRankBean.UserRank> users;

    public RecommendAdapter(Context context, View view, ArrayList<UserRankBean.UserRank> users) {
        this.followButton = view;
        this.context = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recommend, viewGroup, false);
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tholder, final int position) {
        // Reset on every bind because a recycled view may come from any row.
        tholder.itemView.setBackgroundResource(R.drawable.selector_item_whiteto_gray);
        if (tholder instanceof RecommendViewHolder) {
            final RecommendViewHolder holder = (RecommendViewHolder) tholder;
            UserRankBean.UserRank content = users.get(position);
            ImageLoader.getInstance().displayImage(content.getUser_icon(), holder.avatarView, ImageOptions.avatarOptions);
            holder.nameView.setText(content.getUser_name());
            holder.followersView.setText(content.getFans_count() + " followers");
            holder.heartsView.setText(content.getHearts() + " hearts");
            holder.followCheckButton.setImageResource(R.drawable.selector_attention_check);
            // The selected state is taken from the model on each bind, so a recycled holder never
            // keeps a previous user's check.
            if (content.isCheck()) {
                holder.followCheckButton.setSelected(true);
            } else {
                holder.followCheckButton.setSelected(false);
            }
            // The click handler reads this stored position; notifyItemChanged triggers a rebind
            // that stores it again.
            holder.setPosition(position);
        }
    }

    /**
     * Does nothing until a dialog has been created; the dialog receives the same list object this
     * adapter holds.
     */
    public void refreshDialog() {
        if (dialog != null && users != null)
            dialog.setUsers(users);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public void updateFollowButton() {
        if (followButton != null) {
            boolean currentEnable = false;
            // Stops at the first checked user, so for checks [false, true, false] the loop exits
            // on the second with currentEnable true; an empty list leaves it false and the button
            // disabled.
            for (UserRankBean.UserRank user : users) {
                currentEnable = user.isCheck();
                if (currentEnable) {
                    break;
                }
            }
            if (currentEnable) {
                followButton.setEnabled(true);
                followButton.setBackgroundResource(R.drawable.selector_attention_recommendation_finish);
            } else {
                followButton.setEnabled(false);
                followButton.setBackgroundResource(R.drawable.attention_finish_unable);
            }
        }
    }

    /**
     * Forces the external button into the disabled look whatever the check flags are.
     */
    public void disableFollowButton() {
        if (followButton != null) {
            followButton.setEnabled(false);
            followButton.setBackgroundResource(R.drawable.attention_finish_unable);
        }
    }

    public void setAllChecked(boolean checked) {
    }

    /**
     * vh
     */
    private class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView followersView;
        TextView heartsView;
        TextView followLabelView;
        RelativeLayout followLayout;
        ImageView avatarView;
        TextView nameView;
        ImageButton followCheckButton;
		/**
		 * 容器布局
		 */
        RelativeLayout rootLayout;

        /**
         * Position captured at bind time and checked against the list size before it is used.
         */
        private int position;

        private RecommendViewHolder(View itemView) {
            super(itemView);
            followersView = (TextView) itemView.findViewById(R.id.tv_userranking_followerscount);
            heartsView = (TextView) itemView.findViewById(R.id.tv_userranking_heartscount);
            followLabelView = (TextView) itemView.findViewById(R.id.tv_usercenter_follow);
            followLayout = (RelativeLayout) itemView.findViewById(R.id.fl_usercenter_follow);
            avatarView = (ImageView) itemView.findViewById(R.id.civ_userranking_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_userranking_username);
            followCheckButton = (ImageButton) itemView.findViewById(R.id.cb_userranking_follow);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.ll_userranking_root);
            avatarView.setOnClickListener(this);
            followCheckButton.setOnClickListener(this);
            followLayout.setOnClickListener(this);
	        rootLayout.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ignores the click when the stored position is past the end of the list, for example
            // after the list shrank.
            if (position < users.size()) {
                UserRankBean.UserRank user = users.get(position);
                switch (v.getId()) {
                    case R.id.civ_userranking_avatar:
                        if (context != null) {
                            CommonTools.trackEventWithLabel("头像点击","follow-recommend-userpic-click","follow页");
                            UserCenterActivity.start(context, user.getUser_id());
                        }
                        break;
                    case R.id.ll_userranking_root:
                        if (context != null) {
                            CommonTools.trackEventWithLabel("头像点击","follow-recommend-userpic-click","follow页");
                            // Returns without creating a new dialog while the previous one is
                            // still showing, so repeated taps do not stack dialogs.
                            if (dialog != null && dialog.isShowing()) {
                                return;
                            }
                            dialog = new RecommendDialog(context, users, position);
                            dialog.show();
                        }
                        break;
                    case R.id.cb_userranking_follow:
                        // The button is set to the negation of the old flag before the flag itself
                        // is flipped, so both end in the new state.
                        followCheckButton.setSelected(!user.isCheck());
                        user.setCheck(!user.isCheck());
                        // The rebind re-applies the selected state from the model, and
                        // updateFollowButton then recomputes the external button from the whole
                        // list.
                        notifyItemChanged(position);
                        updateFollowButton();

                        break;
                }
            }
        }
    }
}
