/*
 * Shows an activity's ranking as one header row followed by one row per ranked user. The header
 * carries the activity's optional video, banner image, description and a badge; the video plays in
 * a single VideoLayout the adapter owns and moves between containers, started once per autoPlay
 * cycle and torn down by releaseVideo, which remembers the playback position for the next start.
 * Rank rows map adapter position p to list entry p - 1, style the top three with coloured borders
 * and badges, and open the user's page on tap when the network is up.
 */
package com.solrorel.me.ui.adapter;

import android.content.Context;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.roundedimageview.RoundedImageView;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.ActivityRankBean;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.widgets.CircleImageView;
import com.solrorel.me.ui.widgets.RatioDatumMode;
import com.solrorel.me.ui.widgets.RatioFrameLayout;
import com.solrorel.me.ui.widgets.player.VideoLayout;
import com.solrorel.me.ui.widgets.player.VideoPlayback;

import java.util.ArrayList;
import java.util.List;

public class TopActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type for position 0; every other position uses the default type and becomes a rank row.
	 */
	private static final int TYPE_HEADER = 100;

	private Context context;
	private ArrayList<ActivityRankBean.RankInfo> rankList;
	private ActivityRankBean.ActivityInfo activity;
	private VideoLayout videoLayout;
	/**
	 * Player position saved by releaseVideo and handed to the next VideoLayout so playback resumes
	 * there; 0 means start from the beginning.
	 */
	private long restorePosition = 0;
	/**
	 * True while the header should start the video on its next full bind; cleared once playback
	 * starts and set again by resetVideo.
	 */
	private boolean autoPlay = true;

	public TopActivityAdapter(Context context, ArrayList<ActivityRankBean.RankInfo> rankList) {
		this.context = context;
		this.rankList = rankList;
	}

	public void setActivity(ActivityRankBean.ActivityInfo activity) {
		this.activity = activity;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : super.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			View view = LayoutInflater.from(context).inflate(R.layout.layout_top_activity_header, parent, false);
			return new BannerViewHolder(view);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.item_activity_rank, parent, false);
			return new RankViewHolder(view);
		}
	}

	/**
	 * Built lazily on the application context and reused across binds until releaseVideo clears
	 * it.
	 */
	private void ensureVideoLayout() {
		if (videoLayout == null)
			videoLayout = new VideoLayout(context.getApplicationContext());
	}

	/**
	 * Saves the current position before stopping, so a later bind resumes there; dropping the
	 * reference makes the next bind create a fresh player.
	 */
	public void releaseVideo() {
		if (videoLayout != null) {
			restorePosition = videoLayout.getPlayerPosition();
			detachFromParent(videoLayout);
			videoLayout.stopVideo();
			videoLayout = null;
		}
	}

	/**
	 * The payload sends the header down the partial bind path, which only re-shows the play
	 * button; the video itself restarts on the next full bind of the header, since autoPlay is now
	 * true.
	 */
	public void resetVideo() {
		autoPlay = true;
		notifyItemChanged(0, "video");
	}

	/**
	 * A view can have only one parent and ViewGroup.addView throws if it already has one, so the
	 * shared player must be removed from its old container before it is added to a new one.
	 */
	private void detachFromParent(View view) {
		ViewGroup old = (ViewGroup) view.getParent();
		if (old != null) {
			int index = old.indexOfChild(view);
			if (index >= 0) {
				old.removeViewAt(index);
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
		// With no payload this falls through to the full bind below. With a payload only the
		// header is touched: if there are ranks and the activity has a video URL with non-zero
		// size, the play button is shown again.
		if (payloads.isEmpty())
			super.onBindViewHolder(holder, position, payloads);
		else if (holder instanceof BannerViewHolder) {
			BannerViewHolder bannerHolder = (BannerViewHolder) holder;
			if (rankList.size() == 0)
				return;
			if (activity != null) {
				if (!TextUtils.isEmpty(activity.getVideo_url())
						&& activity.getVideo_height() != 0
						&& activity.getVideo_width() != 0) {
					bannerHolder.playButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof BannerViewHolder) {
			final BannerViewHolder bannerHolder = (BannerViewHolder) holder;
			if (activity != null) {
				if (!TextUtils.isEmpty(activity.getVideo_url())
					&& activity.getVideo_height() != 0
					&& activity.getVideo_width() != 0) {
					// Playback starts only once per autoPlay cycle; later full binds, such as the
					// header scrolling back into view, leave the running player untouched.
					if (autoPlay) {
						bannerHolder.videoContainer.setVisibility(View.VISIBLE);
						bannerHolder.videoContainer.setRatio(RatioDatumMode.DATUM_WIDTH,
														 		activity.getVideo_width(),
														  		activity.getVideo_height());
						CommonTools.trackEventWithLabel("视频播放", "activity-rank-video-play", "tag页面");
						ensureVideoLayout();
						// Tapping the cover hides the play button and asks for a full rebind of
						// the header, which starts the video only if autoPlay has been set again.
						bannerHolder.coverImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								bannerHolder.playButton.setVisibility(View.GONE);
								notifyItemChanged(0);
							}
						});
						// The player may still sit in a recycled header's container, so it is
						// detached before being added here.
						detachFromParent(videoLayout);
						bannerHolder.videoContainer.addView(videoLayout);
						// A saved position from releaseVideo makes the new player resume rather
						// than start over.
						if (restorePosition != 0) {
							videoLayout.setRestorePosition(restorePosition);
							videoLayout.setIsRestorePosition(true);
						}
						videoLayout.play(Uri.parse(activity.getVideo_url()));
						videoLayout.setVideoPlayListener(new VideoPlayback.VideoPlayListener() {
							@Override
							public boolean isPlayerReady() {
								return true;
							}

							@Override
							public void onError() {
								if(videoLayout != null){
									detachFromParent(videoLayout);
									videoLayout.stop();
								}
								bannerHolder.playButton.setVisibility(View.VISIBLE);
								if(!NetworkUtils.isNetworkAvailable()){
									ToastUtils.showToast(context,context.getResources().getString(R.string.network_error));
								}
							}

							@Override
							public void onPlayCount() {

							}

							@Override
							public void onFirstScreen(float firstScreen) {

							}

							@Override
							public void onStutterRate(float rate) {

							}
						});
						// Cleared here so the header's next full bind does not restart playback.
						autoPlay = false;
					}
				} else {
					bannerHolder.videoContainer.setVisibility(View.GONE);
				}
				// The banner shows only with a URL and a non-zero width and height, and is sized
				// from those values.
				if (!TextUtils.isEmpty(activity.getImg_url())
					&& activity.getImg_height() != 0
					&& activity.getImg_width() != 0) {
					bannerHolder.bannerImage.setRatio(RatioDatumMode.DATUM_WIDTH,
									   		    activity.getImg_width(),
									   		    activity.getImg_height());
					ImageLoader.getInstance().displayImage(activity.getImg_url(), bannerHolder.bannerImage, ImageOptions.banner);
					bannerHolder.bannerImage.setVisibility(View.VISIBLE);
				} else {
					bannerHolder.bannerImage.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(activity.getDescription())) {
					bannerHolder.contentText.setText(activity.getDescription());
					bannerHolder.contentText.setVisibility(View.VISIBLE);
				} else {
					bannerHolder.contentText.setVisibility(View.GONE);
				}
				// The badge keeps its space (INVISIBLE) when there are no ranks, but is removed
				// entirely (GONE) when there is no activity.
				if (rankList.size() > 0) {
					bannerHolder.topBadge.setVisibility(View.VISIBLE);
				} else {
					bannerHolder.topBadge.setVisibility(View.INVISIBLE);
				}
			} else {
				bannerHolder.topBadge.setVisibility(View.GONE);
				bannerHolder.contentText.setVisibility(View.GONE);
				bannerHolder.bannerImage.setVisibility(View.GONE);
			}
		}
		if (holder instanceof RankViewHolder) {
			RankViewHolder rankViewHolder = (RankViewHolder)holder;
			// Positions 1 to 3 are the top three ranks and get 86dp rows; all later ranks get
			// 66dp.
			if (position < 4) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rankViewHolder.rankBackground.getLayoutParams();
				params.height = DensityUtils.dp2px(context, 86);
				holder.itemView.setLayoutParams(params);
			}else{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rankViewHolder.rankBackground.getLayoutParams();
				params.height = DensityUtils.dp2px(context, 66);
				holder.itemView.setLayoutParams(params);
			}
			try {
				// position 0 is the header, so ranks start at index position - 1
				ActivityRankBean.RankInfo rankInfo = rankList.get(position - 1);
				if (!TextUtils.isEmpty(rankInfo.getUser_icon())) {
					// The avatar's tag holds the URL last loaded into it, so a rebind with the
					// same URL skips reloading the image.
					if(!rankInfo.getUser_icon().equals(rankViewHolder.avatar.getTag())){
						ImageLoader.getInstance().displayImage(rankInfo.getUser_icon(), rankViewHolder.avatar, ImageOptions.avatar);
						rankViewHolder.avatar.setTag(rankInfo.getUser_icon());
					}
				} else {
					rankViewHolder.avatar.setImageResource(R.drawable.default_avatar_small);
				}
				rankViewHolder.nameText.setText(rankInfo.getName());
				// The border is reset to transparent first because a recycled holder may carry a
				// top-three colour; only positions 1 to 3 set it again below.
				rankViewHolder.avatar.setBorderColor(context.getResources().getColor(R.color.transparent_color));
				if (position < 4) {
					if (position == 1) {
						rankViewHolder.avatar.setBorderColor(context.getResources().getColor(R.color.ranking_num1));
						rankViewHolder.avatarBadge.setImageResource(R.drawable.newuser_num1);
						rankViewHolder.rankImage.setImageResource(R.drawable.newuser1);
					} else if (position == 2) {
						rankViewHolder.avatar.setBorderColor(context.getResources().getColor(R.color.ranking_num2));
						rankViewHolder.avatarBadge.setImageResource(R.drawable.newuser_num2);
						rankViewHolder.rankImage.setImageResource(R.drawable.newuser2);
					} else {
						rankViewHolder.avatar.setBorderColor(context.getResources().getColor(R.color.ranking_num3));
						rankViewHolder.avatarBadge.setImageResource(R.drawable.newuser_num3);
						rankViewHolder.rankImage.setImageResource(R.drawable.newuser3);
					}
					rankViewHolder.rankText.setVisibility(View.GONE);
					rankViewHolder.avatarBadge.setVisibility(View.VISIBLE);
					rankViewHolder.rankImage.setVisibility(View.VISIBLE);
				} else {
					rankViewHolder.rankImage.setVisibility(View.GONE);
					rankViewHolder.avatarBadge.setVisibility(View.GONE);
					rankViewHolder.rankText.setVisibility(View.VISIBLE);
					// Since the header occupies position 0, the position itself is the user's
					// rank: position 4 shows 4.
					rankViewHolder.rankText.setText(String.valueOf(position));
				}
				// Saved for the click handler, which maps it back to list entry position - 1.
				rankViewHolder.setPosition(position);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public int getItemCount() {
		// One slot is always reserved for the header, so a null or empty list still shows it.
		return rankList == null ? 1 : rankList.size() + 1;
	}

	private class BannerViewHolder extends RecyclerView.ViewHolder {
		private final TextView contentText;
		private final RoundedImageView bannerImage;
		private final ImageView topBadge;
		private final RatioFrameLayout videoContainer;
		private final ImageView coverImage;
		private final ImageView playButton;

		private BannerViewHolder(View view) {
			super(view);
			videoContainer = (RatioFrameLayout) view.findViewById(R.id.fl_activity_rank_video);
			topBadge = (ImageView) view.findViewById(R.id.iv_ranking_top_100);
			playButton = (ImageView) view.findViewById(R.id.iv_activity_rank_play);
			coverImage = (ImageView) view.findViewById(R.id.iv_activity_rank_cover);
			bannerImage = (RoundedImageView) view.findViewById(R.id.iv_discover_banner);
			contentText = (TextView) view.findViewById(R.id.tv_discover_activity_content);
		}
	}

	private class RankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView rankText;
		private ImageView rankImage;
		private CircleImageView avatar;
		private ImageView avatarBadge;
		private TextView nameText;
		private TextView receiveText;
		private TextView receiveCountText;
		private RelativeLayout rankBackground;
		private int position;

		private RankViewHolder(View view) {
			super(view);
			rankBackground = (RelativeLayout) view.findViewById(R.id.rl_star_bg);
			rankImage = (ImageView) view.findViewById(R.id.iv_star_ranking);
			rankText = (TextView) view.findViewById(R.id.tv_star_ranking);
			avatarBadge = (ImageView) view.findViewById(R.id.iv_star_avatar_num);
			avatar = (CircleImageView) view.findViewById(R.id.iv_star_avatar);
			nameText = (TextView) view.findViewById(R.id.tv_star_name);
			receiveCountText = (TextView) view.findViewById(R.id.tv_star_receive_num);
			receiveText = (TextView) view.findViewById(R.id.tv_star_receive);
			rankBackground = (RelativeLayout) view.findViewById(R.id.rl_star_bg);
			view.setOnClickListener(this);
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// The tap is tracked before the network check; with no network only a toast appears.
			// The entry lookup uses the position saved at bind time, and any exception there, such
			// as an out-of-range index, is swallowed.
			CommonTools.trackEventWithLabel("头像点击", "topactivity-userpic-click", "superstar排行榜页");
			if (NetworkUtils.isNetworkAvailable()) {
				try {
					ActivityRankBean.RankInfo rankInfo = rankList.get(position - 1);
					UserCenterActivity.start(context, rankInfo.getU_id());
				} catch (Exception e) {
				}
			} else {
				ToastUtils2.showToast(context, MainApplication.getInstance().getResources().getString(R.string.message_checknet));
			}
		}
	}

    public void notifyListChanged() {
        notifyDataSetChanged();
    }
}
