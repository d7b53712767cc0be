/*
 * Binds a gift-ranking list to rows that show each sender's rank, avatar, name, gift totals and
 * the follow and private-letter controls. getView resets each recycled row to a default state,
 * fills it from the RankingGift at that position, and hands that bean to the row's HolderView.
 * HolderView listens for clicks on the avatar, name, follow and private-letter views. Each click
 * logs an analytics event whose label depends on isRxchange, then opens the user center or chat
 * screen, or posts a follow request. A follow request flips the button at once, then either
 * reverts it on failure or writes the new state into the bean and redraws the list.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.GiftRankingBean;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.http.SimpleNetWorkManager;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.ImageLoaderCfg;
import com.solrorel.me.tools.NetWorkTypeUtils;
import com.solrorel.me.tools.PreferencesManager;
import com.solrorel.me.tools.ToastTools;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.PrivateLetterChatActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class TopAdapter extends BaseAdapter {
	/**
	 * Raw list whose elements getView casts to RankingGift; the constructor accepts only that
	 * element type.
	 */
	private ArrayList mList;
	Context context;
	// 标志是否正在执行关注操作
	boolean mIsFollowing = false;

	/**
	 * Chooses the analytics labels and whether a row shows the gift count or the superfan badge;
	 * it is unboxed in getView and onClick, so it must not be null.
	 */
	private Boolean isRxchange; // 是否能兑换收益

	public TopAdapter(Context context,
			ArrayList<GiftRankingBean.RankingGift> mList, Boolean isRxchange) {
		this.mList = mList;
		this.context = context;
		this.isRxchange = isRxchange;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view rather than an exception.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Inflates the layout once per new row and keeps the HolderView in its tag, so recycled
		// rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_top, null);
			holder = new TopAdapter.HolderView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TopAdapter.HolderView) convertView.getTag();
		}
		GiftRankingBean.RankingGift gift = (GiftRankingBean.RankingGift) mList
				.get(position);
		// Rows are recycled, so every view changed below is first set back to its default;
		// otherwise a row would keep the state of whatever it showed before.
		holder.iv_ranking.setVisibility(View.VISIBLE);
		holder.tv_ranking.setText("");
		holder.tv_video_username.setTextColor(MainApplication.getInstance().getResources().getColor(R.color.textcolor_333));
		holder.divider_line.setVisibility(View.VISIBLE);
		holder.iv_flower.setVisibility(View.VISIBLE);
		holder.iv_motor.setVisibility(View.VISIBLE);
		holder.iv_car.setVisibility(View.VISIBLE);
		holder.tv_flower_count.setVisibility(View.VISIBLE);
		holder.tv_motor_count.setVisibility(View.VISIBLE);
		holder.tv_car_count.setVisibility(View.VISIBLE);
		// Positions 0 to 2 get medal images; the rank text was cleared above, so no number shows
		// beside a medal.
		if (position == 0) {
			holder.iv_ranking.setImageResource(R.drawable.rankinglist_medal_first);
		}
		else if (position == 1) {
			holder.iv_ranking.setImageResource(R.drawable.rankinglist_medal_second);
		}
		else if (position == 2) {
			holder.iv_ranking.setImageResource(R.drawable.rankinglist_medal_third);
		}
		else {
			// INVISIBLE keeps the medal's layout space, so numbered ranks stay aligned with the
			// medal rows; position 3, for example, shows "4".
			holder.iv_ranking.setVisibility(View.INVISIBLE);
			holder.tv_ranking.setVisibility(View.VISIBLE);
			holder.tv_ranking.setText(String.valueOf(position+1));
		}
		// Only the final row drops its divider.
		if (position == mList.size()-1) {
			holder.divider_line.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(gift.getUser_icon(), holder.civ_video_useravatar, ImageLoaderCfg.default_options_avatar);
		holder.tv_video_username.setText(gift.getUser_name());
		holder.tv_diamond_counts.setText(gift.getG_count());
		// Both branches set the same description text; exchange mode shows the numeric count, and
		// the other mode shows the superfan badge instead.
		if (isRxchange) {
			holder.tv_diamond_des.setText(context.getResources().getString(R.string.top_videopage_send));
			holder.iv_superfan.setVisibility(View.GONE);
			holder.tv_diamond_counts.setVisibility(View.VISIBLE);
		}
		else {
			holder.tv_diamond_des.setText(context.getResources().getString(R.string.top_videopage_send));
			holder.iv_superfan.setVisibility(View.VISIBLE);
			holder.tv_diamond_counts.setVisibility(View.GONE);
		}
        // 设置礼物
        GiftRankingBean.Category category = gift.getCategory();
        // Each of the three gift kinds shows only when the category holds an entry for it, as "x"
        // plus the count and a trailing space (a count of 3 gives "x3 "); otherwise its icon and
        // text are GONE. getCategory must not return null here.
        if (category.getVS_GIFT_FLOWER() != null) {
        	holder.iv_flower.setVisibility(View.VISIBLE);
        	holder.tv_flower_count.setVisibility(View.VISIBLE);
        	holder.tv_flower_count.setText("x"+category.getVS_GIFT_FLOWER().getCount() + " ");
        }
        else {
        	holder.iv_flower.setVisibility(View.GONE);
        	holder.tv_flower_count.setVisibility(View.GONE);
        }
        if (category.getVS_GIFT_MOTOR() != null) {
        	holder.iv_motor.setVisibility(View.VISIBLE);
        	holder.tv_motor_count.setVisibility(View.VISIBLE);
        	holder.tv_motor_count.setText("x"+category.getVS_GIFT_MOTOR().getCount() + " ");
        }
        else {
        	holder.iv_motor.setVisibility(View.GONE);
        	holder.tv_motor_count.setVisibility(View.GONE);
        }
        if (category.getVS_GIFT_CAR() != null) {
        	holder.iv_car.setVisibility(View.VISIBLE);
        	holder.tv_car_count.setVisibility(View.VISIBLE);
        	holder.tv_car_count.setText("x"+category.getVS_GIFT_CAR().getCount() + " ");
        }
        else {
        	holder.iv_car.setVisibility(View.GONE);
        	holder.tv_car_count.setVisibility(View.GONE);
        }

		// The follow button is hidden on the current user's own row, shown unselected when
		// is_followed is "0", and hidden but selected for any other value, so its selected state
		// always matches the bean.
		if (gift.getUser_id().equals(
				PreferencesManager.getInstance().getUser().getUser_id())) {
			holder.cb_video_follow.setVisibility(View.GONE);
		} else if ("0".equals(gift.getIs_followed())) {
			holder.cb_video_follow.setVisibility(View.VISIBLE);
			holder.cb_video_follow.setSelected(false);
		} else {
			holder.cb_video_follow.setVisibility(View.GONE);
			holder.cb_video_follow.setSelected(true);
		}
		// The private-letter icon is hidden for the current user and for users who are not
		// followed. Otherwise it is set back to VISIBLE, because rows are recycled.
		if (UserBean.getInstance().getUser_id() != null
				&& UserBean.getInstance().getUser_id()
						.equals(gift.getUser_id())) {
			holder.iv_video_private_letter.setVisibility(View.GONE);
		} else if ("0".equals(gift.getIs_followed())) {
			holder.iv_video_private_letter.setVisibility(View.GONE);
		} else {
			holder.iv_video_private_letter.setVisibility(View.VISIBLE);
		}
		// Rebinds the holder to this row's bean, so a click acts on the entry the recycled view
		// shows now.
		holder.setPosition(position, gift);
		return convertView;
	}

	/**
	 * One per inflated row; it also serves as the click listener for that row's avatar, name,
	 * follow and private-letter views.
	 */
	class HolderView implements View.OnClickListener {
		private int position;
		private ImageView civ_video_useravatar, cb_video_follow, iv_video_private_letter, iv_ranking, iv_flower, iv_motor, iv_car, iv_superfan;
		private TextView tv_video_username, tv_diamond_counts, tv_ranking, tv_diamond_des, tv_flower_count, tv_motor_count, tv_car_count;
		private View divider_line;
		GiftRankingBean.RankingGift mvRankBean;

		public void setPosition(int position, GiftRankingBean.RankingGift bean) {
			this.position = position;
			this.mvRankBean = bean;
		}

		public HolderView(View itemView) {
			tv_diamond_counts = (TextView) itemView.findViewById(R.id.tv_diamond_counts);
			iv_ranking = (ImageView) itemView.findViewById(R.id.iv_ranking);
			tv_ranking = (TextView) itemView.findViewById(R.id.tv_ranking);
			civ_video_useravatar = (ImageView) itemView.findViewById(R.id.civ_video_useravatar);
			tv_video_username = (TextView) itemView.findViewById(R.id.tv_video_username);
			iv_flower = (ImageView) itemView.findViewById(R.id.iv_flower);
			iv_motor = (ImageView) itemView.findViewById(R.id.iv_motor);
			iv_car = (ImageView) itemView.findViewById(R.id.iv_car);
			tv_flower_count = (TextView) itemView.findViewById(R.id.tv_flower_count);
			tv_motor_count = (TextView) itemView.findViewById(R.id.tv_motor_count);
			tv_car_count = (TextView) itemView.findViewById(R.id.tv_car_count);
			tv_diamond_des = (TextView) itemView.findViewById(R.id.tv_diamond_des);
			cb_video_follow = (ImageView) itemView.findViewById(R.id.cb_video_follow);
			iv_video_private_letter = (ImageView) itemView.findViewById(R.id.iv_video_private_letter);
			divider_line = itemView.findViewById(R.id.divider_line);
			iv_superfan = (ImageView) itemView.findViewById(R.id.iv_superfan);

			// Listeners are attached once at inflation; onClick tells the views apart by id.
			civ_video_useravatar.setOnClickListener(this);
			tv_video_username.setOnClickListener(this);
			cb_video_follow.setOnClickListener(this);
			iv_video_private_letter.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The avatar and the name share one case, so both open the user center.
			switch (v.getId()) {
			case R.id.civ_video_useravatar:
			case R.id.tv_video_username:
				if (isRxchange) {
					CommonTools.trackEventWithLabel("头像点击", "income-uerpic-click", "个人中心页");
				}
				else {
					CommonTools.trackEventWithLabel("头像点击", "income-uerpic-click", "礼物操作");
				}
				go2Usercenter(mvRankBean);
				break;
			case R.id.cb_video_follow:
				if (isRxchange) {
					CommonTools.trackEventWithLabel("关注点击", "indome-follow-click", "个人中心页");
				}
				else {
					CommonTools.trackEventWithLabel("关注点击", "gift-follow-click", "礼物操作");
				}
				go2Follow(mvRankBean, cb_video_follow);
				break;
			case R.id.iv_video_private_letter:
				if (isRxchange) {
					CommonTools.trackEventWithLabel("发私信", "income-messege-click", "个人中心页");
				}
				else {
					CommonTools.trackEventWithLabel("发私信", "gift-chat-click", "礼物操作");
				}
				go2PrivateLetter(mvRankBean);
				break;
			}
		}

		public void go2Login() {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}

		/**
		 * 跳转到用户中心
		 * 
		 * @param bean
		 */
		public void go2Usercenter(GiftRankingBean.RankingGift bean) {
			// Returns without navigating when either the context or the bound bean is missing.
			if (context == null)
				return;
			if (bean == null)
				return;
			Intent intent = new Intent(context, UserCenterActivity.class);
			// The user center receives only the user id, under the "u_id" key.
			intent.putExtra("u_id", bean.getUser_id());
			context.startActivity(intent);
		}

		private void go2PrivateLetter(GiftRankingBean.RankingGift bean) {
			if (context == null)
				return;
			if (bean == null)
				return;
			Intent intent = new Intent(context, PrivateLetterChatActivity.class);
			// The chat screen gets the id, icon and name, so it can show the partner without
			// fetching them again.
			intent.putExtra("u_id", bean.getUser_id());
			intent.putExtra("u_icon", bean.getUser_icon());
			intent.putExtra("u_name", bean.getUser_name());
			context.startActivity(intent);
		}

		/**
		 * 添加/取消关注
		 * 
		 * @param bean
		 * @param view
		 */
		private void go2Follow(final GiftRankingBean.RankingGift bean, final ImageView view) {
			// Logged-out users are sent to the login screen, and a missing network only shows a
			// toast; in both cases no request is sent and the button does not change.
			if (!CommonTools.hasUserId()) {
				go2Login();
				return;
			} else if (!NetWorkTypeUtils.isNetAvailable()) {
				ToastTools.showToast(context, context.getResources().getString(R.string.network_error));
				return;
			}

			// mIsFollowing is a single adapter field shared by all rows, so while any follow
			// request is pending, taps on every follow button are ignored. Otherwise the button is
			// flipped at once, and the handlers below flip it back if the request fails.
			if (!mIsFollowing) {
				mIsFollowing = true;
				view.setSelected(view.isSelected() ? false : true);
			} else {
				return;
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("u_id", bean.getUser_id());
			// The request carries the target user id and the current time in milliseconds as a
			// string under "signature".
			long signature = System.currentTimeMillis();
			map.put("signature", String.valueOf(signature));
			SimpleNetWorkManager.post(HttpUrl.host + HttpUrl.userFollowPath,
					map, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							// The flag is cleared before the response is checked, so the next tap
							// is accepted whatever the outcome.
							mIsFollowing = false;
							BaseBean.Head head = HeadParser.parseHead(responseString);
							// An unparsable response undoes the flip and asks the user to retry
							// later.
							if (head == null) {
								view.setSelected(view.isSelected() ? false : true);
								ToastTools.showToast(context, context.getResources().getString(R.string.please_retry_later));
							}
							else if (0 == head.getStatus()) {
								// On status 0 the flipped state is taken as confirmed and written
								// into the bound bean as "1" or "0", unless the bean is the
								// current user's own row. If the user is no longer logged in, the
								// bean is left unchanged and the login screen opens.
								if (CommonTools.hasUserId()) {
									if (!PreferencesManager.getInstance().getUser().getUser_id().equals(mvRankBean.getUser_id())) {
										if (view.isSelected())
											mvRankBean.setIs_followed("1");
										else
											mvRankBean.setIs_followed("0");
									}
								}
								else {
									go2Login();
								}
								// Redrawing runs getView again, so a newly followed user loses the
								// follow button and gains the private-letter icon.
								notifyDataSetChanged();
							} else {
								// Any other status undoes the flip; status 100 sends the user to
								// log in, and every other code shows the server's message.
								view.setSelected(view.isSelected() ? false : true);
								if (100==head.getStatus()) {
									go2Login();
								}
								else {
									ToastTools.showToast(context, head.getMsg());
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// A transport failure undoes the flip and shows the network error
							// toast.
							mIsFollowing = false;
							view.setSelected(view.isSelected() ? false : true);
							ToastTools.showToast(context, context.getResources().getString(R.string.network_error));
						}
					});
		}
	}
}
