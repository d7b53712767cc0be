package com.solrorel.me.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.listener.OnPageChangeListener;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.FollowCallback;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.AtUser;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.CommentListBean;
import com.solrorel.me.bean.FollowersAndFansBean;
import com.solrorel.me.bean.LiveGiftInfoBean;
import com.solrorel.me.bean.MenuMoreItem;
import com.solrorel.me.bean.MusicInfoBean;
import com.solrorel.me.bean.Tags;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.bean.VideoGiftRankingBean;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoPlayBean;
import com.solrorel.me.bean.VideoTrackInfo;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DateFormatter;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.EmojiHelper;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ShareBoard;
import com.solrorel.me.tools.StringCompareTools;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.tools.event.EventBus;
import com.solrorel.me.tools.event.EventListener;
import com.solrorel.me.ui.adapter.CommentListAdapter;
import com.solrorel.me.ui.widgets.BarrageView;
import com.solrorel.me.ui.widgets.LiveGiftPopup;
import com.solrorel.me.ui.widgets.PopupWindows;
import com.solrorel.me.ui.widgets.RatioDatumMode;
import com.solrorel.me.ui.widgets.RatioFrameLayout;
import com.solrorel.me.ui.widgets.VideoDetailListView;
import com.solrorel.me.ui.widgets.VideodetailRelativeLayout;
import com.solrorel.me.ui.widgets.dialog.BottomMenuDialog;
import com.solrorel.me.ui.widgets.dialog.MenuMoreDialog;
import com.solrorel.me.ui.widgets.dialog.TwoButtonDialog;
import com.solrorel.me.ui.widgets.emoji.EmojiBinder;
import com.solrorel.me.ui.widgets.player.VideoLayout;
import com.solrorel.me.ui.widgets.player.VideoManager;
import com.solrorel.me.ui.widgets.player.VideoPlayback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.solrorel.me.json.JsonUtils;

/**
 * 视频详情
 */
public class VideoDetailActivity extends SwipeBackActivity implements View.OnClickListener, EventListener,
		VideoDetailListView.InterceptListener, VideodetailRelativeLayout.PullZoomListener {
	/**
	 * Request code for SelectFollowingActivity. onActivityResult matches on it and turns the
	 * returned users into @ spans through appendAtInfo.
	 */
	private final int VIDEO_REQUEST_SELECT_AT = 1770;

	/**
	 * Message code that ends the screen through goback(), which sets result 103. deleteVideo sends
	 * it on every path: offline, failure and any server status.
	 */
	private static final int WHAT_FINISH = 0X06;

	/**
	 * Message codes routed by ActivityHandler. The switch matches on msg.what alone, so these must
	 * stay distinct from VIDEO_INFO_SUCCESS (0), VIDEO_INFO_FAILURE (1), VIDEO_NOT_EXIST (-404),
	 * WHAT_FINISH (6) and MSG_PLAY_VIDEO (1001).
	 */
	private static final int COMMENT_SUCCESS = 2;
	private static final int COMMENT_FAILURE = 3;
	private static final int GIFT_PERSON_SUCCESS = 4;
	/**
	 * Moves network results onto the thread that created it (onCreate, so the main thread) and
	 * calls back into the activity. It holds the activity through a WeakReference so pending
	 * messages do not keep a closed screen alive. onDestroy removes queued messages and clears the
	 * reference, and any message that arrives later is dropped.
	 */
	private static class ActivityHandler extends Handler {
		private WeakReference<VideoDetailActivity> activityRef;

		private ActivityHandler(VideoDetailActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		private void clearActivity() {
			this.activityRef.clear();
		}

		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs a posted Runnable or handleMessage first. The switch below
			// then acts on the what code; messages sent with sendEmptyMessage carry no Runnable.
			super.dispatchMessage(msg);
			// Null after clearActivity() or after the activity was collected; the message is then
			// ignored and touches no views.
			VideoDetailActivity mActivity = activityRef.get();
			if (mActivity != null) {
				switch (msg.what) {
				case VIDEO_INFO_SUCCESS:
					mActivity.fetchVideoSuccess();
					break;
				case VIDEO_INFO_FAILURE:
					mActivity.fetchVideoFailure();
					break;
				case COMMENT_SUCCESS:
					// The in-flight flag is cleared before the list refreshes. fetchCommentData
					// can then start the next page when load-more or the barrage asks for it.
					mActivity.fetchingCommentflag = false;
					mActivity.refreshCommentUI(msg);
					break;
				case COMMENT_FAILURE:
					mActivity.fetchingCommentflag = false;
					mActivity.fetchCommentFailure();
					break;
				case GIFT_PERSON_SUCCESS:
					mActivity.refreshGiftPersonUI(msg);
					break;
				case VIDEO_NOT_EXIST:
					mActivity.showVideoNotExist();
					break;
				// Playback and the barrage load start together, both keyed by the current v_id.
				case MSG_PLAY_VIDEO:
					mActivity.playVideo();
					mActivity.loadBarrageData();
					break;
				case WHAT_FINISH:
					mActivity.goback();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Created in onCreate and handed to ShareBoard. onActivityResult forwards every result to it
	 * so share flows receive their replies.
	 */
	private CallbackManager callbackManager;

	private static final int VIDEO_INFO_SUCCESS = 0;
	private static final int VIDEO_INFO_FAILURE = 1;
	/**
	 * Sent when the play response does not parse or the video has an empty source URL. The handler
	 * shows a toast and finishes the activity.
	 */
	private static final int VIDEO_NOT_EXIST = -404;
	/**
	 * Result code for the gift window. onActivityResult reopens the gift window when the result is
	 * 0 (RESULT_CANCELED) and the network is up.
	 */
	private static final int REQUEST_EXCHARGE_CODE = 100;

	/**
	 * Sent 300 ms after a source URI becomes known when auto-play is on, or at once from
	 * go2PlayVideo. It triggers playVideo and loadBarrageData.
	 */
	private static final int MSG_PLAY_VIDEO = 1001;

	/**
	 * Opens the screen with a cover URL so the cover shows before the info request returns.
	 * Without width and height, initVideoHeight sizes the video area as 1:1 and hasVideoSize stays
	 * false, so refreshPlayUI later resizes it from the server's dimensions.
	 */
	public static void start(Context context, String v_id, String img_url, String from_page) {
		Intent intent = new Intent(context, VideoDetailActivity.class);
		intent.putExtra("v_id", v_id);
		intent.putExtra("img_url", img_url);
		intent.putExtra("from_page", from_page);
		context.startActivity(intent);
	}

	/**
	 * Passing width greater than 0 sets hasVideoSize, so the area is sized from these values at
	 * once and the server's dimensions are ignored. Example: 720 by 1280 gives a scale of about
	 * 1.78.
	 */
	public static void start(Context context, String v_id, String img_url, String from_page, float width, float height) {
		Intent intent = new Intent(context, VideoDetailActivity.class);
		intent.putExtra("v_id", v_id);
		intent.putExtra("img_url", img_url);
		intent.putExtra("from_page", from_page);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		context.startActivity(intent);
	}

	/**
	 * Also passes user_name and c_id. getIntentData copies them into the reply target, so the
	 * first comment sent replies to that comment.
	 */
	public static void start(Context context, String v_id, String img_url, String userName, String c_id,
			String from_page, float width, float height) {
		Intent intent = new Intent(context, VideoDetailActivity.class);
		intent.putExtra("v_id", v_id);
		intent.putExtra("img_url", img_url);
		intent.putExtra("user_name", userName);
		intent.putExtra("c_id", c_id);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		intent.putExtra("from_page", from_page);
		context.startActivity(intent);
	}

	/**
	 * Key for every request on this screen. initData calls finish() when it is empty.
	 */
	private String v_id;
	/**
	 * Playback URL taken from the intent. When it is non-empty, refreshPlayUI keeps it and does
	 * not replace currentUri with the server's source_url.
	 */
	private String intent_source_url;
	/**
	 * Reply target. commentClick or the reply option set these, and a successful send or go2Reply
	 * clears them. mReplyCommentId goes out as reply_to (null for a top-level comment), and
	 * deleteComment borrows it for a moment as the id to delete.
	 */
	private String mReplyCommentId = null;
	private String mReplyUserName = null;
	private String mReplyUserId = null;
	/**
	 * Mirrors is_followed from refreshPlayUI and flips when a follow request succeeds.
	 */
	private boolean mIsFollowed = false;
	/**
	 * In-flight guards: while one is true, repeated taps do not start a second request of the same
	 * kind. Each is reset in its request's callbacks.
	 */
	private boolean mIsSendingMessage = false;
	private boolean mIsFollowing = false;
	private boolean mIsSendingLoveCard = false;
	private boolean mIsDeletingComment = false;
	/**
	 * True when the intent carried img_url. refreshPlayUI then keeps that cover instead of loading
	 * body.getImg_url().
	 */
	private boolean mIsCachedCoverShown = false;
	private CommentListAdapter commentListAdapter;
	/**
	 * The same list object is passed to CommentListAdapter, so changing it and calling
	 * notifyDataSetChanged updates the view. Pages are appended in fetch order, a newly posted
	 * comment goes in at index 0, and the last element's c_id is the paging cursor.
	 */
	private List<CommentListBean.Comment> bodyCommentList = new ArrayList<>();
	private ActivityHandler handler;

	/**
	 * Handles of requests in flight, each cancelled in onDestroy if non-null.
	 */
	private RequestHandle callPlayInfo;
	private RequestHandle callComment;
	private RequestHandle callRefreshVideoLoveCard;
	RequestHandle callPushlishComment;
	private RequestHandle callGiftPerson;

	private VideoLayout vpl_videodetail_layout;
	private ProgressBar pb_videodetail_progress;
	private View video_stop_view;
	private TextView tv_videodetail_reload_tip;
	/**
	 * 视频加载时loading
	 */
	private View loading_videodetail;
	private ImageView iv_videodetail_play;
	/**
	 * 视频封面
	 */
	private ImageView iv_videodetail_cover;
	/**
	 * Analytics source. Where the code records an ABTest event it uses pageDetail instead when
	 * fromPage equals "playlist".
	 */
	private String fromPage = null;
	private String pageDetail = null;

	/**
	 * Click handler for the send button, set in fetchVideoSuccess. Blank input opens the gift
	 * window in gift mode; otherwise it asks for login or input. Non-blank input is posted as a
	 * comment when the user is logged in.
	 */
	private class SendCommentListener implements View.OnClickListener {

		private String commentText;
		@Override
		public void onClick(View v) {
			// Kept in a field so onFailure can put the text back into the input.
			commentText = et_videodetail_comment_content.getText().toString().trim();
			if (TextUtils.isEmpty(commentText)) {
				if (isShowSendGift) {
					CommonTools.trackEventWithLabel("送礼点击", "detail-gift-click", "内容播放页");
					showGiftWindow();
				} else {
					CommonTools.trackEventWithLabel("", "detail-comment-click", "内容播放页");
					if (!CommonTools.hasUserId()) {
						go2Login();
					} else {
						ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.please_input));
					}
				}
			} else {
				CommonTools.trackEventWithLabel("", "detail-comment-click", "内容播放页");
				if (!CommonTools.hasUserId()) {
					go2Login();
				} else {
					// The flag blocks a second post while this one is pending; both callbacks
					// reset it.
					if (!mIsSendingMessage) {
						mIsSendingMessage = true;
						Map<String, String> params = new HashMap<String, String>();
						// Builds a JSON array of the user ids of the pending @ mentions.
						JSONArray jsonArray = new JSONArray();
						if (null != mAtFollowings && mAtFollowings.size() > 0) {
							for (int i = 0; i < mAtFollowings.size(); i++) {
								try {
									jsonArray.put(mAtFollowings.get(i).getUser_id());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if (!CommonTools.isNullOrEmpty(jsonArray.toString())) {
							Logger.e("TAG", "1json--：   " + jsonArray.toString());
							params.put("at_users", jsonArray.toString());
						}
						// reply_to carries mReplyCommentId, or null for a top-level comment. The
						// signature is the current time in milliseconds.
						params.put("v_id", v_id);
						params.put("comment", commentText);
						params.put("reply_to", mReplyCommentId);
						params.put("signature", String.valueOf(System.currentTimeMillis()));

						callPushlishComment = ApiClient.post(ApiUrls.baseUrl + ApiUrls.COMMENT_PUBLISH, params, new ResponseCallback() {
							@Override
							public void onFailure(int statusCode, Throwable error) {
								if (!isFinishing() && null != et_videodetail_comment_content) {
									mIsSendingMessage = false;
									et_videodetail_comment_content.setText(commentText);
									if (!isFinishing()) {
										ToastUtils.show(VideoDetailActivity.this,
												getResources().getString(R.string.network_error));
									}
								}
							}

							@Override
							public void onSuccess(int statusCode, String response) {
								if (!isFinishing() && null != et_videodetail_comment_content) {
									mIsSendingMessage = false;
									CommonTools.trackEventWithLabel("评论", "send-click", "内容播放页");
									try {
										String eventSource = "playlist".equals(fromPage) ? pageDetail : fromPage;
										AnalyticsTracker.getInstance().trackEvent("ABTest", "评论", eventSource, v_id,
												"评论");
									} catch (Exception e) {
									}
									// Status handling: 0 adds the comment locally, 100 asks for
									// login, 4033 marks comments as forbidden, and any other
									// status shows a retry toast. A null head does nothing beyond
									// resetting the flag.
									BaseBean.Head head = HeadParser.parseHead(response);
									if (null != head) {
										if (head.getStatus() == 0) {
											String c_id = "";
											String createTime = "";
											try {
												// On JSONException c_id and create_time stay "" and
												// the comment is still inserted locally.
												JSONObject json = new JSONObject(response);
												JSONObject body_bean = json.getJSONObject("body");
												c_id = body_bean.getString("c_id");
												createTime = body_bean.getString("create_time");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											CommentListBean.Reply reply = new CommentListBean.Reply(mReplyUserName,
													mReplyUserId);
											List<CommentListBean.AtUserVideo> beanAtUserCommentList = new ArrayList<>();
											if (null != mAtFollowings && mAtFollowings.size() > 0) {
												for (int i = 0; i < mAtFollowings.size(); i++) {
													beanAtUserCommentList.add(new CommentListBean.AtUserVideo(
															mAtFollowings.get(i).getUser_name(), mAtFollowings.get(i)
																	.getUser_id()));
												}
											}

											// The text is read again from the input box, not from
											// commentText, together with the logged-in user's id,
											// name and icon.
											CommentListBean.Comment comment = new CommentListBean.Comment(c_id,
													AppSettings.getInstance().getUser().getUser_id(), AppSettings
															.getInstance().getUser().getUser_name(), AppSettings
															.getInstance().getUser().getUser_icon(),
													et_videodetail_comment_content.getText().toString().trim(),
													createTime, reply, beanAtUserCommentList);

											// Inserted at the top so it shows first. The paging
											// cursor reads the last element, so the next page
											// request is not affected.
											bodyCommentList.add(0, comment);
											commentListAdapter.notifyDataSetChanged();

											rl_videodetail_promptcomment.setVisibility(View.GONE);
											et_videodetail_comment_content.setText("");
											et_videodetail_comment_content.setHint(getResources().getString(
													R.string.videodetail_hint));
											if (null != getCurrentFocus()) {
												hideSoftInput(getCurrentFocus().getWindowToken());
											}
											hideEmojiBottom();
											et_videodetail_comment_content.clearFocus();
											// Clears the reply target and the mentions so the next
											// comment starts top-level with no @ users.
											mReplyCommentId = null;
											mReplyUserName = null;
											mReplyUserId = null;
											if (null != mAtFollowings) {
												mAtFollowings.clear();
											}
											// Fetches the video info again with type 1, which
											// updates the comment count text and the
											// empty-comments prompt.
											refreshVideoLoveCardCountAndCommentCount(1);
										} else if (100 == head.getStatus()) {
											go2Login();
										} else if (4033 == head.getStatus()) {
											if (!isFinishing()) {
												// Marks the video as comment-forbidden locally;
												// refreshPlayUI then disables the input and hides
												// the emoji button.
												if (body != null) {
													body.setComment_forbidden("1");
													refreshPlayUI();
												}
												ToastUtils2.showToastResource(VideoDetailActivity.this,
														R.string.not_allow_comment_tip);
											}
										} else {
											if (!isFinishing()) {
												ToastUtils.show(VideoDetailActivity.this,
														getResources().getString(R.string.please_retry_later));
											}
										}
									}
								}
							}

						});
					}

				}
			}
		}

	}

	/**
	 * Attached to the comment input by refreshPlayUI when comments are allowed. It switches the
	 * send icon between gift and send, keeps @ mentions whole, and opens the @ picker when a
	 * single '@' is typed.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			Logger.d(TAG, "输入文字后的状态");
			// In gift mode the button shows the gift icon while the trimmed input is blank and the
			// send icon otherwise.
			if (isShowSendGift) {
				if (et_videodetail_comment_content.getText().toString().trim().equals("")) {
					iv_videodetail_sendcomment.setImageResource(R.drawable.gift_icon);
				} else {
					iv_videodetail_sendcomment.setImageResource(R.drawable.selector_videodetail_send);
				}

			}
			// MySpan marks an inserted mention: key holds the visible "@name" and text holds the
			// user id. When an edit leaves the span's text different from key, the whole span text
			// is deleted and the user leaves mAtFollowings. Example: backspace turns "@amy" into
			// "@am", so "@am" is removed.
			StringCompareTools.MySpan[] myAtInfoSpans = s.getSpans(0, s.length(), StringCompareTools.MySpan.class);
			if (null != myAtInfoSpans) {
				for (StringCompareTools.MySpan span : myAtInfoSpans) {
					if (!s.toString().substring(s.getSpanStart(span), s.getSpanEnd(span)).equals(span.key)) {
						if(span.key.startsWith("@")){
                            FollowersAndFansBean.FollowersAndFans atFollowers = null;
                            for (FollowersAndFansBean.FollowersAndFans follower : mAtFollowings) {
                                if (follower.getUser_id().equals(span.text)) {
                                    atFollowers = follower;
                                    break;
                                }
                            }
                            if (null != atFollowers) {
                                mAtFollowings.remove(atFollowers);
                            }
                        }
						// Deleting from the Editable fires afterTextChanged again, so the method
						// returns after one repair and the nested call checks the remaining spans.
						s.delete(s.getSpanStart(span), s.getSpanEnd(span));
						return;
					}
				}

			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (isShowSendGift) {
				if (et_videodetail_comment_content.getText().toString().trim().equals("")) {
					iv_videodetail_sendcomment.setImageResource(R.drawable.gift_icon);
				} else {
					iv_videodetail_sendcomment.setImageResource(R.drawable.selector_videodetail_send);
				}

			}
			// count is the number of characters just inserted. Only a single typed '@' opens the
			// picker. A pasted string containing '@' has a count above 1 and does not.
			if (1 == count && '@' == s.charAt(start)) {
				Intent intent = new Intent(VideoDetailActivity.this, SelectFollowingActivity.class);
				startActivityForResult(intent, VIDEO_REQUEST_SELECT_AT);
			}
		}

	};

	private BarrageView bv_videodetail_view;
	/**
	 * Player callbacks. playVideo attaches this listener and pauseVideo detaches it. Besides the
	 * UI updates it reports plays and playback statistics and keeps the barrage in step with the
	 * video.
	 */
	private VideoPlayback.VideoPlayListener videoPlayListener = new VideoPlayback.VideoPlayListener() {
		@Override
		public boolean isPlayerReady() {
			// Called when the player is ready: it hides the play button and progress bar and fades
			// in the stop overlay over 500 ms. It returns false.
			if (!isFinishing()) {
				if (iv_videodetail_play != null) {
					iv_videodetail_play.setVisibility(View.GONE);
				}
				if (video_stop_view != null) {
					// A zero-length animation sets alpha to 0 first so the overlay fades in from
					// transparent.
					ObjectAnimator.ofFloat(video_stop_view, "alpha", 1, 0).setDuration(0).start();
					video_stop_view.setVisibility(View.VISIBLE);
					ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(video_stop_view, "alpha", 0, 1);
					mObjectAnimator.setInterpolator(new DecelerateInterpolator());
					mObjectAnimator.setDuration(500).start();
				}
				if (pb_videodetail_progress != null) {
					pb_videodetail_progress.setVisibility(View.GONE);
				}
			}
			return false;
		}

		@Override
		protected void onProgress(int progress) {
			super.onProgress(progress);
			if (pb_videodetail_progress != null) {
				pb_videodetail_progress.setVisibility(View.VISIBLE);
				pb_videodetail_progress.setProgress(progress);
			}
		}

		@Override
		public void onError() {
			// On a player error the player is stopped and hidden and the cover comes back with a
			// click listener, so a tap retries through go2PlayVideo.
			if (vpl_videodetail_layout != null) {
				vpl_videodetail_layout.stop();
				vpl_videodetail_layout.setVisibility(View.GONE);
			}

			if (iv_videodetail_cover != null) {
				iv_videodetail_cover.setVisibility(View.VISIBLE);
				iv_videodetail_cover.setOnClickListener(VideoDetailActivity.this);
			}
			if (iv_videodetail_play != null) {
				iv_videodetail_play.setVisibility(View.VISIBLE);
			}
			if (video_stop_view != null) {
				video_stop_view.setVisibility(View.GONE);
			}
			if (pb_videodetail_progress != null) {
				pb_videodetail_progress.setVisibility(View.GONE);
			}
			// The network toast appears only when the device is offline; other errors stay silent.
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.network_error));
			}

		}

		@Override
		public void onPlayCount() {
			// Reports one play to the server with the page source, then logs an event named after
			// the network type.
			ApiClient.reportPlay(v_id, fromPage, pageDetail);
			CommonTools.trackEventWithLabel("视频播放次数", NetworkUtils.getNetworkTypeName() + "-detail-video-play", "内容播放页");
		}

		@Override
		public void onFirstScreen(float screenTime) {
			CommonTools.trackEventWithLabel("首屏时间", NetworkUtils.getNetworkTypeName() + "-" + screenTime
					+ "-first-screen", "内容播放页");

		}

		@Override
		public void onStutterRate(float value) {
			CommonTools.trackEventWithLabel("视频卡顿", NetworkUtils.getNetworkTypeName() + "-" + value
					+ "-loading-count", "内容播放页");

		}

		@Override
		protected void onBarrageShow() {
			super.onBarrageShow();
			if (bv_videodetail_view != null) {
				bv_videodetail_view.resume();
			}
		}

		@Override
		protected void onPlaybackStats(long watchTime, long bufferTime, float bufferCount) {
			super.onPlaybackStats(watchTime, bufferTime, bufferCount);
			// Nothing is sent when watchTime is 0. Exceptions are swallowed, so a failure while
			// building the report cannot affect playback.
			if (watchTime != 0) {
				try {
					VideoTrackInfo info = new VideoTrackInfo();
					info.setCategory("ABTest");
					info.setOperation("视频卡顿（新）");
					String eventSource = "playlist".equals(fromPage) ? pageDetail : fromPage;
					info.setPage(eventSource);
					Logger.i(TAG, "fromPage:" + eventSource);
					info.setVideoId(v_id);

					// The SIM operator name may be empty on a device with no SIM; it is sent as it
					// is.
					TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String simOperatorName = mTelephonyMgr.getSimOperatorName();
					Logger.i(TAG, "sim卡运营商名称：" + simOperatorName);
					info.setSimOperatorName(simOperatorName);
					info.setNetworkType(NetworkUtils.getNetworkTypeName());
					info.setWatchTime(String.valueOf(watchTime));
					info.setBufferTime(String.valueOf(bufferTime));
					info.setBufferCount(String.valueOf(bufferCount));

					AnalyticsTracker.getInstance().trackVideoWatch(info);
				} catch (Exception e) {
				}

			}
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		protected void onPause() {
			super.onPause();
			// The barrage pauses and resumes with the video.
			if (bv_videodetail_view != null) {
				bv_videodetail_view.pause();
			}
		}

		@Override
		protected void onPlay() {
			super.onPlay();
			if (bv_videodetail_view != null) {
				bv_videodetail_view.resume();
			}
		}

	};
	/**
	 * fetchingCommentflag marks a comment request in flight and is cleared by the handler.
	 * obtainComment becomes true after the first successful comment response. isLoadingPlayData
	 * stays true while the video info request runs, and go2PlayVideo uses it to avoid starting it
	 * again.
	 */
	private boolean fetchingCommentflag = false;
	private boolean obtainComment = false;
	private boolean isLoadingPlayData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_videodetail);

		// The handler is created before any request starts, so no callback can find it null.
		handler = new ActivityHandler(this);

		// Follow and unfollow events from anywhere in the app reach onMsg, which updates the
		// follow button. onDestroy unregisters.
		EventBus.register(this, new String[]{"ADD_FRIEND", "CANCEL_FRIEND"});

		callbackManager = CallbackManager.Factory.create();

		commentListAdapter = new CommentListAdapter(this, bodyCommentList);
		// Heart icon size: 25 dp in pixels, used for the like drawable bounds.
		drableHeartSize = DensityUtils.dp2px(this, 25);
		// Gift mode is on by default. hideGift turns it off when the viewer is the author.
		isShowSendGift = true;
		v_id = getIntent().getStringExtra("v_id");
		shareBoard = new ShareBoard(callbackManager);
		// Order matters: initView looks up the layouts and sets is_auto_play; initVideoHeight and
		// getIntentData read them; initData then starts the requests.
		initView();
		initVideoHeight();
		getIntentData();
		initData();
	}

	/**
	 * 视频区域收起和展开时的高度
	 */
	private float minHeight = ViewUtils.getScreenWidth() / 2;
	/**
	 * Video area heights in the collapsed (min) and expanded (max) states. They start at half and
	 * full screen width; resetVideoSize recomputes them, and scale holds height divided by width.
	 */
	private float maxHeight = ViewUtils.getScreenWidth();
	private float scale = 1;
	/**
	 * True when the caller passed a width above 0. refreshPlayUI then does not resize from server
	 * data.
	 */
	private boolean hasVideoSize = false;

	private void initView() {
		video_stop_view = findViewById(R.id.video_stop_view);
		iv_video_like = (ImageView) findViewById(R.id.iv_video_like);
		iv_video_share = findViewById(R.id.iv_video_share);

		iv_video_replay = findViewById(R.id.iv_video_replay);

		bv_videodetail_view = (BarrageView) findViewById(R.id.bv_videodetail_view);
		tv_videodetail_reload_tip = (TextView) findViewById(R.id.tv_videodetail_reload_tip);
		loading_videodetail = findViewById(R.id.loading_videodetail);
		iv_videodetail_play = (ImageView) findViewById(R.id.iv_videodetail_play);
		iv_videodetail_cover = (ImageView) findViewById(R.id.iv_videodetail_cover);
		pb_videodetail_progress = (ProgressBar) findViewById(R.id.pb_videodetail_progress);
		fl_videodetail_video = (RatioFrameLayout) findViewById(R.id.fl_videodetail_video);
		// Takes the player layout from VideoManager the first time; later calls keep the same
		// instance.
		checkoutNotNull();
		iv_videodetail_more = findViewById(R.id.iv_videodetail_more);
		iv_love_red_big = findViewById(R.id.iv_love_red_big);
		et_videodetail_comment_content = (EditText) findViewById(R.id.et_videodetail_comment_content);

		iv_videodetail_sendcomment = (ImageButton) findViewById(R.id.ib_videodetail_sendcomment);
		iv_backarrow = (ImageView) findViewById(R.id.iv_videodetail_backarrow);
		rl_videodetail_space = findViewById(R.id.rl_videodetail_space);
		rl_videodetail_layout = (RelativeLayout) findViewById(R.id.rl_videodetail_layout);

		ViewPager vp_videodetail_emoji = (ViewPager) findViewById(R.id.vp_videodetail_emoji);
		CirclePageIndicator cpi_videodetail_indicator = (CirclePageIndicator) findViewById(R.id.cpi_videodetail_indicator);
		rl_videodetail_emoji_bottom = findViewById(R.id.rl_videodetail_emoji_bottom);
		iv_videodetail_emoji = (ImageButton) findViewById(R.id.iv_videodetail_emoji);
		rl_video_detail = (VideodetailRelativeLayout) findViewById(R.id.rl_videodetail);
		lv_videodetail_comment = (VideoDetailListView) findViewById(R.id.lv_videodetail_comment);

		iv_video_like.setOnClickListener(this);
		iv_video_share.setOnClickListener(this);
		iv_video_replay.setOnClickListener(this);
		video_stop_view.setOnClickListener(this);
		bv_videodetail_view.setPage(true);
		// When the barrage reports a comment sent, the comment list is fetched again, subject to
		// fetchCommentData's guards.
		bv_videodetail_view.setBarrageListener(new BarrageView.BarrageListener() {

			@Override
			public void onCommentSent(String url) {
				fetchCommentData();
				Logger.i(TAG, "加载视频详情页评论弹幕");
			}
		});

		pb_videodetail_progress.setProgress(0);
		pb_videodetail_progress.setMax(100);
		// Auto-play defaults to true when the extra is absent. When it is false, initVideoHeight
		// starts the video area collapsed.
		is_auto_play = getIntent().getBooleanExtra("is_auto_play", true);

		String img_url = getIntent().getStringExtra("img_url");
		// The cover from the intent shows at once, and mIsCachedCoverShown stops refreshPlayUI
		// from replacing it.
		if (!TextUtils.isEmpty(img_url)) {
			mIsCachedCoverShown = true;
			setCover(img_url);
		}

		iv_videodetail_play.setVisibility(View.VISIBLE);

		rl_video_detail.setOnPullZoomListener(this);
		// The tag mirrors status: "big" for expanded (status 1) and "small" for collapsed (status
		// 0).
		rl_video_detail.setTag("big");

		// The list starts hidden and transparent; fetchVideoSuccess shows it and fades it in over
		// 300 ms.
		lv_videodetail_comment.setVisibility(View.GONE);
		ObjectAnimator.ofFloat(lv_videodetail_comment, "alpha", 1, 0).setDuration(0).start();

		// A vertical move of more than 10 px hides the keyboard, and any move hides the emoji
		// panel. It returns false so the list still scrolls.
		lv_videodetail_comment.setOnTouchListener(new View.OnTouchListener() {

			private float y1;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y1 = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					break;

				case MotionEvent.ACTION_MOVE:
					float y2 = event.getY();
					if (Math.abs(y2 - y1) > 10) {
						if (getCurrentFocus() != null) {
							hideSoftInput(getCurrentFocus().getWindowToken());
						}
					}
					if (null != rl_videodetail_emoji_bottom && rl_videodetail_emoji_bottom.isShown()) {
						rl_videodetail_emoji_bottom.setVisibility(View.GONE);
					}
					break;
				}
				return false;
			}

		});

		// Both header views are added here, before the adapter is set on the list.
		initHeader();
		lv_videodetail_comment.setAdapter(commentListAdapter);
		// Ties the emoji pager to the input so picked emoji go into the comment text.
		EmojiBinder.bind(this, vp_videodetail_emoji, et_videodetail_comment_content);

		if (null != cpi_videodetail_indicator && null != vp_videodetail_emoji) {
			cpi_videodetail_indicator.setViewPager(vp_videodetail_emoji);
		}
		lv_videodetail_comment.setEmojiInput(vp_videodetail_emoji);
		lv_videodetail_comment.setOnInterceptListener(this);

		if (isShowSendGift) {
			iv_videodetail_sendcomment.setImageResource(R.drawable.gift_icon);
		}
		// Touch check for the root layout. It closes an open emoji panel, or else an open
		// keyboard, and returns true; with neither open it returns false.
		rl_video_detail.setOnInterceptTouchListener(new VideodetailRelativeLayout.InterceptChecker() {

			@Override
			public boolean shouldSkipIntercept() {
				boolean result = true;
				if (null != rl_videodetail_emoji_bottom && rl_videodetail_emoji_bottom.isShown()) {
					hideEmojiBottom();
				} else if (CommonTools.toggleKeyboard(VideoDetailActivity.this, et_videodetail_comment_content)) {
					if (null != getCurrentFocus()) {
						hideSoftInput(getCurrentFocus().getWindowToken());
					}
				} else {
					result = false;
				}
				return result;
			}

		});

		iv_backarrow.setOnClickListener(this);

	}

	/**
	 * Reads the analytics source, an optional playback URL and an optional reply target from the
	 * intent. With a URL and auto-play on, playback is scheduled without waiting for the video
	 * info.
	 */
	private void getIntentData() {
		try {
			fromPage = getIntent().getStringExtra("from_page");
			pageDetail = getIntent().getStringExtra("page_detail");
		} catch (Exception e) {
			Logger.i(TAG, "fromPage Exception:" + e.toString());
		}

		intent_source_url = getIntent().getStringExtra("source_url");
		if (!TextUtils.isEmpty(intent_source_url)) {
			currentUri = Uri.parse(intent_source_url);
			if (is_auto_play) {
				CommonTools.trackEventWithLabel("视频播放", "detail-video-play", "内容播放页");

				MainApplication.getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Goes through the activity handler, so if the screen is destroyed during
						// the 300 ms delay the message finds a cleared reference and is dropped.
						handler.sendEmptyMessage(MSG_PLAY_VIDEO);
					}
				}, 300);
			}
		}
		// Extras from the third start() overload: the first comment sent replies to this comment
		// and user.
		mReplyUserName = getIntent().getStringExtra("user_name");
		mReplyCommentId = getIntent().getStringExtra("c_id");
		if (!TextUtils.isEmpty(mReplyCommentId)) {
		}
	}

	private void setCover(String img_url) {
		ImageLoader.getInstance().displayImage(img_url, iv_videodetail_cover, ImageOptions.COVER);
	}

	private RelativeLayout ll_videodetail_bottom;
	private View video_center;
	
	private View video_reward_top;
	private View view_video_reward_top1;
	private View view_video_reward_top2;
	private View view_video_reward_top3;
	private View rl_videodetail_promptcomment;

	// -------------------header部分-------------------------------------------
	private ImageView civ_video_useravatar;// 头像
	private TextView tv_video_username;// 用户名字
	private View followView;
	private TextView tv_videodetail_playcount;// 视频播放次数
	private TextView tv_videodetail_uploadAt;// 视频上传时间

	private ImageView iv_videodetail_gift_num1;
	private ImageView iv_videodetail_gift_num2;
	private ImageView iv_videodetail_gift_num3;
	private TextView tv_videodetail_gift_tip;
	private TextView tv_video_description;// 视频描述
	private TextView tv_video_challenge;// 挑战接口内容

	private TextView tv_video_lovecardcount;// 点赞次数
	private TextView tv_video_commentcount;// 评论次数
	private TextView tv_video_sharecount;// 分享次数
	private ImageView iv_video_sharecount_click;

	/**
	 * Builds two list headers. The first holds the author, follow button, description, challenge
	 * tag and counts; the second holds the gift ranking, up to three giver avatars and the
	 * empty-comments prompt. It also sets load-more to fetch the next comment page.
	 */
	private void initHeader() {

		View rl_video_header;// 视频详情页头部
		rl_video_header = View.inflate(this, R.layout.layout_video_info, null);

		civ_video_useravatar = (ImageView) rl_video_header.findViewById(R.id.civ_video_useravatar);
		tv_video_username = (TextView) rl_video_header.findViewById(R.id.tv_video_username);
		tv_videodetail_playcount = (TextView) rl_video_header.findViewById(R.id.tv_video_playcount);
		tv_videodetail_uploadAt = (TextView) rl_video_header.findViewById(R.id.tv_video_uploadat);
		tv_videodetail_uploadAt.setVisibility(View.VISIBLE);
		followView = rl_video_header.findViewById(R.id.rl_follow_view);
		ImageView cb_video_follow = (ImageView) rl_video_header.findViewById(R.id.cb_video_follow);
		video_center = rl_video_header.findViewById(R.id.video_center);

		tv_video_description = (TextView) rl_video_header.findViewById(R.id.tv_video_description);
		tv_video_challenge = (TextView) rl_video_header.findViewById(R.id.tv_video_challenge);
		tv_video_description.setHighlightColor(MainApplication.getAppContext().getResources().
				getColor(android.R.color.transparent));

		tv_video_lovecardcount = (TextView) rl_video_header.findViewById(R.id.tv_video_lovecardcount);
		tv_video_commentcount = (TextView) rl_video_header.findViewById(R.id.tv_video_commentcount);
		tv_video_sharecount = (TextView) rl_video_header.findViewById(R.id.tv_video_sharecount);

		ImageView iv_video_lovecardcount_click = (ImageView) rl_video_header
				.findViewById(R.id.iv_video_lovecardcount_click);
		ImageView iv_video_commentcount_click = (ImageView) rl_video_header.findViewById(R.id.iv_video_commentcount_click);
		iv_video_sharecount_click = (ImageView) rl_video_header.findViewById(R.id.iv_video_sharecount_click);

		RelativeLayout  rl_video_footer=(RelativeLayout)rl_video_header.findViewById(R.id.video_footer);
		RelativeLayout.LayoutParams footerParams=(RelativeLayout.LayoutParams)rl_video_footer.getLayoutParams();
		// Bottom margin of 16 dp under the counts row, in pixels.
		footerParams.bottomMargin=DensityUtils.dp2px(this, 16);
		rl_video_footer.setLayoutParams(footerParams);
		

		iv_video_lovecardcount_click.setOnClickListener(this);
		iv_video_commentcount_click.setOnClickListener(this);
		cb_video_follow.setOnClickListener(this);
		civ_video_useravatar.setOnClickListener(this);
		tv_video_username.setOnClickListener(this);
		tv_video_challenge.setOnClickListener(this);
		lv_videodetail_comment.addHeaderView(rl_video_header);

		View video_reward_tips = View.inflate(this, R.layout.layout_videodetail_header_2, null);

		iv_videodetail_gift_num1 = (ImageView) video_reward_tips.findViewById(R.id.iv_videodetail_gift_num1);
		iv_videodetail_gift_num2 = (ImageView) video_reward_tips.findViewById(R.id.iv_videodetail_gift_num2);
		iv_videodetail_gift_num3 = (ImageView) video_reward_tips.findViewById(R.id.iv_videodetail_gift_num3);

		view_video_reward_top1=(View)video_reward_tips.findViewById(R.id.view_video_reward_top1);
		view_video_reward_top2=(View)video_reward_tips.findViewById(R.id.view_video_reward_top2);
		view_video_reward_top3=(View)video_reward_tips.findViewById(R.id.view_video_reward_top3);

		// The three ranking rows and avatars stay hidden until refreshGiftPersonUI fills them from
		// the gift list.
		view_video_reward_top1.setVisibility(View.GONE);
		view_video_reward_top2.setVisibility(View.GONE);
		view_video_reward_top3.setVisibility(View.GONE);

		
		iv_videodetail_gift_num1.setVisibility(View.GONE);
		iv_videodetail_gift_num2.setVisibility(View.GONE);
		iv_videodetail_gift_num3.setVisibility(View.GONE);
		video_reward_top = (View) video_reward_tips.findViewById(R.id.video_reward_top);
		rl_videodetail_promptcomment = (View) video_reward_tips.findViewById(R.id.rl_videodetail_promptcomment);
		lv_videodetail_comment.addHeaderView(video_reward_tips);

		// Scrolling to the end asks for the next page; fetchCommentData ignores the call while a
		// request is pending.
		lv_videodetail_comment.setLoadMoreListener(new VideoDetailListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				Logger.i(TAG, "comment onLoadMore");
				fetchCommentData();
			}
		});
		tv_videodetail_gift_tip = (TextView) video_reward_tips.findViewById(R.id.tv_videodetail_gift_tip);
		tv_videodetail_gift_tip.setVisibility(View.VISIBLE);
	}

	private int drableHeartSize;
	/**
	 * Opens the reward screen for this video. go2SendLoveCard uses it when the user has already
	 * sent a love card.
	 */
	private void go2Reward() {
		CommonTools.trackEventWithLabel("", "detail-lovecard-click", "内容播放页");
		if (NetworkUtils.isNetworkAvailable()) {
			if (null != v_id) {
				Intent intent = new Intent(VideoDetailActivity.this, RewardActivity.class);
				intent.putExtra("v_id", v_id);
				startActivity(intent);
			}
		} else {
			ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.network_error));
		}

	}
	private void hideEmojiBottom() {
		if (null != rl_videodetail_emoji_bottom && rl_videodetail_emoji_bottom.isShown()) {
			rl_videodetail_emoji_bottom.setVisibility(View.GONE);
		}
	}
	/**
	 * Sends one love card. The big heart pulses at once, before any reply. Status 0 raises the
	 * count locally and broadcasts REFRESH_VIDEOINFO; 201 means already sent and marks the video
	 * as liked; 100 does nothing here; other statuses, or a reply with no head, show a
	 * network-error toast.
	 */
	private void sendLoveCard() {
		if (!mIsSendingLoveCard) {
			CommonTools.pulseAndHide(iv_love_red_big);
			mIsSendingLoveCard = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("v_id", v_id);
			params.put("signature", String.valueOf(System.currentTimeMillis()));
			ApiClient.post(ApiUrls.baseUrl + ApiUrls.LOVECARD_SEND, params, new ResponseCallback() {
				@Override
				public void onFailure(int statusCode, Throwable error) {
					Logger.e(TAG, "Send LoveCard Error");
					mIsSendingLoveCard = false;
					if (!isFinishing()) {
						ToastUtils.show(VideoDetailActivity.this,
								getResources().getString(R.string.network_error));
					}
				}

				@Override
				public void onSuccess(int statusCode, String response) {
					// The flag is reset before the finishing check, so a late reply still unblocks
					// the button.
					mIsSendingLoveCard = false;
					if (!isFinishing()) {
						BaseBean.Head head = HeadParser.parseHead(response);
						if (null == head) {
							ToastUtils
									.show(VideoDetailActivity.this,
											getResources().getString(R.string.network_error));
						} else if (head.getStatus() == 0) { // 送Lovecard成功
							setCustomLoveCardAppearance();
							// The sender passed here is the callback object, not the activity.
							EventBus.post(this, "REFRESH_VIDEOINFO", body);
							try {
								String eventSource = "playlist".equals(fromPage) ? pageDetail : fromPage;
								AnalyticsTracker.getInstance().trackEvent("ABTest", "点赞", eventSource, v_id,
										"点赞");
							} catch (Exception e) {
							}

						} else if (100 != head.getStatus()) {
							if (201 == head.getStatus()) {
								if (null != body) {
									body.setIs_sendlove("1");
								}
								if (null != tv_video_lovecardcount) {
									Drawable drawable = ContextCompat.getDrawable(
											VideoDetailActivity.this, R.drawable.heart_red_icon);
									drawable.setBounds(0, 0, drableHeartSize, drableHeartSize);
									tv_video_lovecardcount.setCompoundDrawables(drawable, null, null, null);
								}
								if (null != iv_video_like) {
									iv_video_like.setSelected(true);
								}
								ToastUtils.show(VideoDetailActivity.this,
										getResources().getString(R.string.you_had_sendlovecard));
							} else {
								ToastUtils.show(VideoDetailActivity.this,
										getResources().getString(R.string.network_error));
							}
						}
					}
				}
			});
		}
	}
	// 隐藏键盘
	private void hideSoftInput(IBinder token) {
		// Hides the keyboard for the given window token if there is one. The emoji button always
		// returns to its normal icon, even when the token is null.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (im != null) {
				im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		iv_videodetail_emoji.setImageResource(R.drawable.videodetail_emojibutton_normal);
	}

	/**
	 * Needs loaded video info and a logged-in user. A video already liked (is_sendlove "1") opens
	 * the reward screen; otherwise a love card is sent. Offline, it shows a toast instead.
	 */
	private void go2SendLoveCard() {
		if (null != body) {
			if (!CommonTools.hasUserId()) {
				go2Login();
			} else {
				CommonTools.trackEventWithLabel("送lovecard", "detail-lovecard-click", "内容播放页");
				if (NetworkUtils.isNetworkAvailable()) {
					try {
						if ("1".equals(body.getIs_sendlove())) {
							go2Reward();
						} else {
							sendLoveCard();
						}
					} catch (Exception e) {
					}

				} else {
					ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.network_error));
				}
			}

		}
	}

	/**
	 * Follows the author. The follow button slides out 66 dp as soon as the request starts. It
	 * comes back on failure or when login is required. On success an ADD_FRIEND event goes out,
	 * which this activity also receives through onMsg.
	 */
	private void go2Follow() {
		CommonTools.trackEventWithLabel("关注点击", "detail-follow-click", "内容播放页");
		if (null != body && !mIsFollowing) {
			ApiClient.follow(body.getUser_id(), new FollowCallback() {

				@Override
				public void onLoginRequired() {
					go2Login();
				}

				@Override
				public void onNetworkError() {
					ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.network_error));
				}

				@Override
				public void onFollowStart() {
					mIsFollowing = true;
					float distance = DensityUtils.dp2px(VideoDetailActivity.this, 66);
					CommonTools.slideOutAndHide(followView, distance);
				}

				@Override
				public void onSuccess(int statusCode, String response) {
					mIsFollowing = false;
					BaseBean.Head head = HeadParser.parseHead(response);
					if (null == head) {
						ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.network_error));
					} else {
						if (head.getStatus() == 0) {
							if (null != body) {
								EventBus.post(this, "ADD_FRIEND", body.getUser_id());
							}
							// Flips rather than sets the flag; refreshPlayUI sets it from server
							// data.
							mIsFollowed = !mIsFollowed;
							if (!isFinishing()) {
								ToastUtils2.showToast(VideoDetailActivity.this,
										getResources().getString(R.string.follow_success));
							}
							try {
								String eventSource = "playlist".equals(fromPage) ? pageDetail : fromPage;
								AnalyticsTracker.getInstance().trackEvent("ABTest", "点击关注", eventSource, null,
										"点击关注");
							} catch (Exception e) {
							}
						} else if (100 == head.getStatus()) {
							followView.setVisibility(View.VISIBLE);
							go2Login();
						} else {
							ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.network_error));
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					mIsFollowing = false;
					followView.setVisibility(View.VISIBLE);
					if (!NetworkUtils.isNetworkAvailable()) {
						ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.network_error));
					}
				}
			});
		}
	}

	/**
	 * Starts or restarts loading: it hides the reload tip, starts the three requests, and shows
	 * the spinner only if no video response has arrived within 800 ms.
	 */
	private void initData() {
		if (TextUtils.isEmpty(v_id)) {
			finish();
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.network_error));

		}
		tv_videodetail_reload_tip.setVisibility(View.GONE);
		loading_videodetail.postDelayed(new Runnable() {

			@Override
			public void run() {
				// fetchVideoSuccess and fetchVideoFailure tag the loading view with v_id. Example:
				// a reply after 500 ms sets the tag, so at 800 ms the spinner stays hidden.
				if (!v_id.equals(loading_videodetail.getTag())) {
					loading_videodetail.setVisibility(View.VISIBLE);
				}
			}
		}, 800);
		// The three requests run at once and their results reach the handler in any order.
		fetchVideoInfo();
		fetchSendGiftPerson();
		fetchCommentData();
		Logger.i(TAG, "comment refresh");
	}

	/**
	 * Asks for the first page (pn 0) of the gift ranking, three entries (rn 3). Failures are
	 * ignored. It runs again after each gift sent.
	 */
	private void fetchSendGiftPerson() {
		if (null != v_id) {

			final HashMap<String, String> params = new HashMap<>();
			params.put("vid", v_id);
			params.put("pn", "0");
			params.put("rn", "3");

			callGiftPerson = ApiClient.get(ApiUrls.baseUrl + "/data/giftList", params, true,
					new ResponseCallback() {

						@Override
						public void onSuccess(int statusCode, String body) {
							Logger.i(TAG, "VIDEO_RANKING_GIFT  " + body);
							// A failed parse gives null, which refreshGiftPersonUI rejects through
							// its instanceof check.
							VideoGiftRankingBean ranking = JsonUtils.fromJson(body,
									VideoGiftRankingBean.class);
							Message msg = Message.obtain();
							msg.obj = ranking;
							msg.what = GIFT_PERSON_SUCCESS;
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Throwable error) {

						}
					});

		}
	}

	/**
	 * Fetches the next page of up to 20 comments. It runs when no request is pending and either no
	 * reply has come yet or the list is not empty. The cursor is the last comment's c_id, or "0"
	 * for the first page. Example: with 20 comments loaded and the last c_id "981", it asks for
	 * c_id=981.
	 */
	private void fetchCommentData() {
		if ((!obtainComment || bodyCommentList.size() != 0) && !fetchingCommentflag) {
			fetchingCommentflag = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("v_id", v_id);
			String c_id = "0";
			if (0 < bodyCommentList.size()) {
				try {
					c_id = bodyCommentList.get(bodyCommentList.size() - 1).getC_id();
				} catch (Exception e) {
					Logger.i(TAG, "c_id 分页评论异常 ");
					c_id = "0";
				}
			}
			params.put("c_id", c_id);
			params.put("rn", "20");
			params.put("signature", String.valueOf(System.currentTimeMillis()));

			callComment = ApiClient.get(ApiUrls.baseUrl + ApiUrls.COMMENT_LIST, params, true, new ResponseCallback() {
				@Override
				public void onFailure(int statusCode, Throwable error) {
					handler.sendEmptyMessage(COMMENT_FAILURE);
				}

				@Override
				public void onSuccess(int statusCode, String body) {
					// Set on any successful reply, even an empty one. An empty list then stops
					// further fetches.
					obtainComment = true;
					CommentListBean commentListBean = JsonUtils.fromJson(body,
							CommentListBean.class);
					Message msg = Message.obtain();
					msg.what = COMMENT_SUCCESS;
					msg.obj = commentListBean;
					handler.sendMessage(msg);
				}
			});
		}
	}
	/**
	 * Shows the cover again with its click listener; onPause took the player out of the layout, so
	 * a tap restarts playback through go2PlayVideo. It also hides the progress bar.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CommonTools.sendScreenView(this, "detail-page");
		if (null != iv_videodetail_cover) {
			iv_videodetail_cover.setVisibility(View.VISIBLE);
			iv_videodetail_cover.setOnClickListener(this);
		}

		if (null != iv_backarrow) {
			iv_backarrow.setOnClickListener(this);
		}

		if (null != pb_videodetail_progress) {
			pb_videodetail_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * 网络请求回来的视频信息
	 */
	private VideoInfoBean body;

	/**
	 * Loads the video info. The body field is assigned in the callback before the success message
	 * is posted, so the handler's fetchVideoSuccess finds it set. A parse failure becomes
	 * VIDEO_NOT_EXIST.
	 */
	private void fetchVideoInfo() {
		isLoadingPlayData = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("v_id", v_id);
		params.put("signature", String.valueOf(System.currentTimeMillis()));

		callPlayInfo = ApiClient.get(ApiUrls.baseUrl + ApiUrls.VIDEO_PLAY, params, true, new ResponseCallback() {
			@Override
			public void onFailure(int statusCode, Throwable error) {
				isLoadingPlayData = false;
				handler.sendEmptyMessage(VIDEO_INFO_FAILURE);
				Logger.e(TAG, "video paly err");
			}

			@Override
			public void onSuccess(int statusCode, String body) {
				isLoadingPlayData = false;
				VideoPlayBean videoPlayBean = JsonUtils.fromJson(body, VideoPlayBean.class);
				if (videoPlayBean == null) {
					handler.sendEmptyMessage(VIDEO_NOT_EXIST);
				} else {
					VideoDetailActivity.this.body = videoPlayBean.getBody();
					Message msg = Message.obtain();
					msg.what = VIDEO_INFO_SUCCESS;
					msg.obj = videoPlayBean;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Follow events are ignored until the video info has loaded.
	 */
	@Override
	public void onMsg(Object sender, String msg, Object... params) {
		if (null != body) {
			if ("ADD_FRIEND".equals(msg)) {
				addOrCancelFriend(true);
			} else if ("CANCEL_FRIEND".equals(msg)) {
				addOrCancelFriend(false);
			}
		}
	}

	/**
	 * Stores the new follow state in body and hides the follow button when followed, shows it when
	 * not.
	 */
	private void addOrCancelFriend(boolean isAdd) {
		if (null != body) {
			body.setIs_followed(isAdd ? "1" : "0");
		}
		if (null != followView) {
			followView.setVisibility(isAdd ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Playback source: set from the intent's source_url or from the server's source_url.
	 * go2PlayVideo plays directly only when it is set.
	 */
	private Uri currentUri;


	/**
	 * 自定义点赞样式（增加点赞总数并且红心样式的Lovecard）
	 */
	private void setCustomLoveCardAppearance() {
		// Marks the video as liked and adds one to the love count. Example: "41" becomes "42" and
		// is shown unformatted. A value that does not parse is left as it is.
		if (null != body) {
			body.setIs_sendlove("1");
			String count = body.getPro_love_count();
			try {
				int proCount = Integer.parseInt(count);
				proCount++;
				body.setPro_love_count(String.valueOf(proCount));
			} catch (Exception e) {
			}
			tv_video_lovecardcount.setText(body.getPro_love_count());
			iv_video_like.setSelected(true);
		}
		if (null != tv_video_lovecardcount) {
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.heart_red_icon);
			drawable.setBounds(0, 0, drableHeartSize, drableHeartSize);
			tv_video_lovecardcount.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * Opens the author's profile when the user id is known.
	 */
	private void go2PersonCenter() {
		CommonTools.trackEventWithLabel("头像点击", "detail-userpic-click", "内容播放页");
		if (null != body && !TextUtils.isEmpty(body.getUser_id())) {
			UserCenterActivity.start(this, body.getUser_id());
		}
	}

	/**
	 * Opens the keyboard for a top-level comment; any reply target is cleared and the hint reset.
	 */
	private void go2Reply() {
		if (null != body) {
			showSoftKeyBoard();
			if (null != et_videodetail_comment_content) {
				mReplyCommentId = null;
				mReplyUserName = null;
				mReplyUserId = null;
				et_videodetail_comment_content.setHint(getResources().getString(R.string.videodetail_hint));
			}
		}
	}

	private void showSoftKeyBoard() {
		CommonTools.showKeyboard(et_videodetail_comment_content);
		iv_videodetail_emoji.setImageResource(R.drawable.videodetail_emojibutton_normal);
	}

	/**
	 * Handles a tap on a comment. Not logged in opens login. The comment's author or the video's
	 * author gets a reply/delete dialog. Anyone else replies straight away when comments are
	 * allowed. body is non-null here because refreshPlayUI sets this listener only after loading
	 * it.
	 */
	private void commentClick(CommentListBean.Comment comment) {
		if (!CommonTools.hasUserId()) {
			go2Login();
		} else if (comment.getUser_id().equals(AppSettings.getInstance().getUser().getUser_id())
				|| body.getUser_id().equals(AppSettings.getInstance().getUser().getUser_id())) {
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this, R.style.CustomDialog));
				boolean isCancelable = true;

				builder.setCancelable(isCancelable);
				AlertDialog dialog = builder.create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(isCancelable);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						DensityUtils.dp2px(VideoDetailActivity.this, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
				View contentView = View
						.inflate(VideoDetailActivity.this, R.layout.layout_popupwindow_videodetail_reply_delete,
								null);
				CommentOptionsListener optionsListener = new CommentOptionsListener(dialog, comment);
				View tv_replydelete_reply_view = contentView.findViewById(R.id.tv_replydelete_reply);
				View v_replydelete_line_delete_view = contentView.findViewById(R.id.v_replydelete_line_delete);
				tv_replydelete_reply_view.setOnClickListener(optionsListener);
				TextView tv_replydelete_delete = (TextView) contentView.findViewById(R.id.tv_replydelete_delete);
				tv_replydelete_delete.setOnClickListener(optionsListener);

				// With comments forbidden the reply option and its divider are hidden, leaving
				// delete and cancel.
				if (!checkoutCommentPermission()) {
					tv_replydelete_reply_view.setVisibility(View.GONE);
					v_replydelete_line_delete_view.setVisibility(View.GONE);
				}

				contentView.findViewById(R.id.tv_replydelete_cancel).setOnClickListener(optionsListener);
				// The custom layout is set after show(), because AlertDialog installs its own
				// layout when first shown and would replace one set earlier.
				dialog.show();
				dialog.setContentView(contentView, params);
			}
		} else {
			if (checkoutCommentPermission()) {
				CommonTools.trackEventWithLabel("", "detail-at-click", "内容播放页");
				mReplyCommentId = comment.getC_id();
				mReplyUserName = comment.getUser_name();
				mReplyUserId = comment.getUser_id();
				showSoftKeyBoard();
				et_videodetail_comment_content.setHint("Reply @" + comment.getUser_name() + ": ");
			}
		}
	}

	/**
	 * Handles the three options of the comment dialog: reply, delete and cancel.
	 */
	private class CommentOptionsListener implements View.OnClickListener {

		private AlertDialog dialog;
		private CommentListBean.Comment comment;

		public CommentOptionsListener(AlertDialog dialog, CommentListBean.Comment comment) {
			this.dialog = dialog;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_replydelete_reply:
				dialog.dismiss();
				mReplyCommentId = comment.getC_id();
				mReplyUserName = comment.getUser_name();
				mReplyUserId = comment.getUser_id();
				// The reply option sets the reply target, focuses the input and forces the
				// keyboard open.
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mInputMethodManager.showSoftInput(et_videodetail_comment_content,
						InputMethodManager.SHOW_IMPLICIT);
				et_videodetail_comment_content.requestFocus();
				et_videodetail_comment_content.setHint("Reply @" + comment.getUser_name() + ": ");
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				break;
			case R.id.tv_replydelete_delete:
				// A delete already pending ignores further taps. The id passes to deleteComment
				// through mReplyCommentId, which deleteComment reads and clears.
				if (!mIsDeletingComment) {
					mIsDeletingComment = true;
					mReplyCommentId = comment.getC_id();
					deleteComment(comment);
				}
				break;
			case R.id.tv_replydelete_cancel:
				dialog.dismiss();
				break;
			}
		}

		/**
		 * Posts the delete. On status 0 it removes the comment object from the list, resets the
		 * input, updates the prompt and refreshes the comment count. Status 100 opens login. The
		 * dialog is dismissed on every result.
		 */
		private void deleteComment(final CommentListBean.Comment comment) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("c_id", mReplyCommentId);
			params.put("signature", String.valueOf(System.currentTimeMillis()));
			mReplyCommentId = null;
			ApiClient.post(ApiUrls.baseUrl + ApiUrls.COMMENT_DELETE, params, new ResponseCallback() {
				@Override
				public void onFailure(int statusCode, Throwable error) {
					mIsDeletingComment = false;
					dialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, String body) {
					mIsDeletingComment = false;
					BaseBean.Head head = HeadParser.parseHead(body);
					if (null != head) {
						if (head.getStatus() == 0) {
							try {
								bodyCommentList.remove(comment);
							} catch (Exception e) {

							}
							et_videodetail_comment_content.setText("");
							et_videodetail_comment_content.setHint(getResources().getString(
									R.string.videodetail_hint));
							if (null != bodyCommentList && bodyCommentList.size() > 0) {
								rl_videodetail_promptcomment.setVisibility(View.GONE);
							} else {
								rl_videodetail_promptcomment.setVisibility(View.VISIBLE);
							}
							commentListAdapter.notifyDataSetChanged();
							refreshVideoLoveCardCountAndCommentCount(1);
						} else if (100 == head.getStatus()) {
							go2Login();
						}
						dialog.dismiss();
					} else {
						dialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * Plays at once when a URI is known. Otherwise it shows the spinner and reloads everything
	 * through initData, unless the info request is still running. The offline toast does not stop
	 * the attempt.
	 */
	private void go2PlayVideo() {
		CommonTools.trackEventWithLabel("视频播放", "detail-video-play", "内容播放页");
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.show(this, getResources().getString(R.string.network_error));
		}
		if (null != currentUri && !TextUtils.isEmpty(currentUri.toString())) {
			handler.sendEmptyMessage(MSG_PLAY_VIDEO);
		} else {
			if (null != loading_videodetail && loading_videodetail.getVisibility() != View.VISIBLE) {
				loading_videodetail.setVisibility(View.VISIBLE);
			}
			if(!isLoadingPlayData){
				initData();
			}
		}
	}

	/**
	 * The player layout comes from VideoManager and may still sit in another parent, so it is
	 * detached first; adding a view that already has a parent throws. Then it attaches the
	 * listener and plays currentUri.
	 */
	private void playVideo() {
		if (!isFinishing()) {
			checkoutNotNull();
			removeVideoView(vpl_videodetail_layout);
			fl_videodetail_video.addView(vpl_videodetail_layout);
			vpl_videodetail_layout.setVideoPlayListener(videoPlayListener);
			iv_videodetail_play.setVisibility(View.GONE);
			video_stop_view.setVisibility(View.GONE);
			vpl_videodetail_layout.play(currentUri, true);
		}
	}

	/**
	 * Takes the player layout from VideoManager only if this activity has none yet.
	 */
	private void checkoutNotNull() {
		if (vpl_videodetail_layout == null) {
			vpl_videodetail_layout = VideoManager.getInstance().getVideoLayout();
		}
	}

	/**
	 * Stops the barrage and takes the player out of this screen when it goes to the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		bv_videodetail_view.stop();
		pauseVideo();
	}

	/**
	 * Hides the keyboard two ways, sets the window to keep the keyboard hidden and clears focus,
	 * so the keyboard does not reappear on return.
	 */
	@Override
	protected void onStop() {
		iv_love_red_big.setVisibility(View.INVISIBLE);
		if (null != getCurrentFocus()) {
			hideSoftInput(getCurrentFocus().getWindowToken());
		}

		InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromInputMethod(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		View view = getCurrentFocus();
		if (view != null) {
			view.clearFocus();
		}
		super.onStop();
	}

	/**
	 * Pauses the player, takes it out of the layout and detaches the listener. The play button
	 * returns unless the stop overlay is showing.
	 */
	private void pauseVideo() {
		if (vpl_videodetail_layout != null) {
			removeVideoView(vpl_videodetail_layout);
			vpl_videodetail_layout.onPause();
			vpl_videodetail_layout.setVideoPlayListener(null);
		}

		if (video_stop_view != null && video_stop_view.getVisibility() == View.VISIBLE) {
			iv_videodetail_play.setVisibility(View.GONE);
		} else {
			if (iv_videodetail_play != null) {
				iv_videodetail_play.setVisibility(View.VISIBLE);
			}
		}

		if (null != pb_videodetail_progress) {
			pb_videodetail_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Unregisters events and cancels requests, then empties and clears the handler before the
	 * views are released, so late replies cannot reach torn-down views.
	 */
	@Override
	protected void onDestroy() {
		EventBus.unregister(this);
		if (null != callPushlishComment) {
			callPushlishComment.cancel();
		}
		if (null != callComment) {
			callComment.cancel();
		}
		if (null != callPlayInfo) {
			callPlayInfo.cancel();
		}
		if(null!=callGiftPerson){
			callGiftPerson.cancel();
		}
		if (null != callRefreshVideoLoveCard) {
			callRefreshVideoLoveCard.cancel();
		}
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
			handler.clearActivity();
		}
		bv_videodetail_view.release();
		if (null != textWatcher) {
			et_videodetail_comment_content.removeTextChangedListener(textWatcher);
		}
		et_videodetail_comment_content.setOnFocusChangeListener(null);
		et_videodetail_comment_content.addTextChangedListener(null);
		tv_video_description.setText(null);
		super.onDestroy();
	}

	/**
	 * Focus on the comment input closes the emoji panel, so keyboard and panel are not open
	 * together.
	 */
	private class EmojiFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) { // 点开评论，收起表情包
				hideEmojiBottom();
			}
		}
	}

	/**
	 * Fetches the video info again and replaces body with the result. Type 0 updates the love
	 * count. Type 1 updates the comment count and prompt and posts REFRESH_VIDEO_COMMENT with v_id
	 * and the count. Example: count "0" shows "0" and the prompt; a count that does not parse
	 * clears the text and hides the prompt.
	 */
	private void refreshVideoLoveCardCountAndCommentCount(final int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("v_id", v_id);
		params.put("signature", String.valueOf(System.currentTimeMillis()));
		callRefreshVideoLoveCard = ApiClient.request(ApiUrls.baseUrl + ApiUrls.VIDEO_PLAY, params,
				new ResponseCallback() {

					@Override
					public void onSuccess(int statusCode, String response) {
						VideoPlayBean videoPlayBean = JsonUtils.fromJson(response, VideoPlayBean.class);
						if (null != videoPlayBean) {
							VideoDetailActivity.this.body = videoPlayBean.getBody();
							if (null != VideoDetailActivity.this.body) {

								switch (type) {
								case 0: // 送了一个lovecard
									tv_video_lovecardcount.setText(body.getPro_love_count());
									break;
								case 1: // 添加了一个评论
									try {
										tv_video_commentcount.setText(Integer.parseInt(body.getComment_count()) > 0 ? body
												.getComment_count() : "0");
										rl_videodetail_promptcomment.setVisibility(Integer.parseInt(body
											.getComment_count()) > 0 ? View.GONE : View.VISIBLE);
									} catch (Exception e) {
										tv_video_commentcount.setText(null);
										rl_videodetail_promptcomment.setVisibility(View.GONE);
									}
									EventBus.post(VideoDetailActivity.this, "REFRESH_VIDEO_COMMENT",
											new Object[]{v_id, body.getComment_count()});
									break;

								default:
									break;
								}

							}
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						Logger.e(TAG, "-------------------- VideoDetailActivity request HttpUrl.VIDEO_PLAY error !");
					}
				});
	}

	private ShareBoard shareBoard;

	private ImageView iv_video_like;
	private View iv_video_share;

	private View iv_video_replay;

	/**
	 * Every result goes to the callback manager when a ShareBoard exists. The gift request code
	 * reopens the gift window. The @ picker result appends the chosen users as mentions.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		if (null != shareBoard) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
			if (119 == requestCode) {
				if (4 != AppSettings.getInstance().getUser().getLoginType()
						&& CommonTools.hasUserId()
						&& !TextUtils.isEmpty(AppSettings.getInstance().getPathVsuss())) {

				}
			}
		}
		if (REQUEST_EXCHARGE_CODE == requestCode) {
			if (0 == resultCode) {
				if (NetworkUtils.isNetworkAvailable()) {
					showGiftWindow();
				}
			}
		}
		if (requestCode == VIDEO_REQUEST_SELECT_AT) {
			if (resultCode == RESULT_OK) {
				// The picker returns the chosen users as a serializable list under "selectedUser".
				@SuppressWarnings("unchecked") List<FollowersAndFansBean.FollowersAndFans> followersList = (List<FollowersAndFansBean.FollowersAndFans>) data
						.getSerializableExtra("selectedUser");
				if (null != followersList && followersList.size() > 0) {
					appendAtInfo(followersList);
				}
			}

		}
	}

	/**
	 * Show the soft keyboard and request the focus for edit text
	 * 
	 * @param activity the activity
	 * @param editTextView the edit text view
	 */
	public static void showSoftInputFromWindow(Activity activity, EditText editTextView) {
		// The focusable flags are set first because requestFocus fails on a view that cannot take
		// focus.
		editTextView.setFocusable(true);
		editTextView.setFocusableInTouchMode(true);
		editTextView.requestFocus();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Users mentioned in the draft comment. It is created on the first selection, trimmed when a
	 * mention span is broken, sent as at_users and cleared after a successful post.
	 */
	private List<FollowersAndFansBean.FollowersAndFans> mAtFollowings;

	// 添加@列表
	private void appendAtInfo(List<FollowersAndFansBean.FollowersAndFans> followersList) {

		// Adds the chosen users as mentions, skipping any already present, and puts each new one
		// into the input as a styled span.
		if (null == mAtFollowings) {
			mAtFollowings = new ArrayList<>();
		}
		// Duplicates are matched by user id. Example: with amy already mentioned, choosing amy and
		// bob adds only bob.
		List<FollowersAndFansBean.FollowersAndFans> atFollowings = new ArrayList<>();
		for (int i = 0; i < followersList.size(); i++) {
			FollowersAndFansBean.FollowersAndFans newFollowersAndFans = followersList.get(i);
			boolean alreadyAt = false;
			for (int k = 0; k < mAtFollowings.size(); k++) {
				FollowersAndFansBean.FollowersAndFans oldFollowersAndFans = mAtFollowings.get(k);
				if (newFollowersAndFans.getUser_id().equals(oldFollowersAndFans.getUser_id())) {
					alreadyAt = true;
					break;
				}
			}
			if (!alreadyAt) {
				atFollowings.add(newFollowersAndFans);
			}
		}
		mAtFollowings.addAll(atFollowings);

		if (null != followersList && followersList.size() > 0) {
			// Removes the one character before the cursor, the '@' whose typing opened the picker.
			int starIndex = et_videodetail_comment_content.getSelectionStart();
			et_videodetail_comment_content.getText().delete(starIndex - 1, starIndex);

			if (!isFinishing()) {
				showSoftInputFromWindow(this, et_videodetail_comment_content);
			}
		}

		// Each new mention is appended at the end as "@name" plus a trailing space.
		// SPAN_EXCLUSIVE_EXCLUSIVE means text typed at either edge does not join the span.
		for (FollowersAndFansBean.FollowersAndFans at : atFollowings) {
			SpannableString newStr = new SpannableString("@" + at.getUser_name());
			newStr.setSpan(new StringCompareTools.MySpan(newStr.toString(), at.getUser_id(),getResources().getColor(R.color.textcolor_999)), 0,
					newStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			et_videodetail_comment_content.append(newStr);
			et_videodetail_comment_content.append(" ");
		}
	}

	// 评论部分
	private VideoDetailListView lv_videodetail_comment;

	private EditText et_videodetail_comment_content;
	private ImageButton iv_videodetail_sendcomment;
	private ImageView iv_backarrow;
	/**
	 * Gift mode: the send button opens the gift window while the input is blank. Turned off by
	 * hideGift.
	 */
	private boolean isShowSendGift;

	/**
	 * Shows the empty-comments prompt on a gray background when the list is empty, and a white
	 * background otherwise.
	 */
	private void showOrHideCommentTip() {
		if (rl_videodetail_promptcomment != null) {
			if (null != bodyCommentList && bodyCommentList.size() > 0) {
				rl_videodetail_promptcomment.setVisibility(View.GONE);
				lv_videodetail_comment.setBackgroundColor(getResources().getColor(R.color.bg_color_white));
			} else {
				rl_videodetail_promptcomment.setVisibility(View.VISIBLE);
				lv_videodetail_comment.setBackgroundColor(getResources().getColor(R.color.bg_color_gray));
			}
		}
	}

	private ImageButton iv_videodetail_emoji;
	private View iv_love_red_big;
	private View rl_videodetail_emoji_bottom;
	private RatioFrameLayout fl_videodetail_video;
	private View iv_videodetail_more;

	@Override
	public void onBackPressed() {
		// With the emoji panel open, back only closes the panel.
		if (null != rl_videodetail_emoji_bottom) {
			if (rl_videodetail_emoji_bottom.isShown()) {
				hideEmojiBottom();
			} else {
				try {
					super.onBackPressed();
				} catch (Exception e) {
				}

			}
		} else {
			super.onBackPressed();
		}
	}

	private View rl_videodetail_space;

	/**
	 * 视频底部拉升部分（包括表情+评论部分）
	 */
	private RelativeLayout rl_videodetail_layout;
	/** row detail 视频详情页根布局控件 **/
	private VideodetailRelativeLayout rl_video_detail;

	/**
	 * Sizes the video area from the intent before any reply. A width above 0 sets hasVideoSize.
	 * Missing extras fall back to 1 by 1, so scale is 1. Without auto-play the area starts
	 * collapsed.
	 */
	private void initVideoHeight() {

		float videoWidth = getIntent().getFloatExtra("width", -1);
		hasVideoSize = videoWidth > 0;
		float videoHeight = getIntent().getFloatExtra("height", 1f);
		resetVideoSize(getIntent().getFloatExtra("width", 1f), videoHeight, !is_auto_play);
	}

	/**
	 * 评论的各种弹出收起状态
	 */
	private int status = 1;
	private String TAG = VideoDetailActivity.class.getSimpleName();

	/**
	 * 设置下拉,动画执行时间毫秒
	 */
	private long durtime = 300;

	/**
	 * Expands the video. The list's translationY goes from 0 to maxHeight - minHeight over durtime
	 * while each frame resizes the video. It ends with status 1 and tag "big", and does nothing if
	 * already expanded.
	 */
	@Override
	public void onPull() {
		Logger.i(TAG, "onPull");
		if (1 != status) {
			Logger.i(TAG, "onPull onResume");
			if (null != getCurrentFocus()) {
				hideSoftInput(getCurrentFocus().getWindowToken());
			}
			hideEmojiBottom();

			if (null != lv_videodetail_comment) {
				lv_videodetail_comment.notifyPull();
			}

			ObjectAnimator animator = ObjectAnimator.ofFloat(lv_videodetail_comment, "translationY", 0,
					maxHeight - minHeight).setDuration(durtime);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					updateVideoLayoutPosition(animation);
				}
			});

			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					rl_video_detail.setTag("big");
					status = 1;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animator.start();
		}
	}

	/**
	 * Collapses the video, the reverse of onPull: translationY goes back to 0, ending with status
	 * 0 and tag "small".
	 */
	@Override
	public void onPush() {
		if (status != 0) {
			Logger.i(TAG, "onPush");
			if (null != lv_videodetail_comment) {
				lv_videodetail_comment.notifyPush();
			}
			if (null != getCurrentFocus()) {
				hideSoftInput(getCurrentFocus().getWindowToken());
			}
			hideEmojiBottom();

			ObjectAnimator animator = ObjectAnimator.ofFloat(lv_videodetail_comment, "translationY",
					maxHeight - minHeight, 0).setDuration(durtime);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					updateVideoLayoutPosition(animation);
				}
			});

			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					rl_video_detail.setTag("small");
					status = 0;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animator.start();
		}
	}

	/**
	 * Height is translationY plus minHeight and width is height / scale. Example: screen width
	 * 1080 and scale 1 give min 540 and max 1080; at translationY 270 the video is 810 by 810.
	 */
	private void updateVideoLayoutPosition(ValueAnimator animation) {
		float curValue = (Float) animation.getAnimatedValue("translationY");
		float realValue = curValue + minHeight;
		float videoWidth = realValue / scale;
		if (null != rl_videodetail_layout) {
			RelativeLayout.LayoutParams videoLayout = (RelativeLayout.LayoutParams) rl_videodetail_layout
					.getLayoutParams();
			videoLayout.height = (int) realValue;
			videoLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rl_videodetail_layout.setLayoutParams(videoLayout);
		}

		if (null != fl_videodetail_video) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fl_videodetail_video
					.getLayoutParams();
			params.width = (int) videoWidth;
			params.height = (int) realValue;
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			fl_videodetail_video.setLayoutParams(params);
		}
	}

	/**
	 * Passes the list's intercept state to the root layout so the two agree on who handles a drag.
	 */
	@Override
	public void onIntercept(boolean isIntercept) {
		rl_video_detail.setOnIntercept(isIntercept);
	}

	private boolean is_auto_play;

	/**
	 * Ends the screen with result code 103 and an empty Intent.
	 */
	public void goback() {
		this.setResult(103, new Intent());
		finish();
	}

	/**
	 * A failed comment page empties the barrage comments and updates the prompt from the list
	 * already loaded.
	 */
	private void fetchCommentFailure() {
		bv_videodetail_view.setComments((List<CommentListBean.Comment>) null);
		showOrHideCommentTip();
	}
	/**
	 * Tags the loading view with v_id so the delayed spinner stays hidden, then shows a reload tip
	 * whose tap reruns all three requests through initData.
	 */
	private void fetchVideoFailure() {
		loading_videodetail.setTag(v_id);
		loading_videodetail.setVisibility(View.GONE);
		tv_videodetail_reload_tip.setVisibility(View.VISIBLE);
		tv_videodetail_reload_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading_videodetail.setVisibility(View.VISIBLE);
				initData();
			}
		});
	}

	/**
	 * Runs when video info arrives. The send button becomes active, the list fades in, and
	 * refreshPlayUI fills the header. Then the one-time gift tip, the gift popup and the author
	 * check for gift mode follow, in that order, after body is set.
	 */
	private void fetchVideoSuccess() {
		if (null != iv_videodetail_more) {
			iv_videodetail_more.setOnClickListener(this);
		}
		tv_videodetail_reload_tip.setVisibility(View.GONE);
		loading_videodetail.setTag(v_id);
		loading_videodetail.setVisibility(View.GONE);
		iv_videodetail_sendcomment.setOnClickListener(new SendCommentListener());

		lv_videodetail_comment.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(lv_videodetail_comment, "alpha", 0, 1).setDuration(300);
		animator.start();

		refreshPlayUI();
		showExchangeTip();
		initGiftPopupWindow();
		hideGift();

	}

	private void showVideoNotExist() {
		ToastUtils2.showToast(this, getResources().getString(R.string.videodetial_not_exist));
		finish();
	}

	/**
	 * Fills the gift header. The tip reads "...sended gifts" when send_user is above 3 and "
	 * sended gifts" for 1 to 3; empty or "0" shows the no-gifts string. Example: "5" gives the
	 * ellipsis form. Up to three avatars are shown, each opening that giver's profile.
	 */
	private void refreshGiftPersonUI(Message msg){
		if(msg.obj != null && msg.obj instanceof VideoGiftRankingBean){
			VideoGiftRankingBean rankingBean = (VideoGiftRankingBean) msg.obj;
			if(isShowSendGift){
				video_reward_top.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						go2Top();
					}
				});
				video_reward_top.setVisibility(View.VISIBLE);
			}else{
				video_reward_top.setVisibility(View.GONE);
			}
			List<VideoGiftRankingBean.VideoGiftCount> body_list = rankingBean.getBody().getData_view();
			tv_videodetail_gift_tip.setVisibility(View.VISIBLE);
            if (null != body_list && body_list.size() > 0) {
                VideoGiftRankingBean.VideoGiftCount videoGiftCount = body_list.get(0);
                if (CommonTools.isNullOrEmpty(videoGiftCount.getGift_count())) {

                }
                if (!TextUtils.isEmpty(videoGiftCount.getSend_user()) && !"0".equals(videoGiftCount.getSend_user())) {
					int persons = Integer.valueOf(videoGiftCount.getSend_user());
					if(persons>3){
						tv_videodetail_gift_tip.setText("...sended gifts");
					}else{
						tv_videodetail_gift_tip.setText(" sended gifts");
					}
                } else {
                    tv_videodetail_gift_tip.setText(getResources().getString(R.string.video_detail_no_one_send_gifts));
                }
            }


			List<VideoGiftRankingBean.VideoGiftItem> data_list = rankingBean.getBody().getData_List();
			if(null != data_list && data_list.size()!=0){

				if(data_list.size()>0){
					final VideoGiftRankingBean.VideoGiftItem videoGiftItem1 = data_list.get(0);
					ImageLoader.getInstance().displayImage(videoGiftItem1.getUser_icon(), iv_videodetail_gift_num1, ImageOptions.AVATAR);
					view_video_reward_top1.setVisibility(View.VISIBLE);
                    iv_videodetail_gift_num1.setVisibility(View.VISIBLE);
					iv_videodetail_gift_num1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserCenterActivity.start(VideoDetailActivity.this, videoGiftItem1.getUser_id());


                        }
                    });
				}
				if(data_list.size()>1){
					final VideoGiftRankingBean.VideoGiftItem videoGiftItem2 = data_list.get(1);
					ImageLoader.getInstance().displayImage(videoGiftItem2.getUser_icon(), iv_videodetail_gift_num2, ImageOptions.AVATAR);
					view_video_reward_top2.setVisibility(View.VISIBLE);
                    iv_videodetail_gift_num2.setVisibility(View.VISIBLE);
					iv_videodetail_gift_num2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserCenterActivity.start(VideoDetailActivity.this, videoGiftItem2.getUser_id());


                        }
                    });
				}
				if(data_list.size()>2){
					final VideoGiftRankingBean.VideoGiftItem videoGiftItem3 = data_list.get(2);
					ImageLoader.getInstance().displayImage(videoGiftItem3.getUser_icon(), iv_videodetail_gift_num3, ImageOptions.AVATAR);
					view_video_reward_top3.setVisibility(View.VISIBLE);
                    iv_videodetail_gift_num3.setVisibility(View.VISIBLE);
					iv_videodetail_gift_num3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserCenterActivity.start(VideoDetailActivity.this, videoGiftItem3.getUser_id());
                        }
                    });
				}
			}
		}
	}
	/**
	 * Applies the loaded video info to the screen: comment input state, sharing, author and follow
	 * button, cover, video size, playback source, counts and description.
	 */
	private void refreshPlayUI(){

		if (null != body) {
			try {
				// The input's layout params are cast to ConstraintLayout params. Any exception in
				// this block is swallowed, so the rest of the method still runs.
				final ConstraintLayout.LayoutParams layoutParams=(ConstraintLayout.LayoutParams)et_videodetail_comment_content.getLayoutParams();
				commentListAdapter.setCommentClickListener(new CommentListAdapter.CommentClickListener() {

					@Override
					public void onCommentClick(CommentListBean.Comment comment) {
						commentClick(comment);
					}
				});
				// Forbidden comments: the emoji button goes, the left margin shrinks to 16 dp, and
				// the input stops taking focus. A tap on it then goes to onClick. Allowed comments
				// restore the emoji button, a 48 dp margin, focus and the text watcher.
				if("1".equals(body.getComment_forbidden())){
					layoutParams.leftMargin=DensityUtils.dp2px(VideoDetailActivity.this, 16);
					iv_videodetail_emoji.setOnClickListener(null);
					iv_videodetail_emoji.setVisibility(View.GONE);
					hideEmojiBottom();
					hideSoftInput(et_videodetail_comment_content.getWindowToken());
					et_videodetail_comment_content.setOnClickListener(this);
					et_videodetail_comment_content.setText("");
					et_videodetail_comment_content.setHint(R.string.author_had_set_not_allow_comment);
					et_videodetail_comment_content.setFocusable(false);
					et_videodetail_comment_content.setFocusableInTouchMode(false);
				}else{
					layoutParams.leftMargin=DensityUtils.dp2px(VideoDetailActivity.this, 48);
					iv_videodetail_emoji.setOnClickListener(this);
					iv_videodetail_emoji.setVisibility(View.VISIBLE);
					et_videodetail_comment_content.setOnClickListener(null);
					et_videodetail_comment_content.setOnFocusChangeListener(new EmojiFocusListener());
					et_videodetail_comment_content.addTextChangedListener(textWatcher);
					et_videodetail_comment_content.setHint(R.string.videodetail_hint);
					et_videodetail_comment_content.setFocusable(true);
					et_videodetail_comment_content.setFocusableInTouchMode(true);
				}
				et_videodetail_comment_content.setLayoutParams(layoutParams);
			} catch (Exception e) {
			}

			if (null != shareBoard) {
				shareBoard.bindVideo(this, body, 0);
				shareBoard.setListener(sharePlatformListener);
			}
			iv_video_sharecount_click.setOnClickListener(this);
			tv_video_username.setText(body.getUser_name());
			ImageLoader.getInstance().displayImage(body.getUser_icon(), civ_video_useravatar, ImageOptions.AVATAR);
			// The follow button shows for an unfollowed author unless the viewer is the author;
			// followed authors hide it.
			if ("0".equals(body.getIs_followed())) {
				mIsFollowed = false;
				followView.setVisibility(View.VISIBLE);
				if (null != body.getUser_id() && body.getUser_id().equals(UserBean.getInstance().getUser_id())) {
					followView.setVisibility(View.GONE);
				}
			} else {
				mIsFollowed = true;
				followView.setVisibility(View.GONE);
			}
			if (!mIsCachedCoverShown) {
				setCover(body.getImg_url());
			}
			// Uses the server's dimensions when the caller gave none, and animates to collapsed if
			// the screen is already collapsed.
			if (!hasVideoSize) {
				resetVideoSize(body.getWidth(), body.getHeight(), status == 0);
			}
			String source_url = body.getSource_url();

			if (TextUtils.isEmpty(source_url)) {

				handler.sendEmptyMessage(VIDEO_NOT_EXIST);
			}else{
				// A URL from the intent wins; the server URL is used and auto-played only when the
				// intent had none.
				if (TextUtils.isEmpty(intent_source_url)) {
					currentUri = Uri.parse(source_url);
					if (is_auto_play) {
						CommonTools.trackEventWithLabel("视频播放", "detail-video-play", "内容播放页");
						MainApplication.getHandler().postDelayed(new Runnable() {

							@Override
							public void run() {
								handler.sendEmptyMessage(MSG_PLAY_VIDEO);
							}
						}, 300);
					}
				}
			}


			// v_id is stamped on body before it is broadcast, so receivers can tell which video
			// changed.
			body.setV_id(v_id);
			EventBus.post(this, "REFRESH_VIDEOINFO", body);
			if (TextUtils.isEmpty(body.getPlay_count())) {
				tv_videodetail_playcount.setText("0");
			} else {
				try {
					// Play count formatted for display; a NumberFormatException leaves the
					// previous text.
					tv_videodetail_playcount.setText(CommonTools.formatViewCount(body.getPlay_count()));
				} catch (NumberFormatException e) {
				}
			}
			tv_videodetail_uploadAt.setText(DateFormatter.formatTime(body.getUpload_at()));

			setLike(body.getPro_love_count());
			setShareAndComment(body.getShare_count(), body.getComment_count());
			setTagAndDesInfo(body.getDescription(), body.getTags_id(), body.getAt_users());
		}
	}
	private void setLike(String count) {
		// The heart is red and the like button selected when is_sendlove is "1". The count shows
		// in compact form when above 0 and is blank otherwise, or when it does not parse.
		boolean is_like = "1".equals(body.getIs_sendlove());
		Drawable drawable;
		if (is_like) {
			drawable = ContextCompat.getDrawable(this, R.drawable.heart_red_icon);
		} else {
			drawable = ContextCompat.getDrawable(this, R.drawable.heart_icon);
		}
		drawable.setBounds(0, 0, drableHeartSize, drableHeartSize);
		tv_video_lovecardcount.setCompoundDrawables(drawable, null, null, null);
		iv_video_like.setSelected(is_like);

		try {
			if (Integer.parseInt(count) > 0) {
				tv_video_lovecardcount.setText(CommonTools.formatCompactCount(count));
			} else {
				tv_video_lovecardcount.setText("");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 重置视频UI大小，折叠后的大小，和展开后的大小
	 */
	private void resetVideoSize(float video_Width, float video_height, boolean isAnim) {
		// Negative sizes leave the layout as it is. Ratios: below 0.57 both heights are
		// width*scale and there is no collapse; from 0.57 to 1 min is half width and max is
		// width*scale; from 1 up min is half of max. Example at width 1080: 0.5625 gives 607.5 for
		// both, 0.75 gives 540/810, 1.78 gives 960/1920.
		if (video_Width < 0 || video_height < 0) {
			return;
		}
		scale = 1f * video_height / video_Width;
		fl_videodetail_video.setRatio(RatioDatumMode.DATUM_WIDTH, video_Width, video_height);

		Logger.i(TAG, "视频比例:" + scale);
		int screenWidth = ViewUtils.getScreenWidth();
		ViewGroup.LayoutParams layoutParams = rl_videodetail_layout.getLayoutParams();
		if (scale < 1.0) {
			if (scale < 0.57f) {
				minHeight = (screenWidth * scale);
				maxHeight = minHeight;
			} else {
				minHeight = (screenWidth * 0.5f);
				maxHeight = (screenWidth * scale);
			}
		} else {
			minHeight = screenWidth * scale * 0.5f;
			maxHeight = screenWidth * scale;
		}
		Logger.i(TAG, "最小高度：" + minHeight + "  最大高度:" + maxHeight);
		// The video container takes the expanded height and the spacer the collapsed one. Shifting
		// the list down by the difference shows the expanded state.
		layoutParams.height = (int) maxHeight;
		rl_videodetail_layout.setLayoutParams(layoutParams);
		ViewGroup.LayoutParams lp = rl_videodetail_space.getLayoutParams();
		lp.height = (int) (minHeight);
		rl_videodetail_space.setLayoutParams(lp);

		ObjectAnimator.ofFloat(lv_videodetail_comment, "translationY", 0, maxHeight - minHeight)
				.setDuration(0).start();
		// A pivot at the top keeps the list anchored to its top edge.
		ObjectAnimator.ofFloat(lv_videodetail_comment, "pivotY", 0).setDuration(0).start();

		// The collapse runs in zero time but still fires the update and end listeners, so the
		// video size and status 0 are applied.
		if (isAnim) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(lv_videodetail_comment, "translationY",
					maxHeight - minHeight, 0).setDuration(0);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					updateVideoLayoutPosition(animation);
				}
			});

			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					rl_video_detail.setTag("small");
					status = 0;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animator.start();
		}
	}

	/**
	 * Ends the load-more state first. A non-empty page is appended, and fewer than 20 entries
	 * marks the end; example: 12 comments means no more pages. The barrage receives this page
	 * only. An empty, missing or unparsed page clears the barrage comments and updates the prompt.
	 */
	private void refreshCommentUI(Message msg) {
		lv_videodetail_comment.onLoadMoreComplete();
		if (null != msg.obj && msg.obj instanceof CommentListBean) {
			CommentListBean commentListBean = (CommentListBean) msg.obj;
			if (null != commentListBean.getBody()) {
				List<CommentListBean.Comment> body_commentList = commentListBean.getBody();
				if (null != body_commentList && body_commentList.size() > 0) {
					if (rl_videodetail_promptcomment != null) {
						rl_videodetail_promptcomment.setVisibility(View.GONE);
						lv_videodetail_comment.setBackgroundColor(getResources().getColor(R.color.bg_color_white));
					}
					bodyCommentList.addAll(body_commentList);
					if (body_commentList.size() < 20) { // 取到不满20条评论，已经加载到最底部
						commentListAdapter.setHasMore(false);
					} else {
						commentListAdapter.setHasMore(true);
					}

					bv_videodetail_view.setComments(body_commentList);
					return;
				}else{
					commentListAdapter.setHasMore(false);
				}
			}
		}
		bv_videodetail_view.setComments((List<CommentListBean.Comment>) null);
		showOrHideCommentTip();
	}
	/**
	 * Builds the description. Each tag is cloned. The first tag with shoot_type "3" becomes the
	 * challenge tag and leaves the description tags, and tags after it move left by its name
	 * length plus one, clamped at 0. Example: challenge "dance" (5) moves a later tag from 20 to
	 * 14.
	 */
	private void setTagAndDesInfo(String description, final List<Tags> tags, List<AtUser> atUsers) {
		List<Tags> descriptionTags = new ArrayList<>();
		Tags activityTags = null;
		if(null!=tags){
			try {
				for (Tags tag : tags) {
					Tags t = tag.clone();
					if ("3".equals(tag.getShoot_type()) && activityTags == null) {
						activityTags = t;
					}
					// Identity comparison: only the challenge clone itself is excluded; tags
					// before it are not shifted because activityTags was still null then.
					if (activityTags != null && activityTags != t) {
						int length = activityTags.getName().length();
						t.setPosition(Math.max(t.getPosition() - (1 + length), 0));
					}
					if (activityTags != t) {
						descriptionTags.add(t);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final Tags challengeTags = activityTags;
		// Tag spans open the activity page for the tapped tag text.
		Spannable content = StringCompareTools.applyTagSpans(description, descriptionTags, new StringCompareTools.SpanClickListener() {

			@Override
			public void onSpanClick(String spanStr) {
				CommonTools.trackEventWithLabel("tag打开", "detail-tag-click", "内容播放页");
				if (!TextUtils.isEmpty(spanStr)) {
					ActivitiesActivity.startCommonActivity(VideoDetailActivity.this, spanStr);
				}
			}
		});
		if (null != body) {
			// A music span, when present, opens the music page with its id and type.
			if (null != body.getMusic_info()) {
				final MusicInfoBean musicInfoMain = body.getMusic_info();
				content = StringCompareTools.appendMusicSpan(content, musicInfoMain.getMusic_name(),
						new StringCompareTools.SpanClickListener() {

							@Override
							public void onSpanClick(String spanStr) {
								MusicCenterActivity.start(VideoDetailActivity.this, musicInfoMain.getMusic_id(),musicInfoMain.getMusic_type());
							}
						});
			}
		}

		// Emoji and @-user spans are applied. LinkMovementMethod makes the clickable spans respond
		// to taps; empty content hides the whole description area.
		if (!TextUtils.isEmpty(content)) {
			video_center.setVisibility(View.VISIBLE);
			Spannable emojiText = EmojiHelper.buildEmojiText(this, content, 1);

			StringCompareTools.applyAtUserSpans(emojiText, atUsers, new StringCompareTools.SpanClickListener() {

				@Override
				public void onSpanClick(final String spanStr) {
					UserCenterActivity.start(VideoDetailActivity.this, spanStr);
				}
			});

			tv_video_description.setText(emojiText);
			tv_video_description.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			video_center.setVisibility(View.GONE);
		}
		// The challenge tag is stored on the view so onClick can open its activity page.
		if (null != challengeTags) {
			tv_video_challenge.setVisibility(View.VISIBLE);
			tv_video_challenge.setText(challengeTags.getName());
			tv_video_challenge.setTag(challengeTags);
		} else {
			tv_video_challenge.setVisibility(View.GONE);
			tv_video_challenge.setTag(null);
		}
	}

	/**
	 * Share and comment counts show in compact form when above 0 and blank otherwise; a count that
	 * does not parse leaves the previous text.
	 */
	private void setShareAndComment(String shareCount, String commentCount) {
		try {
			if (Integer.parseInt(shareCount) > 0) {
				tv_video_sharecount.setText(CommonTools.formatCompactCount(shareCount));
			} else {
				tv_video_sharecount.setText("");
			}
		} catch (Exception e) {
		}

		try {
			if (Integer.parseInt(commentCount) > 0) {
				tv_video_commentcount.setText(CommonTools.formatCompactCount(commentCount));
			} else {
				tv_video_commentcount.setText("");
			}
		} catch (Exception e) {
		}
	}

	private LiveGiftPopup giftPopupWindow;

	/**
	 * Creates the gift popup for this video. A gift sent shows it on the barrage and reloads the
	 * ranking; login requests go to the login screen.
	 */
	private void initGiftPopupWindow() {
		giftPopupWindow = new LiveGiftPopup(this, v_id);
		giftPopupWindow.setPageIndex(5);
		giftPopupWindow.setOnGiftActionListener(new LiveGiftPopup.OnGiftActionListener() {

			@Override
			public void onLoginRequired() {
				go2Login();
			}

			@Override
			public void onGiftSent(String errorMessage, LiveGiftInfoBean.LiveGiftInfo gift) {
				Logger.i(TAG, "checkPosition" + errorMessage);
				showSendGiftBarrage(gift);
				fetchSendGiftPerson();
				try {
					String eventSource = "playlist".equals(fromPage) ? pageDetail : fromPage;
				} catch (Exception e) {}
				
				
			}

			@Override
			public void onGiftError(int errorCode) {
			}

		});
	}

	private void showSendGiftBarrage(LiveGiftInfoBean.LiveGiftInfo gift) {
		bv_videodetail_view.showGift(gift);
	}

	private void loadBarrageData() {
		bv_videodetail_view.loadBarrage(v_id);
	}


	/**
	 * Shows the gift window above the send button when it exists, then closes the keyboard and
	 * emoji panel.
	 */
	private void showGiftWindow() {
		if (null != giftPopupWindow && null != iv_videodetail_sendcomment && !isFinishing()) {
			giftPopupWindow.showAtLocation(iv_videodetail_sendcomment, Gravity.BOTTOM, 0, 0);
		}
		if (null != et_videodetail_comment_content) {
			hideSoftInput(et_videodetail_comment_content.getWindowToken());
		}
		hideEmojiBottom();
	}

	@Override
	public void onClick(View v) {
		// Paired cases fall through: like and the love-count icon both send a love card, the two
		// share buttons open sharing, and replay and cover both start playback.
		switch (v.getId()) {
		case R.id.iv_video_like:

		case R.id.iv_video_lovecardcount_click:
			go2SendLoveCard();
			break;
		case R.id.iv_video_share:

		case R.id.iv_video_sharecount_click:
			if (null != shareBoard) {
				shareBoard.showShareDialog();
			}
			break;
		case R.id.iv_video_commentcount_click:
			if (checkoutCommentPermission()) {
				go2Reply();
			}
			break;
		case R.id.iv_videodetail_more:
			showMoreDialog();
			break;
		case R.id.iv_video_replay:

		case R.id.iv_videodetail_cover: // 重播
			go2PlayVideo();
			break;
		case R.id.cb_video_follow:
			go2Follow();
			break;
		case R.id.civ_video_useravatar:
		case R.id.tv_video_username:
			go2PersonCenter();
			break;
		case R.id.et_videodetail_comment_content:
			checkoutCommentPermission();
			break;
		// Toggles the emoji panel when comments are allowed. Opening it hides the keyboard and
		// clears focus, then shows the panel 200 ms later.
		case R.id.iv_videodetail_emoji:
			try {

				if (checkoutCommentPermission()) {
					CommonTools.trackEventWithLabel("", "detail-emoticon-click", "内容播放页");
					if (rl_videodetail_emoji_bottom.isShown()) {
						hideEmojiBottom();
					} else {
						hideSoftInput(et_videodetail_comment_content.getWindowToken());
						et_videodetail_comment_content.clearFocus();
						MainApplication.getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								rl_videodetail_emoji_bottom.setVisibility(View.VISIBLE);
							}
						}, 200);
					}
				}

			} catch (Exception e) {
			}
			break;
		case R.id.iv_videodetail_backarrow:
			finish();
			break;
		case R.id.tv_video_challenge:
			Tags tags = (Tags) tv_video_challenge.getTag();
			if (null != tags) {
				ActivitiesActivity.start(this, tags.getT_id(), tags.getShoot_type());

			}

			break;
		default:
			break;
		}

	}

	/**
	 * True unless comment_forbidden is "1". It reads body, so callers need the video info loaded.
	 */
	private boolean checkoutCommentPermission() {
		return !"1".equals(body.getComment_forbidden());
	}

	/**
	 * Menu item ids: 0 home, 1 toggle comments, 2 delete video, 3 report, 4 cancel. Items 1 and 2
	 * appear only for the video's author, and item 1's label follows the current comment setting.
	 */
	private void showMoreDialog() {
		BottomMenuDialog dialog = new BottomMenuDialog(this);
		dialog.addItem(new MenuMoreItem(0, getString(R.string.videodetail_returnhome)));
		if (null != body) {
			String video_user_id = body.getUser_id();
			if (!TextUtils.isEmpty(video_user_id)
					&& video_user_id.equals(AppSettings.getInstance().getUser().getUser_id())) {
				// 是视频上传者
				int cancelComment = R.string.set_not_comment;
				if ("1".equals(body.getComment_forbidden())) {
					cancelComment = R.string.author_had_set_not_allow_comment;

				}
				dialog.addItem(new MenuMoreItem(1, getString(cancelComment)));
				dialog.addItem(new MenuMoreItem(2, getString(R.string.videodetail_delete)));
			}
		}
		dialog.addItem(new MenuMoreItem(3, getString(R.string.videodetail_report)));
		dialog.addItem(new MenuMoreItem(4, getString(R.string.cancel)));

		dialog.setListener(new MenuMoreDialog.MenuMoreListener() {
			@Override
			public void onItemClick(View v, MenuMoreItem item, int position) {
				switch (item.getId()) {
				case 0: // 返回首页
					Intent intent = new Intent(VideoDetailActivity.this, MainActivity.class);
					startActivity(intent);
					break;

				case 1: // 禁止评论/允许评论
					showCommentPermissionDialog();
					break;
				case 2: // 确定删除视频
					showDeleteVideoDialog();
					break;
				case 3: // 举报视频
					showReportDialog();
					break;
				default:
					break;
				}
			}

			@Override
			public void onDismiss() {

			}
		});
		dialog.showAt(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM,
				0, 0);

	}

	/**
	 * isAllow is true when comments are currently allowed ("0"). OK sends the opposite: allowed
	 * goes to forbidden and back. Example: "0" gives setCommentPermission(false), the
	 * FORBID_COMMENT URL and a stored "1".
	 */
	private void showCommentPermissionDialog() {
		if (null != body) {
			final boolean isAllow = "0".equals(body.getComment_forbidden());
			int titleRes = isAllow ? R.string.not_allow_comment : R.string.allow_comment;
			new TwoButtonDialog.CommonDialogBuilder(this).setOkButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						setCommentPermission(!isAllow);
						if (isAllow) {
							CommonTools.trackEventWithLabel("禁止评论", "comment_forbidden-ok-click", "内容播放页");

						} else {
							CommonTools.trackEventWithLabel("禁止评论", "comment_allowed-ok-click", "内容播放页");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setTitleRes(titleRes).build().show();
		}
	}

	/**
	 * Picks the allow or forbid URL. Any successful reply counts as success: it stores the new
	 * state in body and reapplies the UI.
	 */
	private void setCommentPermission(final boolean allow) {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils2.showNetworkError(this);
			return;
		}
		String url = ApiUrls.FORBID_COMMENT;
		if (allow) {
			url = ApiUrls.ALLOW_COMMENT;
		}
		Map<String, String> params = new HashMap<>();
		params.put("v_id", v_id);
		ApiClient.post(url, params, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, String response) {
				if (!isFinishing()) {
					ToastUtils2.showToastResource(VideoDetailActivity.this, R.string.success);
					if (null != body) {
						body.setComment_forbidden(allow ? "0" : "1");
						refreshPlayUI();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				if (!isFinishing()) {
					ToastUtils2.showToastResource(VideoDetailActivity.this, R.string.failure);
				}
			}
		});
	}

	/**
	 * Item ids 1 and 3 to 7 are report types and 8 is cancel. Any id below 8 is logged and sent as
	 * report_type.
	 */
	private void showReportDialog() {
		BottomMenuDialog dialog = new BottomMenuDialog(this);
		dialog.addItem(new MenuMoreItem(1, getString(R.string.porn)));
		dialog.addItem(new MenuMoreItem(3, getString(R.string.personal_abuse)));
		dialog.addItem(new MenuMoreItem(4, getString(R.string.scam)));
		dialog.addItem(new MenuMoreItem(5, getString(R.string.abusive)));
		dialog.addItem(new MenuMoreItem(6, getString(R.string.violence)));
		dialog.addItem(new MenuMoreItem(7, getString(R.string.other)));
		dialog.addItem(new MenuMoreItem(8, "Cancel"));
		dialog.showAt(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM,
				0, 0);
		dialog.setListener(new MenuMoreDialog.MenuMoreListener() {

			@Override
			public void onItemClick(View v, MenuMoreItem item, int position) {
				if (item.getId() < 8) {
					switch (item.getId()) {
					case 1:
						CommonTools.trackEventWithLabel("视频举报", "video-report-porn-click", "内容播放页");
						break;
					case 3:
						CommonTools.trackEventWithLabel("视频举报", "video-report-abuse-click", "内容播放页");
						break;
					case 4:
						CommonTools.trackEventWithLabel("视频举报", "video-report-scam-click", "内容播放页");
						break;
					case 5:
						CommonTools.trackEventWithLabel("视频举报", "video-report-abusive-click", "内容播放页");
						break;
					case 6:
						CommonTools.trackEventWithLabel("视频举报", "video-report-violence-click", "内容播放页");
						break;
					case 7:
						CommonTools.trackEventWithLabel("视频举报", "video-report-others-click", "内容播放页");
						break;
					default:
						break;
					}
					reportVideo(String.valueOf(item.getId()));
				}
			}

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Posts a report. Success shows a toast unless finishing; failure is only logged.
	 */
	private void reportVideo(String type) {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils2.showNetworkError(this);
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("v_id", v_id);
		params.put("report_type", type);
		params.put("signature", String.valueOf(System.currentTimeMillis()));

		ApiClient.post(ApiUrls.baseUrl + ApiUrls.VIDEO_REPORT, params, new ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, String response) {
				if (!isFinishing()) {
					ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.success));
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				Logger.e(TAG, "------------------ VideoDetailActivity Report Error !");
			}
		});
	}

	/**
	 * Asks for confirmation before deleteVideo.
	 */
	private void showDeleteVideoDialog() {
		if (!isFinishing()) {
			new TwoButtonDialog.CommonDialogBuilder(this).setOkButton(R.string.videodetail_determine, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						CommonTools.trackEventWithLabel("删除视频", "video-delete-ok-click", "内容播放页");
						deleteVideo();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setTitleRes(R.string.videodetail_determinedel).build().show();
		}
	}

	/**
	 * Every outcome, offline, failure or any status, ends the screen through WHAT_FINISH. Status 0
	 * also posts DELETE_VIDEO with v_id. Other statuses show the server message or a retry toast;
	 * 100 opens login.
	 */
	private void deleteVideo() {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils2.showNetworkError(this);
			handler.sendEmptyMessage(WHAT_FINISH);
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("v_id", v_id);
			params.put("signature", String.valueOf(System.currentTimeMillis()));

			ApiClient.post(ApiUrls.baseUrl + ApiUrls.VIDEO_DELETE, params, new ResponseCallback() {
				@Override
				public void onSuccess(int statusCode, String response) {
					BaseBean.Head head = HeadParser.parseHead(response);
					if (head != null) {
						if (head.getStatus() == 0) {
							ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.delete_video_success));
							EventBus.post(this, "DELETE_VIDEO", v_id);
						} else if (100 == head.getStatus()) {
							go2Login();
						} else{
							if (!isFinishing()) {
								if(!TextUtils.isEmpty(head.getMsg())){
									ToastUtils.show(VideoDetailActivity.this, head.getMsg());
								}else{
									ToastUtils.show(VideoDetailActivity.this, getResources().getString(R.string.please_retry_later));
								}

							}
						}
					}
					handler.sendEmptyMessage(WHAT_FINISH);
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					Logger.e(TAG, "------------------ VideoDetailActivity Delete Video Error !");
					handler.sendEmptyMessage(WHAT_FINISH);
				}
			});
		}
	}

	/**
	 * Opens the gift ranking page for this video.
	 */
	private void go2Top() {

		if (!TextUtils.isEmpty(v_id)) {
			CommonTools.trackEventWithLabel("", "gift-rank-click", "礼物操作");
			Intent intent = new Intent(this, TopActivity.class);
			intent.putExtra("vid", v_id);
			intent.putExtra("page", "video");
			startActivity(intent);
		}
		
	}
	/**
	 * Shows the gift tip once per install. The flag is saved before showing, and a tap on the tip
	 * dismisses it.
	 */
	private void showExchangeTip() {
		boolean has_show = AppSettings.getInstance().getBoolean("recharge", "sendGfits", false);
		if (!has_show && !isFinishing()) {
			AppSettings.getInstance().setBoolean("recharge", "sendGfits", true);
			final PopupWindow tipWindow = PopupWindows.createInflatedPopup(this, R.layout.send_gifts_tip_layout, null, true);
			tipWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			tipWindow.getContentView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipWindow.dismiss();
				}
			});
			tipWindow.showAtLocation(et_videodetail_comment_content, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * The author viewing their own video leaves gift mode, and the button shows the send icon.
	 */
	private void hideGift() {
		Logger.i(TAG,"hideGift");
		if (CommonTools.hasUserId()) {
			String user_id = AppSettings.getInstance().getUser().getUser_id();
			if (body.getUser_id().equals(user_id)) {
				Logger.i(TAG,"hideGift  12");
				isShowSendGift = false;
				iv_videodetail_sendcomment.setImageResource(R.drawable.selector_videodetail_send);
			}
		}
	}

	/**
	 * Detaches the view from its parent, if any, so it can be added elsewhere.
	 */
	private void removeVideoView(View view) {
		if (view == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(view);
			if (index >= 0) {
				parent.removeViewAt(index);
			}
		}
	}

	/**
	 * Each callback adds one share locally. Example: "9" becomes "10", shown unformatted and
	 * broadcast with REFRESH_VIDEOINFO; a count that does not parse is logged.
	 */
	private OnPageChangeListener sharePlatformListener = new OnPageChangeListener() {
		@Override
		public void onPageChanged(int position) {
			if (null != body && null != tv_video_sharecount) {

				try {
					int share_count = Integer.valueOf(body.getShare_count()) + 1;
					body.setShare_count(String.valueOf(share_count));
					Logger.e("TAG", "分享次数：" + body.getShare_count());
					tv_video_sharecount.setText(body.getShare_count());
					EventBus.post(this, "REFRESH_VIDEOINFO", body);

				} catch (Exception e) {
					Logger.e(TAG, e.toString());
				}
				try {
					String eventSource = "playlist".equals(fromPage) ? pageDetail : fromPage;
					AnalyticsTracker.getInstance().trackEvent("ABTest", "分享", eventSource, v_id,
							"分享");

				} catch (Exception e) {

				}

			}
		}
	};


}
