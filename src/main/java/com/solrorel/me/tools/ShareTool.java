/*
 * Shows a bottom share sheet for one video and turns each button tap into a share flow. The flows
 * are the Facebook share dialog, the Twitter tweet composer, an ACTION_SEND chooser pinned to one
 * installed app, a video download followed by an Instagram share, a server-side Path share
 * request, and a clipboard copy. Most flows build a tracking URL with getLongUrl and shorten it on
 * a pool thread through toShortLink, which hands back either the short URL or the original long
 * one on the main thread. The field mIsSharingWithPlatform acts as a busy flag: the click listener
 * ignores taps while it is set, and the callbacks, cancel paths and window dismiss listeners clear
 * it. Callers construct the tool, call init, then showSharePopupWindow; each completed share goes
 * through notificServiceShare, which closes the sheet, reports to the server and then informs the
 * SharePlatformListener.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.download.HttpDownloaderVideo;
import com.solrorel.me.http.HttpManager;
import com.solrorel.me.http.HttpResponseListener;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.http.SimpleNetWorkManager;
import com.solrorel.me.interfaces.SharePlatformListener;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.threadpool.priority.RunWithPriority;
import com.solrorel.me.threadpool.priority.ThreadPriorityPool;
import com.solrorel.me.ui.activity.LoginPagerActivity;
import com.solrorel.me.ui.widgets.MyTextView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DownVideoProgress so the video downloader can drive the progress bar of the download
 * window through maxPress and curPress.
 */
public class ShareTool implements HttpDownloaderVideo.DownVideoProgress {

	/**
	 * Page kinds passed to init as type; they pick the analytics labels and the position query
	 * parameter built in getLongUrl.
	 */
	public static final int VIDEO = 0;
	public static final int FOLLOW = 1;
	public static final int HOT = 2;
	public static final int NEARBY = 3;
	public static final int HOME = 4;
	public static final int TOP_VIDEO = 5;
	private static final int SHORT_SUCCESS = 2;
	private static final int SHORT_FAILURE = 3;
	private static final String TAG = "ShareTool";

	private int type;
	String v_id;
	VideoInfoBean body;

	ShareDialog facebookShareDialog;

	private CallbackManager callbackManager;
	Activity context;

	/**
	 * Busy flag: each share entry point sets it, and the click listener returns early while it is
	 * true, so a second tap cannot start a parallel share. Completion, cancel, error and
	 * window-dismiss paths set it back to false.
	 */
	boolean mIsSharingWithPlatform = false;

	/**
	 * This directory is used both as a parent in new File(mediaPath, fileName) and by plain string
	 * concatenation (mediaPath + fileName). The two forms name the same file only when the value
	 * ends with a path separator.
	 */
	String mediaPath = ExternalStorageTool.DownVideo;

	HttpDownloaderVideo downloader;

	RelativeLayout rl_share_dialog;
	private PopupWindow mSharewindow;
	private PopupWindow mPopupWindow;

	/**
	 * Kept so the cancel button and the progress window's dismiss listener can remove the pending
	 * shortening task and download task from the pool. Each new call overwrites the field, so only
	 * the latest task of each kind can be removed.
	 */
	RunWithPriority runWithPriority;
	RunWithPriority runWithDownVideo;

	private boolean isClickCopy;//是否点击了--复制
	private boolean isCopy;//是否已经复制了--复制
	private String copyShortUrl;//已复制的--短链接
	private ProgressBar pb_share_sharepb;
	private MyTextView tv_sharing;
	AlertDialog mShareDialog;

	/**
	 * Exists only after initProgressWindow has run, which is required before the downloader calls
	 * maxPress or curPress.
	 */
	private ProgressBar videodetail_down_prog;
	/**
	 * The share button that was last tapped, set only for the Facebook and Instagram taps. It is
	 * the anchor for both popup windows, and while it is null neither popup is shown.
	 */
	private View view;
	private static final int CLOSE_PROGRE = 1;
	/**
	 * Handler() binds to the Looper of the thread that constructs the tool. The pool-thread
	 * download and the shortening callbacks therefore send CLOSE_PROGRE here to close the popups
	 * on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CLOSE_PROGRE:
					closeProgressWindow();
					break;
			}
		}
	};

	/**
	 * The CallbackManager is only stored here; shareFaceBook later registers the Facebook result
	 * callback with it.
	 */
	public ShareTool(CallbackManager callbackManager) {
		this.callbackManager = callbackManager;
	}
	private String language;

	/**
	 * Resets per-share state and must run before showSharePopupWindow, which returns early while
	 * context is null. The share dialog is built once and cached, so calling init again with
	 * another Activity does not rebuild the dialog.
	 */
	public void init(Activity context, VideoInfoBean body, String v_id, int type) {
		mIsSharingWithPlatform = false;
		language = CommonTools.getLanguage();
		this.context = context;
		this.body = body;
		this.v_id = v_id;
		this.type = type;
		copyShortUrl = null;
		isCopy = false;
		isClickCopy = false;
	}

	SharePlatformListener listener;

	public void setShareListener(SharePlatformListener listener) {
		this.listener = listener;
	}

	private RequestHandle requestHandle;

	/**
	 * Records an "open share" analytics event for the current page type, then either builds the
	 * dialog on the first call or reshows the cached one.
	 */
	public void showSharePopupWindow() {
		switch (type) {
			case VIDEO:
				CommonTools.trackEventWithLabel("打开分享", "detail-share-click", "内容播放页");
				break;
			case FOLLOW:
				CommonTools.trackEventWithLabel("打开分享", "follow-share-click", "follow页");
				break;
			case HOT:
				CommonTools.trackEventWithLabel("打开分享", "hot-share-click", "排行榜页");
				break;
			case NEARBY:
				CommonTools.trackEventWithLabel("打开分享", "nearby-share-click", "附近人页");
				break;
			case HOME:
				CommonTools.trackEventWithLabel("打开分享", "homelist-share-click", "首页播放列表");
				break;
			case TOP_VIDEO:
				CommonTools.trackEventWithLabel("打开分享", "topvideo-share-click", "视频排行页");
				break;
			default:
				break;
		}
		// Stops after tracking if there is no Activity or the Activity is finishing, since showing
		// a dialog on a finishing window fails.
		if (context == null) {
			return;
		} else {
			if (context.isFinishing()) {
				return;
			}
		}
		//分享对话框
		if (mShareDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialog));
			builder.setCancelable(true);
			//将布局文件加载到指定的View上面
			View sharedialog = View.inflate(context, R.layout.layout_popupwindow_videodetail_share, null);
			ImageButton ib_videodetail_share_facebook = (ImageButton) sharedialog.findViewById(R.id.ib_videodetail_share_facebook);
			ImageButton ib_videodetail_share_twitter = (ImageButton) sharedialog.findViewById(R.id.ib_videodetail_share_twitter);
			ImageButton ib_videodetail_share_instagram = (ImageButton) sharedialog.findViewById(R.id.ib_videodetail_share_instagram);
			ImageButton ib_videodetail_share_path = (ImageButton) sharedialog.findViewById(R.id.ib_videodetail_share_path);
			ImageButton ib_videodetail_copyurl = (ImageButton) sharedialog.findViewById(R.id.ib_videodetail_copyurl);
			ImageButton ib_videodetail_share_line = (ImageButton) sharedialog.findViewById(R.id.ib_videodetail_share_line);
			ImageButton ib_videodetail_share_whatsapp = (ImageButton) sharedialog.findViewById(R.id.ib_videodetail_share_whatsapp);
			ImageButton ib_videodetail_share_bbm = (ImageButton) sharedialog.findViewById(R.id.ib_videodetail_share_bbm);
			ImageButton ib_videodetail_more = (ImageButton) sharedialog.findViewById(R.id.ib_videodetail_more);
			TextView tv_videodetail_cancel = (TextView) sharedialog.findViewById(R.id.tv_videodetail_cancel);
			tv_sharing = (MyTextView) sharedialog.findViewById(R.id.tv_sharing);
			pb_share_sharepb = (ProgressBar) sharedialog.findViewById(R.id.pb_share_sharepb);
			mShareDialog = builder.create();
			mShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mShareDialog.setCanceledOnTouchOutside(true);
			// A single listener serves every button and dispatches on the view id.
			ShareContentClickListener listener = new ShareContentClickListener();

			ib_videodetail_share_facebook.setOnClickListener(listener);
			ib_videodetail_share_twitter.setOnClickListener(listener);
			ib_videodetail_share_instagram.setOnClickListener(listener);
			ib_videodetail_share_path.setOnClickListener(listener);
			ib_videodetail_share_line.setOnClickListener(listener);
			ib_videodetail_share_whatsapp.setOnClickListener(listener);
			ib_videodetail_share_bbm.setOnClickListener(listener);
			ib_videodetail_copyurl.setOnClickListener(listener);
			ib_videodetail_more.setOnClickListener(listener);

			tv_videodetail_cancel.setOnClickListener(listener);

			Window dialogWindow = mShareDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.AnimBottom);
			// The dialog is shown before setContentView so that the custom layout replaces the
			// content installed by AlertDialog. The layout width is set to the full screen width,
			// so the sheet spans the bottom edge.
			mShareDialog.show();
			/**设置ContentView，显示对话框*/
			mShareDialog.setContentView(sharedialog, new LinearLayout.LayoutParams(ViewUtils.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			// On reuse, the progress spinner and the label left by a previous Path share are reset
			// before the dialog is shown again.
			if (!mShareDialog.isShowing()) {
				pb_share_sharepb.setVisibility(View.INVISIBLE);
				tv_sharing.setText(context.getResources().getString(R.string.videodetail_shared));
				mShareDialog.show();
			}
		}
	}

	//分享到更多应用
	private void shareMore(final String type) {
		// Title rule: for language "id" with an empty description, a fixed Indonesian prompt is
		// used. Otherwise a bracketed tag is followed by the description, or, with no description,
		// an English line naming the uploader. For example, an English user with the description
		// "cat" gets the tag, two spaces, then "cat".
		final String title = "id".equals(language) ? (TextUtils.isEmpty(getVideoDesc()) ?
				"Lihat!Aku menemukan video di Reelbox：" : "【Reelbox—funny short videos】  " + getVideoDesc()) :
				(TextUtils.isEmpty(getVideoDesc()) ? "【Reelbox—funny short videos】Check out this video made by @" + body.getUser_name() + " with Reelbox.example app: Get the app and follow me!"
						: "【Reelbox—funny short videos】  " + getVideoDesc());
		// The flag is set before the network round trip. Both callbacks act only while the flag is
		// still set and the dialog is still showing, so a cancel made in the meantime (which
		// clears the flag and dismisses the dialog) drops the late result.
		mIsSharingWithPlatform = true;
		if (NetWorkTypeUtils.isNetAvailable()) {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The success and failure branches differ only in whether the short or the long URL is
			// appended after a space.
			toShortLink(getLongUrl(R.string.more_gaurl), new OnShortLinkListener() {
				@Override
				public void success(String shortUrl) {
					if (mIsSharingWithPlatform) {
						if (mShareDialog.isShowing()) {
							mIsSharingWithPlatform = false;
							intent.putExtra(Intent.EXTRA_TEXT, title + " " + shortUrl);
							context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_sharechooser)));
							notificServiceShare(type);
						}
					}
				}

				@Override
				public void failure(String longUrl) {
					if (mIsSharingWithPlatform) {
						if (mShareDialog.isShowing()) {
							mIsSharingWithPlatform = false;
							intent.putExtra(Intent.EXTRA_TEXT, title + " " + longUrl);
							context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_sharechooser)));
							notificServiceShare(type);
						}
					}
				}
			});
		} else {
			showNetworkTipAndCloseWindow();
		}
	}

	/**
	 * The VIDEO page reads getDescription, and every other page type reads getV_description;
	 * emojis are stripped in both cases before the text goes into share titles.
	 */
	final String getVideoDesc() {
		if (type == VIDEO) {
			return EmojiUtils.ignoreEmojis(body.getDescription());
		}
		return EmojiUtils.ignoreEmojis(body.getV_description());
	}

	/**
	 * Lazily creates one ShareDialog and registers FacebookShareListener with the callback
	 * manager. It then closes the sheet, shows the full-screen loading overlay, and, if link
	 * content can be shown, shortens the link and opens the Facebook dialog.
	 */
	private void shareFaceBook() {
		if (facebookShareDialog == null) {
			facebookShareDialog = new ShareDialog(context);
			facebookShareDialog.registerCallback(callbackManager, new FacebookShareListener());
		}
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.dismiss();
		}
		// Coming from the click listener the flag is false at this point, so the loading overlay
		// is shown.
		if (!mIsSharingWithPlatform) {
			showShareWindow();
		}
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			final String faceBookTitle = getFaceBookTitle();
			final String longUrl = getLongUrl(R.string.fb_gaurl);
			if (NetWorkTypeUtils.isNetAvailable()) {
				toShortLink(longUrl, new OnShortLinkListener() {
					@Override
					public void success(String shortUrl) {
						// CLOSE_PROGRE is handled later from the message queue, so the overlay
						// closes only after ShareDialog.show has been called below.
						mIsSharingWithPlatform = true;
						mHandler.sendEmptyMessage(CLOSE_PROGRE);
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setContentUrl(Uri.parse(shortUrl))
								.setContentTitle(faceBookTitle)
								.setImageUrl(Uri.parse(body.getImg_url()))
								.build();
						ShareDialog.show(context, content);
					}

					@Override
					public void failure(String longUrl) {
						mHandler.sendEmptyMessage(CLOSE_PROGRE);
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setContentUrl(Uri.parse(longUrl))
								.setContentTitle(faceBookTitle)
								.setImageUrl(Uri.parse(body.getImg_url()))
								.build();
						ShareDialog.show(context, content);
					}
				});
			} else {
				showNetworkTipAndCloseWindow();
			}
		}
	}

	/**
	 * Unlike shareMore, the description itself is not appended to the title, because Facebook gets
	 * only the tag or the fallback line. The uploader fallback here ends with "app." instead of
	 * the follow-me sentence.
	 */
	private String getFaceBookTitle() {
		return "id".equals(language) ? (TextUtils.isEmpty(getVideoDesc()) ?
				"Lihat!Aku menemukan video di Reelbox：" : "【Reelbox—funny short videos】") :
				(TextUtils.isEmpty(getVideoDesc()) ? "【Reelbox—funny short videos】Check out this video made by @" + body.getUser_name() + " with Reelbox.example app."
						: "【Reelbox—funny short videos】");
	}

	/**
	 * Builds tweet text that fits 140 characters together with the URL, shortens the URL, then
	 * opens the tweet composer with the cached thumbnail attached when one exists.
	 */
	private void shareTwitter() {
		mIsSharingWithPlatform = true;

		// This URL is built directly from host and play URL, not through getLongUrl, so the tweet
		// link carries only the "from" parameter added below and no user, position or uploader
		// fields.
		String url = HttpUrl.host + body.getPlay_url();

		if (TextUtils.isEmpty(url)) {
			url = "http://www.reelbox.example/";
		}
		String description = getVideoDesc();
		Logger.e(TAG, "Twitter视频描述：   " + getVideoDesc());
		// The text is trimmed to fit. If the description plus the 24-character English suffix plus
		// the URL is under 140 characters, the whole description is kept. Otherwise it is cut to
		// 140 − (url length + 3 + suffix length) characters, followed by "..." and the suffix.
		// Example: a 200-character description with a 40-character URL is cut to 140 − 67 = 73
		// characters, so 73 + 3 + 24 + 40 = 140.
		final String videoDesc = "id".equals(language) ? (TextUtils.isEmpty(description) ?
				"Lihat!Aku menemukan video di Reelbox：(Rekam melalui #Reelbox)"
				: (((description + "(Rekam melalui #Reelbox)") + url).length() < 140 ? (description + "(Rekam melalui #Reelbox)")
				: (description.substring(0, 140 - ((url.length()) + 3 + "(Rekam melalui #Reelbox)".length())) + "...(Rekam melalui #Reelbox)")))
				: (TextUtils.isEmpty(description) ? "【Reelbox—funny short videos】Check out this video made by @" + body.getUser_name() + " with #Reelbox.example app."
						: (((description + "(Shoot through #Reelbox)") + url).length() < 140 ? (description + "(Shoot through #Reelbox)")
						: (description.substring(0, 140 - ((url.length()) + 3 + "(Shoot through #Reelbox)".length())) + "...(Shoot through #Reelbox)")));
		if (NetWorkTypeUtils.isNetAvailable()) {
			//获取本地文件
			final File diskCachedFile = ImageLoaderManager.getDiskCachedFile(body.getImg_url());
			toShortLink(url + "&from=app_tw_user_share", new OnShortLinkListener() {
				@Override
				public void success(String shortUrl) {

					// This branch reports the share before the composer opens and does not check
					// the busy flag or whether the dialog is showing, unlike the chooser flows.
					notificServiceShare("twitter");
					mIsSharingWithPlatform = false;
					// If the returned string is not a valid URL, the MalformedURLException is
					// swallowed and no composer is shown.
					try {
						TweetComposer.Builder builder = new TweetComposer.Builder(context).text(videoDesc).url(new URL(shortUrl));
						if (diskCachedFile != null) {
							builder.image(Uri.fromFile(diskCachedFile));
						}
						builder.show();
					} catch (MalformedURLException e) {
					}
				}

				@Override
				public void failure(String longUrl) {
					//回调通知服务器
					notificServiceShare("twitter");
					mIsSharingWithPlatform = false;
					try {
						TweetComposer.Builder builder = new TweetComposer.Builder(context).text(videoDesc).url(new URL(longUrl));
						if (diskCachedFile != null) {
							builder.image(Uri.fromFile(diskCachedFile));
						}
						builder.show();
					} catch (MalformedURLException e) {
					}
				}
			});
		} else {
			showNetworkTipAndCloseWindow();
		}
	}

	/**
	 * Full-screen transparent overlay used as a loading screen while the Facebook link is
	 * shortened. Whenever it is dismissed it clears the busy flag, and it is shown only if a share
	 * button has been recorded in view.
	 */
	public void showShareWindow() {
		View contentview = LayoutInflater.from(context).inflate(R.layout.share_popupwindow, null);
		rl_share_dialog = (RelativeLayout) contentview.findViewById(R.id.rl_share_dialog);
		rl_share_dialog.setVisibility(View.VISIBLE);
		mSharewindow = new PopupWindow(contentview, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		mSharewindow.setBackgroundDrawable(new BitmapDrawable());
		contentview.setFocusable(true);
		contentview.setFocusableInTouchMode(true);
		//监听系统返回键，关闭List窗口
		contentview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeProgressWindow();
				}
				return false;
			}
		});
		mSharewindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mIsSharingWithPlatform = false;
			}
		});
		mSharewindow.update();
		if (view != null) {
			if (mSharewindow != null && !mSharewindow.isShowing()) {
				mSharewindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				mSharewindow.showAsDropDown(view);
			}
		}
	}


	/**
	 * Builds the Instagram download window without showing it; showProgressWindow shows it later.
	 * When this window is dismissed it removes both pool tasks, cancels a running download, clears
	 * the busy flag and closes the share sheet, so closing it stops the whole Instagram flow.
	 */
	public void initProgressWindow() {
		View contentview = LayoutInflater.from(context).inflate(R.layout.ins_popupwindow, null);
		videodetail_down_prog = (ProgressBar) contentview.findViewById(R.id.videodetail_down_prog);
		mPopupWindow = new PopupWindow(contentview, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		contentview.setFocusable(true);
		contentview.setFocusableInTouchMode(true);
		//监听系统返回键，关闭List窗口
		contentview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeProgressWindow();
				}
				return false;
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ThreadPriorityPool.getInstance().remove(runWithPriority);
				ThreadPriorityPool.getInstance().remove(runWithDownVideo);
				mIsSharingWithPlatform = false;
				if (downloader != null) {
					downloader.cancel();
				}
				if (mShareDialog != null) {
					mShareDialog.dismiss();
				}
			}
		});
		mPopupWindow.update();
	}

	/**
	 * Shows the download window only if it was built by initProgressWindow and a button anchor
	 * exists. A second call while it is showing does nothing.
	 */
	private void showProgressWindow() {
		if (view != null) {
			if (mPopupWindow != null && !mPopupWindow.isShowing()) {
				// Anchored to the Activity's window: downVideo has already dismissed the dialog
				// that holds view.
				mPopupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				mPopupWindow.showAsDropDown(view);
			}
		}
	}

	/**
	 * Closes at most one window per call, and the download window is checked first. The overlay's
	 * inner layout is hidden before dismissal so that it does not reappear if the same window
	 * instance is shown again.
	 */
	final void closeProgressWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else if (mSharewindow != null && mSharewindow.isShowing()) {
			if (rl_share_dialog.getVisibility() != View.GONE) {
				rl_share_dialog.setVisibility(View.GONE);
			}
			mSharewindow.dismiss();
		}
	}

	/**
	 * Dismisses the sheet, shows the progress window, then either shares an already downloaded
	 * copy of the video straight away or downloads it on a pool thread and shares it when the
	 * download ends. Without a network connection, it shows the network toast instead.
	 */
	public void downVideo() {
		if (NetWorkTypeUtils.isNetAvailable()) {
			if (mShareDialog != null) {
				mShareDialog.dismiss();
			}

			final String source_url = body.getSource_url();

			showProgressWindow();

			final String fileName = body.getSource_url().substring(body.getSource_url().indexOf(".me/") + 4, body.getSource_url().indexOf(".mp4"));
			File shareFileDir = new File(mediaPath);
			if (!shareFileDir.exists()) {
				// mkdir creates only the last directory level, so the parent of mediaPath must
				// already exist.
				shareFileDir.mkdir();
			}
			File localVideoFile = new File(mediaPath, fileName);
			// A file left by an earlier download is reused without fetching again.
			if (localVideoFile.exists()) {
				mHandler.sendEmptyMessage(CLOSE_PROGRE);
				initShareIntent("instagram", getVideoDesc(), mediaPath + fileName);
				Logger.e(TAG, "视频已下载");
			} else {
				// Runs at IMMEDIATE priority on the pool. A result of 0 counts as success, and
				// sharing is skipped if the download was cancelled through the cancel button or
				// the dismissal of the progress window.
				runWithDownVideo = new RunWithPriority(RunWithPriority.Priority.IMMEDIATE) {
					@Override
					public void run() {
						//下载视频
						downloader = new HttpDownloaderVideo(ShareTool.this);
						downloader.resume();
						Logger.e("TAG", "下载文件名称：" + fileName);
						int result = downloader.download(source_url, mediaPath, fileName);
						if (result == 0) {
							if (!downloader.isCancelled()) {
								mHandler.sendEmptyMessage(CLOSE_PROGRE);
								initShareIntent("instagram", getVideoDesc(), mediaPath + fileName);
								Logger.e(TAG, "下载视频成功");
							}
						} else {
							Logger.e(TAG, "下载视频失败，返回值是----" + result);
						}
					}
				};
				ThreadPriorityPool.getInstance().execute(runWithDownVideo);

			}
		} else {
			showNetworkTipAndCloseWindow();
		}
	}


	/**
	 * Callbacks from HttpDownloaderVideo, forwarded straight to the progress bar created in
	 * initProgressWindow.
	 */
	@Override
	public void maxPress(int max) {
		videodetail_down_prog.setMax(max);
	}

	@Override
	public void curPress(int cur) {
		videodetail_down_prog.setProgress(cur);
	}

	/**
	 * Picks the tracking resource for the type; a type outside the three known ones leaves the URL
	 * empty before shortening. The intent already has its target package set by initShareIntent,
	 * so the chooser opens on that app.
	 */
	private void toShareWhatsLineBBm(final String type, final Intent intent, final String title) {
		String uri = "";
		if ("whatsapp".equals(type)) {
			uri = getLongUrl(R.string.whatsapp_gaurl);
			Logger.e("TAG", "getImage_url   " + body.getImg_url());
		} else if ("line".equals(type)) {
			uri = getLongUrl(R.string.line_gaurl);
		} else if ("bbm".equals(type)) {
			uri = getLongUrl(R.string.bbm_gaurl);
		}
		toShortLink(uri, new OnShortLinkListener() {
			@Override
			public void success(String shortUrl) {
				// Same guard as in shareMore: the chooser opens only if no cancel has cleared the
				// flag and the sheet is still up. Clearing the flag first stops a second callback
				// from sharing twice.
				if (mIsSharingWithPlatform) {
					if (mShareDialog.isShowing()) {
						mIsSharingWithPlatform = false;
						intent.putExtra(Intent.EXTRA_TEXT, title + " " + shortUrl);
						context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_sharechooser)));
						notificServiceShare(type);
					}
				}
			}

			@Override
			public void failure(String longUrl) {
				if (mIsSharingWithPlatform) {
					if (mShareDialog.isShowing()) {
						mIsSharingWithPlatform = false;
						intent.putExtra(Intent.EXTRA_TEXT, title + " " + longUrl);
						context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_sharechooser)));
						notificServiceShare(type);
					}
				}
			}
		});
	}

	/**
	 * Entry point for the line, whatsapp, bbm and instagram buttons. Instagram needs its progress
	 * window prepared first, because initShareIntent then routes it to downVideo.
	 */
	private void shareMultiPlatform(final String type) {
		mIsSharingWithPlatform = true;
		if ("instagram".equals(type)) {
			//点击了Instagram分享
			initProgressWindow();
		}
		if (NetWorkTypeUtils.isNetAvailable()) {
			initShareIntent(type, getVideoDesc(), "");
		} else {
			showNetworkTipAndCloseWindow();
		}
	}

	/**
	 * Maps the type to a package substring and a MIME type, then scans the activities that accept
	 * ACTION_SEND for the first one whose package or class name contains that substring. Instagram
	 * shares a local video file, and the other types go through link shortening in
	 * toShareWhatsLineBBm. If none of the listed activities matches, a "not installed" toast is
	 * shown on the main thread and the busy flag is cleared.
	 */
	final void initShareIntent(String type, String videoDesc,
	                           String videoLocalPath) {
		String title = "id".equals(language) ? (TextUtils.isEmpty(videoDesc) ?
				"Lihat!Aku menemukan video di Reelbox：" : "【Reelbox—funny short videos】  " + videoDesc) :
				(TextUtils.isEmpty(videoDesc) ? "【Reelbox—funny short videos】Check out this video made by @" + body.getUser_name() + " with Reelbox.example app: Get the app and follow me!"
						: "【Reelbox—funny short videos】  " + videoDesc);
		// This default is also used for any type not named below; the intent then has no MIME type
		// set.
		String packName = "jp.naver.line.android";
		Intent intent = new Intent(Intent.ACTION_SEND);
		if ("line".equals(type)) {// line
			packName = "jp.naver.line.android";
			intent.setType("text/plain");
		} else if ("whatsapp".equals(type)) {// whatsapp
			packName = "com.whatsapp";
			intent.setType("text/plain");
		} else if ("instagram".equals(type)) {// instagram
			packName = "com.instagram";
			intent.setType("video/*");
		} else if ("bbm".equals(type)) {
			packName = "com.bbm";
			intent.setType("text/plain");
		}
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			boolean isInstalled = false;
			for (ResolveInfo info : resInfo) {
				// The match is a lowercase substring test, so an app package such as
				// "com.instagram.android" matches "com.instagram". The loop stops at the first
				// match.
				if (info.activityInfo.packageName.toLowerCase().contains(packName) || info.activityInfo.name.toLowerCase().contains(packName)) {
					isInstalled = true;
					intent.putExtra(Intent.EXTRA_SUBJECT, "Reelbox");
					intent.putExtra(Intent.EXTRA_TITLE, "Reelbox");
					// Restricting the intent to the matched package makes the chooser offer only
					// that app.
					intent.setPackage(info.activityInfo.packageName);
					if ("instagram".equals(type)) {
						// This is a two-pass flow: shareMultiPlatform passes an empty path, which
						// starts downVideo, and downVideo calls back here with the local file
						// path.
						if (TextUtils.isEmpty(videoLocalPath)) {
							downVideo();
							return;
						}
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoLocalPath)));
						context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_sharechooser)));
						notificServiceShare(type);
						return;
					}
					toShareWhatsLineBBm(type, intent, title);
					break;
				}
			}
			if (!isInstalled) {
				MainThreadUtil.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(context, context.getResources().getString(R.string.share_notInpackage));
						mIsSharingWithPlatform = false;
					}
				});
			}

		}
	}

	/**
	 * Shares to Path right away when a stored Path value exists in preferences or the signed-in
	 * user's login type equals 4. Otherwise it opens the login screen for Path, and the login
	 * result comes back to the Activity's onActivityResult with request code 119.
	 */
	public void sharePath() {
		mIsSharingWithPlatform = true;
		if (NetWorkTypeUtils.isNetAvailable()) {
			if (!TextUtils.isEmpty(PreferencesManager.getInstance().getPathVsuss())) {
				if (mIsSharingWithPlatform) {
					pathShare();
				}
			} else {
				if (CommonTools.hasUserId() && 4 == PreferencesManager.getInstance().getUser().getLoginType()) {//path登录
					pathShare();
				} else {//需要先进行登录
					//分享到Path，如果未登录，先去登录
					Intent intent = new Intent(context, LoginPagerActivity.class);
					intent.putExtra(LoginPagerActivity.typeExtra, "path");
					intent.putExtra("pathshare", "pathshare");
					context.startActivityForResult(intent, 119);
					// The busy flag is cleared because this flow ends by handing control to the
					// login screen.
					mIsSharingWithPlatform = false;
				}
			}
		} else {
			showNetworkTipAndCloseWindow();
		}
	}

	/**
	 * Shows the in-sheet spinner and a "Sharing..." label, builds the post text, shortens the Path
	 * tracking link, then posts through goShare only if the flag is still set and the sheet is
	 * still showing.
	 */
	private void pathShare() {
		mIsSharingWithPlatform = true;
		tv_sharing.setText("Sharing...");
		pb_share_sharepb.setVisibility(View.VISIBLE);
		StringBuilder title = new StringBuilder();
		String videoDesc = getVideoDesc();
		if ("id".equals(language)) {
			if (!TextUtils.isEmpty(videoDesc)) {
				title.append("【Reelbox—funny short videos】  ").append(videoDesc);
			} else {
				title.append("Lihat!Aku menemukan video di Reelbox: ");
			}
		} else {
			if (!TextUtils.isEmpty(videoDesc)) {
				// Unlike the Indonesian branch, the English title has no spaces between the tag
				// and the description.
				title.append("【Reelbox—funny short videos】").append(videoDesc);
			} else {
				title.append("【Reelbox—funny short videos】Check out this video made by @" + body.getUser_name() + " with Reelbox.example app.");
			}
		}
		final String finalTitle = title.toString();
		String uri = getLongUrl(R.string.path_gaurl);
		toShortLink(uri, new OnShortLinkListener() {
			@Override
			public void success(String shortUrl) {
				if (mIsSharingWithPlatform) {
					if (mShareDialog.isShowing()) {
						goShare(finalTitle, shortUrl, body);
					}
				}
			}

			@Override
			public void failure(String longUrl) {
				if (mIsSharingWithPlatform) {
					if (mShareDialog.isShowing()) {
						goShare(finalTitle, longUrl, body);
					}
				}
			}
		});
	}

	/**
	 * Sends the share to the server through a GET on authShareUrl. The handle is kept in
	 * requestHandle so the cancel button can abort it, which triggers onCancel and clears the
	 * flag.
	 */
	final void goShare(String title, String uri, final VideoInfoBean bean) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("type", "path");
		// The comment field is the title followed directly by the link, with no separator between
		// them.
		maps.put("comment", title + uri);
		maps.put("url", bean.getSource_url());
		requestHandle = SimpleNetWorkManager.getWithParams(HttpUrl.authShareUrl, maps, new TextHttpResponseHandler() {
			@Override
			public void onCancel() {
				super.onCancel();
				mIsSharingWithPlatform = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				mIsSharingWithPlatform = false;
				if (!TextUtils.isEmpty(responseString)) {
					// A head status of 100 reopens the Path login with request code 119. A status
					// of 0 reports the share and shows a success toast after closing the sheet.
					// Any other status shows a failure toast and leaves the sheet open.
					BaseBean baseBean = JsonUtils.fromJson(responseString, BaseBean.class);
					if (baseBean != null) {
						int status = baseBean.getHead().getStatus();
						// 100：需要重新登录
						if (100 == status) {
							Intent intent = new Intent(context, LoginPagerActivity.class);
							intent.putExtra(LoginPagerActivity.typeExtra, "path");
							intent.putExtra("pathshare", "pathshare");
							context.startActivityForResult(intent, 119);
						} else if (status == 0) {
							notificServiceShare("path");
							if (context != null) {
								MainThreadUtil.post(new Runnable() {
									@Override
									public void run() {
										if (mShareDialog != null) {
											mShareDialog.dismiss();
										}
										ToastUtils.showToast(context, context.getResources().getString(R.string.share_success));
									}
								});
							}
							return;
						} else {
							if (context != null) {
								ToastUtils.showToast(context, context.getResources().getString(R.string.share_faile));
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				// The flag is cleared, and the retry toast shows while the dialog is still up.
				mIsSharingWithPlatform = false;
				if (mShareDialog.isShowing()) {
					ToastTools.showToast(context, context.getString(R.string.please_retry_later));
				}
			}
		});
	}

	/**
	 * Copies the shortened link, or the long link if shortening fails. Without a network
	 * connection it copies the long link at once instead of showing the network toast.
	 */
	private void shareCopyUrl() {
		mIsSharingWithPlatform = true;
		if (NetWorkTypeUtils.isNetAvailable()) {
			toShortLink(getLongUrl(R.string.copy_gaurl), new OnShortLinkListener() {
				@Override
				public void success(String shortUrl) {
					copyUrlToClipboard(shortUrl);
				}

				@Override
				public void failure(String longUrl) {
					copyUrlToClipboard(longUrl);
				}
			});
		} else {
			copyUrlToClipboard(getLongUrl(R.string.copy_gaurl));
		}
	}

	/**
	 * Before Honeycomb (API 11) only the older text ClipboardManager exists; later versions use
	 * ClipData with the label "videoUrl". In both cases the sheet is closed, the flag is cleared
	 * and a "copied" toast is shown.
	 */
	final void copyUrlToClipboard(String url) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(url);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("videoUrl", url);
			clipboard.setPrimaryClip(clip);
		}
		if (mShareDialog != null) {
			mShareDialog.dismiss();
		}
		mIsSharingWithPlatform = false;
		ToastTools.showToast(context, context.getResources().getString(R.string.copied));
	}

	/**
	 * Posted through MainThreadUtil so the dismiss and the toast run on the main thread, whatever
	 * thread calls this method.
	 */
	private void showNetworkTipAndCloseWindow() {
		MainThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				mIsSharingWithPlatform = false;
				if (mShareDialog != null) {
					mShareDialog.dismiss();
				}
				if (context != null) {
					ToastTools.showToast(context, context.getResources().getString(R.string.network_error));
				}
			}
		});
	}

	/**
	 * Builds the tracking URL by appending query parameters to host + play URL. Example for the
	 * VIDEO page with a signed-in user: "&from=<resource text>&shareuse=<user
	 * id>&platform=android&position=detail&director=<uploader id>". Signed-out users get the same
	 * URL without shareuse, and an unknown page type gives an empty position.
	 */
	private String getLongUrl(int resId) {
		String position = "";
		switch (type) {
			case VIDEO:
				position = "detail";
				break;
			case FOLLOW:
				position = "follow";
				break;
			case HOT:
				position = "hot";
				break;
			case NEARBY:
				position = "nearby";
				break;
			case HOME:
				position = "homelist";
				break;
			case TOP_VIDEO:
				position = "topvideo";
				break;
			default:
				break;
		}
		return CommonTools.hasUserId() ? new StringBuilder(HttpUrl.host).append(body.getPlay_url()).append("&from=").append(context.getResources().getString(resId))
				.append("&shareuse=").append(PreferencesManager.getInstance().getUser().getUser_id())
				.append("&platform=").append("android")
				.append("&position=").append(position)
				.append("&director=").append(body.getUser_id()).toString() :
				new StringBuilder(HttpUrl.host).append(body.getPlay_url()).append("&from=").append(context.getResources().getString(resId)).append("&platform=").append("android")
						.append("&position=").append(position)
						.append("&director=").append(body.getUser_id()).toString();
	}

	final void notificServiceShare(final String type) {
		MainThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				if (mShareDialog != null && mShareDialog.isShowing()) {
					mShareDialog.dismiss();
				}
				if (listener == null) {
				}
			}
		});
		MainThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				CommonTools.notificationService(v_id, new HttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String response) {
						if (listener != null) {
							switch (type) {
								case "instagram":
									listener.shareSuccess(3);
									break;
								case "line":
									listener.shareSuccess(5);
									break;
								case "whatsapp":
									listener.shareSuccess(6);
									break;
								case "bbm":
									listener.shareSuccess(7);
									break;
								case "twitter":
									listener.shareSuccess(2);
									break;
								case "path":
									listener.shareSuccess(4);
									break;
								case "facebook":
									listener.shareSuccess(1);
									break;
								case "more":
									listener.shareSuccess(9);
									break;
								default:
									break;
							}
						}
					}

					@Override
					public void onFail(int statusCode, String error_msg, String content) {

					}
				});
			}
		});
	}

	/**
	 * Exactly one of the two methods is called per shortening request, and always on the main
	 * thread. failure receives the original long URL so that callers can still share a working
	 * link.
	 */
	public interface OnShortLinkListener {
		void success(String shortUrl);

		void failure(String longUrl);
	}

	// 长链接转短链接，失败时回传长链接
	private void toShortLink(final String longUrl, final OnShortLinkListener listener) {
		if (listener == null) return;
		// Replacing runWithPriority means the cancel paths can remove only the most recent
		// shortening task from the pool.
		runWithPriority = new RunWithPriority(RunWithPriority.Priority.IMMEDIATE) {
			@Override
			public void run() {
				HttpManager.shortenUrl(longUrl, new HttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, final String response) {
						Logger.i(TAG, "短链转换 成功 response:  " + response);
						MainThreadUtil.post(new Runnable() {
							@Override
							public void run() {
								String shortUrl = JsonUtils.getValue(response, "id");
								if (TextUtils.isEmpty(shortUrl)) {
									listener.failure(longUrl);
								} else {
									listener.success(shortUrl);
								}
							}
						});
					}

					@Override
					public void onFail(int statusCode, String error_msg, String content) {
						Logger.i(TAG, "短链转换 失败:  ");
						MainThreadUtil.post(new Runnable() {
							@Override
							public void run() {
								listener.failure(longUrl);
							}
						});
					}
				});
			}
		};
		ThreadPriorityPool.getInstance().execute(runWithPriority);
	}

	/**
	 * Routes sheet taps. Cancel works even while busy. Every other button is ignored while a share
	 * is in progress or no video bean is set, and otherwise records a per-page analytics event
	 * before starting its flow.
	 */
	private class ShareContentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 取消按钮
			if (v.getId() == R.id.tv_videodetail_cancel) {
				// Cancel tears down everything that may be pending: the queued shortening and
				// download tasks, the Path request, and the running download, and then closes the
				// sheet. Execution then falls through to the switch, which has no case for this
				// id.
				ThreadPriorityPool.getInstance().remove(runWithPriority);
				ThreadPriorityPool.getInstance().remove(runWithDownVideo);
				if (requestHandle != null) {
					requestHandle.cancel(true);
				}
				mIsSharingWithPlatform = false;
				if (downloader != null) {
					downloader.cancel();
				}
				if (mShareDialog != null) {
					mShareDialog.dismiss();
				}
			}
			if (mIsSharingWithPlatform || mIsSharingWithPlatform || body == null) {
				return;
			}
			switch (v.getId()) {
				case R.id.ib_videodetail_share_facebook://facebook
					switch (type) {
						case VIDEO:
							CommonTools.trackEventWithLabel("分享数", "detail-share-facebook-click", "内容播放页");
							break;
						case FOLLOW:
							CommonTools.trackEventWithLabel("分享数", "follow-share-facebook-click", "follow页");
							break;
						case HOT:
							CommonTools.trackEventWithLabel("分享数", "hot-share-facebook-click", "排行榜页");
							break;
						case NEARBY:
							CommonTools.trackEventWithLabel("分享数", "nearby-share-facebook-click", "附近人页");
							break;
						case HOME:
							CommonTools.trackEventWithLabel("分享数", "homelist-share-facebook-click", "首页播放列表");
							break;
						case TOP_VIDEO:
							CommonTools.trackEventWithLabel("分享数", "topvideo-share-facebook-click", "视频排行页");
							break;
						default:
							break;
					}
					// The Facebook and Instagram flows need the tapped button as the anchor for
					// their popup windows; other buttons leave view unchanged.
					view = v;
					shareFaceBook();
					break;
				case R.id.ib_videodetail_share_twitter: //twitter
					switch (type) {
						case VIDEO:
							CommonTools.trackEventWithLabel("分享数", "detail-share-twitter-click", "内容播放页");
							break;
						case FOLLOW:
							CommonTools.trackEventWithLabel("分享数", "follow-share-twitter-click", "follow页");
							break;
						case HOT:
							CommonTools.trackEventWithLabel("分享数", "hot-share-twitter-click", "排行榜页");
							break;
						case NEARBY:
							CommonTools.trackEventWithLabel("分享数", "nearby-share-twitter-click", "附近人页");
							break;
						case HOME:
							CommonTools.trackEventWithLabel("分享数", "homelist-share-twitter-click", "首页播放列表");
							break;
						case TOP_VIDEO:
							CommonTools.trackEventWithLabel("分享数", "topvideo-share-twitter-click", "视频排行页");
							break;
						default:
							break;
					}
					shareTwitter();
					break;
				case R.id.ib_videodetail_share_instagram://instagram
					switch (type) {
						case VIDEO:
							CommonTools.trackEventWithLabel("分享数", "detail-share-instagram-click", "内容播放页");
							break;
						case FOLLOW:
							CommonTools.trackEventWithLabel("分享数", "follow-share-instagram-click", "follow页");
							break;
						case HOT:
							CommonTools.trackEventWithLabel("分享数", "hot-share-instagram-click", "排行榜页");
							break;
						case NEARBY:
							CommonTools.trackEventWithLabel("分享数", "nearby-share-instagram-click", "附近人页");
							break;
						case HOME:
							CommonTools.trackEventWithLabel("分享数", "homelist-share-instagram-click", "首页播放列表");
							break;
						case TOP_VIDEO:
							CommonTools.trackEventWithLabel("分享数", "topvideo-share-instagram-click", "视频排行页");
							break;
						default:
							break;
					}
					view = v;
					shareMultiPlatform("instagram");
					break;
				case R.id.ib_videodetail_share_path: //path
					switch (type) {
						case VIDEO:
							CommonTools.trackEventWithLabel("分享数", "detail-share-path-click", "内容播放页");
							break;
						case FOLLOW:
							CommonTools.trackEventWithLabel("分享数", "follow-share-path-click", "follow页");
							break;
						case HOT:
							CommonTools.trackEventWithLabel("分享数", "hot-share-path-click", "排行榜页");
							break;
						case NEARBY:
							CommonTools.trackEventWithLabel("分享数", "nearby-share-path-click", "附近人页");
							break;
						case HOME:
							CommonTools.trackEventWithLabel("分享数", "homelist-share-path-click", "首页播放列表");
							break;
						case TOP_VIDEO:
							CommonTools.trackEventWithLabel("分享数", "topvideo-share-path-click", "视频排行页");
							break;
						default:
							break;
					}
					sharePath();
					break;
				case R.id.ib_videodetail_share_whatsapp://whatsapp
					switch (type) {
						case VIDEO:
							CommonTools.trackEventWithLabel("分享数", "detail-share-whatsapp-click", "内容播放页");
							break;
						case FOLLOW:
							CommonTools.trackEventWithLabel("分享数", "follow-share-whatsapp-click", "follow页");
							break;
						case HOT:
							CommonTools.trackEventWithLabel("分享数", "hot-share-whatsapp-click", "排行榜页");
							break;
						case NEARBY:
							CommonTools.trackEventWithLabel("分享数", "nearby-share-whatsapp-click", "附近人页");
							break;
						case HOME:
							CommonTools.trackEventWithLabel("分享数", "homelist-share-whatsapp-click", "首页播放列表");
							break;
						case TOP_VIDEO:
							CommonTools.trackEventWithLabel("分享数", "topvideo-share-whatsapp-click", "视频排行页");
							break;
					}
					shareMultiPlatform("whatsapp");
					break;
				case R.id.ib_videodetail_share_line://line
					switch (type) {
						case VIDEO:
							CommonTools.trackEventWithLabel("分享数", "detail-share-line-click", "内容播放页");
							break;
						case FOLLOW:
							CommonTools.trackEventWithLabel("分享数", "follow-share-line-click", "follow页");
							break;
						case HOT:
							CommonTools.trackEventWithLabel("分享数", "hot-share-line-click", "排行榜页");
							break;
						case NEARBY:
							CommonTools.trackEventWithLabel("分享数", "nearby-share-line-click", "附近人页");
							break;
						case HOME:
							CommonTools.trackEventWithLabel("分享数", "homelist-share-line-click", "首页播放列表");
							break;
						case TOP_VIDEO:
							CommonTools.trackEventWithLabel("分享数", "topvideo-share-line-click", "视频排行页");
							break;
					}
					shareMultiPlatform("line");
					break;
				case R.id.ib_videodetail_share_bbm://bbm
					switch (type) {
						case VIDEO:
							CommonTools.trackEventWithLabel("分享数", "detail-share-bbm-click", "内容播放页");
							break;
						case FOLLOW:
							CommonTools.trackEventWithLabel("分享数", "follow-share-bbm-click", "follow页");
							break;
						case HOT:
							CommonTools.trackEventWithLabel("分享数", "hot-share-bbm-click", "排行榜页");
							break;
						case NEARBY:
							CommonTools.trackEventWithLabel("分享数", "nearby-share-bbm-click", "附近人页");
							break;
						case HOME:
							CommonTools.trackEventWithLabel("分享数", "homelist-share-bbm-click", "首页播放列表");
							break;
						case TOP_VIDEO:
							CommonTools.trackEventWithLabel("分享数", "topvideo-share-bbm-click", "视频排行页");
							break;
					}
					shareMultiPlatform("bbm");
					break;
				case R.id.ib_videodetail_copyurl://copy
					switch (type) {
						case VIDEO:
							CommonTools.trackEventWithLabel("分享数", "detail-share-copy-click", "内容播放页");
							break;
						case FOLLOW:
							CommonTools.trackEventWithLabel("分享数", "follow-share-copy-click", "follow页");
							break;
						case HOT:
							CommonTools.trackEventWithLabel("分享数", "hot-share-copy-click", "排行榜页");
							break;
						case NEARBY:
							CommonTools.trackEventWithLabel("分享数", "nearby-share-copy-click", "附近人页");
							break;
						case HOME:
							CommonTools.trackEventWithLabel("分享数", "homelist-share-copy-click", "首页播放列表");
							break;
						case TOP_VIDEO:
							CommonTools.trackEventWithLabel("分享数", "topvideo-share-copy-click", "视频排行页");
							break;
						default:
							break;
					}
					shareCopyUrl();
					break;
				case R.id.ib_videodetail_more://more
					switch (type) {
						case VIDEO:
							CommonTools.trackEventWithLabel("分享数", "detail-share-more-click", "内容播放页");
							break;
						case FOLLOW:
							CommonTools.trackEventWithLabel("分享数", "follow-share-more-click", "follow页");
							break;
						case HOT:
							CommonTools.trackEventWithLabel("分享数", "hot-share-more-click", "排行榜页");
							break;
						case NEARBY:
							CommonTools.trackEventWithLabel("分享数", "nearby-share-more-click", "附近人页");
							break;
						case HOME:
							CommonTools.trackEventWithLabel("分享数", "homelist-share-more-click", "首页播放列表");
							break;
						case TOP_VIDEO:
							CommonTools.trackEventWithLabel("分享数", "topvideo-share-more-click", "视频排行页");
							break;
						default:
							break;
					}
					shareMore("more");
					break;
			}
		}
	}

	/**
	 * Receives Facebook share results through the callback registered in shareFaceBook. Every
	 * outcome clears the busy flag: success reports the share and shows a success toast, cancel
	 * closes the sheet if it is showing, and error shows a failure toast.
	 */
	private class FacebookShareListener implements FacebookCallback<Sharer.Result> {

		@Override
		public void onSuccess(Sharer.Result result) {
			Logger.e("TAG", "Facebook----onsuccess");
			notificServiceShare("facebook");
			mIsSharingWithPlatform = false;
			ToastUtils.showToast(context, context.getResources().getString(R.string.share_success));
		}

		@Override
		public void onCancel() {
			Logger.e("TAG", "Facebook----onCancel");
			mIsSharingWithPlatform = false;
			if (mShareDialog != null) {
				if (mShareDialog != null && mShareDialog.isShowing()) {
					mShareDialog.dismiss();
				}
			}

		}

		@Override
		public void onError(com.facebook.FacebookException error) {
			Logger.e("TAG", "Facebook----error");
			mIsSharingWithPlatform = false;
			ToastUtils.showToast(context, context.getResources().getString(R.string.share_faile));
		}
	}
}
