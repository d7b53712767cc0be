/*
 * Shows a ranking of new users, one row per list entry with no header, so position p is rank p +
 * 1. The first three rows are taller and get coloured avatar borders and rank badges, while later
 * rows show the rank as text. Each row shows the user's hearts and opens that user's page on tap,
 * using the position stored at bind time.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.NewUserRankingBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.CircleImageView;

import java.util.List;

public class TopNewUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<NewUserRankingBean.NewUserRanking> users;

	public TopNewUsersAdapter(Context context, List<NewUserRankingBean.NewUserRanking> users) {
		this.users = users;
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_top_newuser, parent, false);
		return new NewUserViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof NewUserViewHolder) {
			NewUserViewHolder vh = (NewUserViewHolder) holder;
			// Rows 0 to 2 get 86dp height and all others 66dp; the height is set on every bind
			// because holders are recycled between the two kinds.
			if (position < 3) {
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
				params.height = DensityUtils.dp2px(context, 86);
				holder.itemView.setLayoutParams(params);
			}else{
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
				params.height = DensityUtils.dp2px(context, 66);
				holder.itemView.setLayoutParams(params);
			}
			NewUserRankingBean.NewUserRanking user = users.get(position);
			ImageLoader.getInstance().displayImage(user.getUser_icon(), vh.avatar, ImageOptions.avatar);
			// The top three set every badge and border value they use, and later rows reset the
			// border to transparent and hide the badges, so recycling leaves no styling from an
			// earlier rank.
			if (position < 3) {
				vh.rankingText.setVisibility(View.GONE);
				vh.rankBadge.setVisibility(View.VISIBLE);
				vh.avatarBadge.setVisibility(View.VISIBLE);
				if (position == 0) {
					vh.avatar.setBorderColor(context.getResources().getColor(R.color.ranking_num1));
					vh.rankBadge.setImageResource(R.drawable.newuser1);
					vh.avatarBadge.setImageResource(R.drawable.newuser_num1);
				} else if (position == 1) {
					vh.avatar.setBorderColor(context.getResources().getColor(R.color.ranking_num2));
					vh.rankBadge.setImageResource(R.drawable.newuser2);
					vh.avatarBadge.setImageResource(R.drawable.newuser_num2);
				} else if (position == 2) {
					vh.avatar.setBorderColor(context.getResources().getColor(R.color.ranking_num3));
					vh.rankBadge.setImageResource(R.drawable.newuser3);
					vh.avatarBadge.setImageResource(R.drawable.newuser_num3);
				}
			} else {
				vh.avatar.setBorderColor(context.getResources().getColor(R.color.transparent_color));
				vh.avatarBadge.setVisibility(View.GONE);
				vh.rankBadge.setVisibility(View.GONE);
				vh.rankingText.setVisibility(View.VISIBLE);
				// Rank text is one more than the position: position 3 shows 4.
				vh.rankingText.setText(String.valueOf(position + 1));
			}
			vh.nameText.setText(user.getUser_name());
			// An empty hearts value shows as 0; otherwise the raw string gets a hearts suffix, so
			// 12 becomes 12 hearts.
			vh.receiveText.setText(TextUtils.isEmpty(user.getHerts()) ? "0 hearts" : user.getHerts() + " hearts");
			// Stored for the click listener created once in the holder's constructor.
			vh.setPosition(position);
		}
	}

	@Override
	public int getItemCount() {
		return users == null ? 0 : users.size();
	}

	private class NewUserViewHolder extends RecyclerView.ViewHolder {
		private TextView nameText;
		private TextView rankingText;
		private TextView receiveText;
		private ImageView rankBadge;
		private CircleImageView avatar;
		private ImageView avatarBadge;
		private int position;

		private NewUserViewHolder(View view) {
			super(view);
			nameText = (TextView) view.findViewById(R.id.tv_newuser_name);
			rankingText = (TextView) view.findViewById(R.id.tv_newuser_ranking);
			receiveText = (TextView) view.findViewById(R.id.tv_newuser_receive);
			rankBadge = (ImageView) view.findViewById(R.id.iv_newuser_ranking);
			avatar = (CircleImageView) view.findViewById(R.id.iv_newuser_avatar);
			avatarBadge = (ImageView) view.findViewById(R.id.iv_newuser_avatar_num);
			// The listener is attached once per holder and reads the position field at click time,
			// so it acts on the row most recently bound. The bounds check covers a list that
			// shrank since that bind; a user with no ID opens nothing, and the analytics event is
			// sent only after a page is opened.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (position < users.size()) {
							NewUserRankingBean.NewUserRanking user = users.get(position);
							if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
								UserCenterActivity.start(context, user.getUser_id());
								CommonTools.trackEventWithLabel("头像点击", "newusers-userpic-click", "newusers排行榜页");
							}
						}
					} catch (Exception e) {
					}
				}
			});
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}

    /**
     * Triggers a full rebind; the adapter holds the caller's list by reference, so changes the
     * caller makes to it show up here.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
