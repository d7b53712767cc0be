/*
 * Makes the list choose which row plays video. When scrolling stops on Wi-Fi with auto-play
 * allowed, it picks whichever of the first two visible rows shows more of its surface and moves
 * one shared VideoLayout into that row's container; taps go through the public playVideo(position,
 * holder) instead. Each start installs a fresh player listener that updates the row's controls,
 * barrage and analytics, and once caching completes it hands the next row's URL to a background
 * HandlerThread, which resolves a proxy URL and, through a second handler, starts an OkHttp
 * request that reads the whole body. mCurPlayPosition, rowParent and the remembered play and stop
 * views are shared state reset by onStopCurVideo, onPausePlayer and the listener, and release()
 * must be called to quit the background looper.
 */
package com.solrorel.me.ui.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.bean.VideoTrackInfo;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.cache.ProxyCacheServer;
import com.solrorel.me.tools.AnalyticsTracker;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.BarrageManager;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.adapter.VideoRecycleListAdapter.VideoListHolder;
import com.solrorel.me.ui.widgets.player.VideoLayout;
import com.solrorel.me.ui.widgets.player.VideoManager;
import com.solrorel.me.ui.widgets.player.VideoPlayback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoPlayRecyclerView extends ScrollPauseRecyclerView {

  private static final String TAG = VideoPlayRecyclerView.class.getSimpleName();
  /**
   * Page identifiers given to setVideoType; they pick the page label sent with analytics, turn on
   * scroll highlighting (VIDEO_HOME only) and allow preloading (home, hot and follow only).
   */
  public static final int VIDEO_HOME = 1;
  public static final int VIDEO_HOT = 2;
  public static final int VIDEO_FOLLOW = 3;
  public static final int VIDEO_NEARBY = 4;
  public static final int VIDEO_RANKING = 5;
  /**
   * Stored in mCurPlayPosition by onPausePlayer; being negative it never equals a real adapter
   * position, so the next play request for any row is not skipped as already playing.
   */
  public static final int PAUSE_STATUS = -100;
  /**
   * One shared player view, fetched lazily by checkNotNull and moved from row to row rather than
   * created per row.
   */
  private VideoLayout videoPlayer;
  private Context appContext;
  private ImageView iv_video_play;
  private View video_stop_view;

  /**
   * MSG_PROXY_URL is handled by ProxyUrlHandler on the background looper, MSG_DOWNLOAD_VIDEO by
   * DownloadHandler.
   */
  private static final int MSG_PROXY_URL = 1000;
  private static final int MSG_DOWNLOAD_VIDEO = 1001;
  /**
   * Handler and looper of the HandlerThread started in initialize; release() quits this looper.
   */
  private volatile ProxyUrlHandler mServiceHandler;
  private volatile Looper mServiceLooper;
  private DownloadHandler mHandler;
  /**
   * Latest warm-up request; startPlay cancels it before a new video starts, and each download
   * replaces the reference.
   */
  private Call newCall;

  /**
   * Static handler that reaches the view only through a WeakReference, so queued messages do not
   * keep a dropped view alive; once the view is collected or clearView has run, every message is
   * ignored.
   */
  private static class DownloadHandler extends Handler {

    private WeakReference<VideoPlayRecyclerView> viewRef;

    private DownloadHandler(VideoPlayRecyclerView videoPlayRecyclerView) {
      this.viewRef = new WeakReference<VideoPlayRecyclerView>(videoPlayRecyclerView);
    }

    private void clearView() {
      viewRef.clear();
    }

    /**
     * Overrides dispatchMessage, so the switch runs after the normal dispatch for every message;
     * only MSG_DOWNLOAD_VIDEO with a non-null URL leads to downloadVideo.
     */
    @Override public void dispatchMessage(Message msg) {
      super.dispatchMessage(msg);
      VideoPlayRecyclerView view = viewRef.get();
      if (view == null) return;
      switch (msg.what) {
        case MSG_DOWNLOAD_VIDEO: {
          try {
            if (msg.obj != null) {
              String url = (String) msg.obj;
              view.downloadVideo(url);
            }
          } catch (Exception  e) {
            Logger.error(TAG, "E:" + e.toString());
          }
          break;
        }
      }
    }
  }

  /**
   * Inner handler bound to the background looper; it reads appContext and mHandler from the
   * enclosing view, so it runs off the main thread.
   */
  private final class ProxyUrlHandler extends Handler {

    ProxyUrlHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_PROXY_URL: {
          try {
            String url = (String) msg.obj;
            // The proxy lookup only goes further for URLs the proxy does not report as cached; the
            // resulting proxy URL is passed on as msg.obj.
            ProxyCacheServer proxyCacheServer = MainApplication.getProxy(appContext);
            boolean ready = proxyCacheServer.isCached(url);
            if (!ready) {
              String proxyUrl = proxyCacheServer.getProxyUrl(url);
              Uri uri = Uri.parse(proxyUrl);
              Logger.debug(TAG, "预缓存视频scheme：" + uri.getScheme());
              // Only a proxy URL whose scheme is not file is sent on to DownloadHandler.
              if (uri.getScheme().equalsIgnoreCase("file")) {
              } else {
                if (mHandler != null) {
                  Message downloadMessage = mHandler.obtainMessage(MSG_DOWNLOAD_VIDEO);
                  downloadMessage.obj = proxyUrl;
                  mHandler.sendMessage(downloadMessage);
                }
              }
            }
          } catch (Exception e) {
            Logger.error(TAG, "E:" + e.toString());
          }
          break;
        }
      }
    }
  }

  /**
   * Every constructor ends in initialize, so handlers and listeners exist on each inflation path.
   */
  public VideoPlayRecyclerView(Context context) {
    super(context);
    initialize(context);
  }

  public VideoPlayRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public VideoPlayRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context);
  }

  /**
   * Runs once per instance: starts a HandlerThread whose looper lives until release(), and records
   * the display size used by getVisibleVideoSurfaceHeight.
   */
  private void initialize(Context context) {
    // Built without a looper argument, so DownloadHandler runs on the looper of the thread that
    // constructs the view.
    mHandler = new DownloadHandler(this);
    HandlerThread thread = new HandlerThread("thread:" + TAG);
    // getLooper waits until the started thread has prepared its looper, so start must come first.
    thread.start();
    mServiceLooper = thread.getLooper();
    mServiceHandler = new ProxyUrlHandler(mServiceLooper);

    appContext = context.getApplicationContext();
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display d = windowManager.getDefaultDisplay();
    Point pt = new Point();
    d.getSize(pt);
    // The screen width is stored as the video surface height, so the surface is treated as being
    // as tall as the screen is wide; on a 1080x1920 display videoSurfaceDefaultHeight is 1080 and
    // screenDefaultHeight 1920.
    videoSurfaceDefaultHeight = pt.x;
    screenDefaultHeight = pt.y;

    super.addOnScrollListener(new OnScrollListener() {

      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // A row is chosen only when scrolling comes to rest: centerPosition records it and
        // playVideo may start it, so rows passed during a fling are not started.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          centerPosition();
          playVideo();
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Highlighting follows every scroll step, but only on the home list.
        if (videoType == VIDEO_HOME) {
          highLightCenterVideo();
        }
      }
    });

    addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
      @Override
      public void onChildViewAttachedToWindow(View view) {
      }

      @Override
      public void onChildViewDetachedFromWindow(View view) {
        // When the row holding the player is detached, playback stops; comparing with rowParent
        // leaves other rows alone, and addedVideo skips the case where the player already left the
        // row.
        if (addedVideo && rowParent != null && rowParent.equals(view)) {
          Logger.debug(TAG, "onChildViewDetachedFromWindow......");
          onStopCurVideo();
        }
      }
    });
  }

  /**
   * Positions index straight into this list, so it must match what the adapter shows;
   * setVideoInfoList keeps the caller's reference.
   */
  private List<VideoInfoBean> videoInfoList = new ArrayList<>();

  public void setVideoInfoList(List<VideoInfoBean> videoInfoList) {
    this.videoInfoList = videoInfoList;
  }

  /**
   * Fetches the shared VideoLayout the first time it is needed and keeps it in the field.
   */
  private void checkNotNull() {
    if (videoPlayer == null) {
      videoPlayer = VideoManager.getInstance().getVideoLayout();
      Logger.debug(TAG, "videoPlayer:" + videoPlayer);
    }
  }

  /**
   * Detaches the view from whatever parent holds it; addedVideo is cleared only when a removal
   * actually happened, so a detached view is a no-op.
   */
  private void removeVideoView(View videoView) {
    if (videoView != null) {
      ViewGroup parent = (ViewGroup) videoView.getParent();
      if (parent != null) {
        int index = parent.indexOfChild(videoView);
        if (index >= 0) {
          parent.removeViewAt(index);
          addedVideo = false;
        }
      }
    }
  }

  /**
   * addedVideo is true from startPlay until the player is removed from a row and gates the detach
   * listener.
   */
  private boolean addedVideo = false;
  private int videoSurfaceDefaultHeight = 0;
  private int screenDefaultHeight = 0;
  private int videoType = 0;

  private View rowParent;

  /**
   * Opts in to automatic play and tries at once; later idle scrolls keep starting rows until
   * onPausePlayer clears isClickVideo.
   */
  public void autoPlayVideo() {
    isClickVideo = true;
    playVideo();
  }

  /**
   * Automatic path run on idle scroll: it needs Wi-Fi, the auto-play setting and a prior opt-in
   * through isClickVideo.
   */
  private void playVideo() {
    if (!NetworkUtils.isWifiConnected()) return;
    if (!isClickVideo || !AppSettings.getInstance().isAutoPlayWifi()) return;
    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
    int firstVisible = layoutManager.findFirstVisibleItemPosition();
    int lastVisible = layoutManager.findLastVisibleItemPosition();
    // Only the first two visible rows compete; visible rows 4 to 7 are cut down to 4 and 5.
    if (lastVisible - firstVisible > 1) {
      lastVisible = firstVisible + 1;
    }
    if (firstVisible < 0 || lastVisible < 0) return;
    int position = firstVisible;
    // With two candidates the one showing more surface wins and a tie goes to the upper row;
    // heights 600 and 600 pick firstVisible here, while centerPosition and highLightCenterVideo
    // use a strict comparison and pick the lower row.
    if (position != lastVisible) {
      int heightTop = getVisibleVideoSurfaceHeight(firstVisible);
      int heightBottom = getVisibleVideoSurfaceHeight(lastVisible);
      position = heightTop >= heightBottom ? firstVisible : lastVisible;
    }
    if (position < 0) return;
    // A row that is already playing is left running when another idle event arrives.
    if (position == mCurPlayPosition) {
      return;
    }
    // Adapter position minus the first visible position gives the index passed to getChildAt.
    int childPosition = position - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    View child = getChildAt(childPosition);
    if (child == null || !(child.getTag() instanceof VideoListHolder)) {
      return;
    }
    VideoListHolder holder = (VideoListHolder) child.getTag();
    if (holder == null) {
      mCurPlayPosition = -1;
      return;
    } else if (holder.stopView.getVisibility() == View.VISIBLE) {
      holder.ivPlay.setVisibility(View.GONE);
      return;
    }
    // Order matters: fetch the player, stop the current row, which moves the player out and resets
    // mCurPlayPosition, then prepare and start the new row.
    checkNotNull();
    onStopCurVideo();
    holder.onStartPlay();
    startPlay(position, holder);
  }

  /**
   * Tap path: it needs any network rather than Wi-Fi, ignores the auto-play setting, shows a toast
   * when offline, and sets isClickVideo so later idle scrolls may auto-play.
   */
  public void playVideo(int position, VideoListHolder holder) {
    if (!NetworkUtils.isNetworkAvailable()) {
      ToastUtils.show(MainApplication.getAppContext(), getResources().getString(R.string.network_error));
      return;
    }
    if (position < 0) return;
    if (position == mCurPlayPosition) {
      return;
    }
    if (holder == null) {
      mCurPlayPosition = -1;
      return;
    }
    onStopCurVideo();
    startPlay(position, holder);
    isClickVideo = true;
  }

  /**
   * Remember the previous play made off Wi-Fi for takeCountSerialVideoPlay; MIN_VALUE means none,
   * and MIN_VALUE + 1 matches no real position.
   */
  private int lastPlayPosition = Integer.MIN_VALUE;
  private String lastplayVideoNetworkType = "";

  /**
   * Does nothing when position is past the list end. Otherwise it remembers the row's play icon,
   * stop view and row view for later resets, starts the row's barrage, moves the shared player
   * into the row and installs a listener whose callbacks capture this position and holder.
   */
  private void startPlay(final int position, final VideoListHolder holder) {
    if (videoInfoList.size() > position) {
      if (newCall != null) {
        newCall.cancel();
      }
      holder.ivPlay.setVisibility(View.GONE);
      iv_video_play = holder.ivPlay;
      holder.stopView.setVisibility(View.GONE);
      video_stop_view = holder.stopView;
      rowParent = holder.rowView;

      // Counted before mCurPlayPosition changes, against the previous off-Wi-Fi position.
      takeCountSerialVideoPlay(position);

      final VideoInfoBean item = videoInfoList.get(position);
      final String url = item.getSource_url();
      final String videoId = item.getV_id();
      final BarrageManager barrageManager = holder.barrageManager;
      barrageManager.attach(holder.barrageLayout);
      barrageManager.startBarrage(item.getV_id());
      checkNotNull();
      // The player is detached before addedVideo is set, since removeVideoView clears that flag.
      removeVideoView(videoPlayer);
      addedVideo = true;
      mCurPlayPosition = position;
      try {
        // A null URL stops the player and returns, with row state and barrage already set up; a
        // URL that differs from the player's current one after httpsToHttp stops it first, and any
        // exception during the comparison also stops it.
        if (url == null) {
          videoPlayer.stopVideo();
          return;
        } else if (!(VideoLayout.httpsToHttp(url).equals(videoPlayer.getCurUrl().toString()))) {
          videoPlayer.stopVideo();
        }
      } catch (Exception e) {
        videoPlayer.stopVideo();
      }
      // The player is started first and then put into this row's container.
      videoPlayer.play(Uri.parse(url));
      removeVideoView(videoPlayer);
      holder.videoContainer.addView(videoPlayer);
      videoPlayer.setVideoPlayListener(new VideoPlayback.VideoPlayListener() {
        @Override
        public boolean isPlayerReady() {
          if (holder.ivPlay!=null){
            holder.ivPlay.setVisibility(View.GONE);
          }
          ObjectAnimator.ofFloat(video_stop_view, "alpha", 1, 0).setDuration(0)
              .start();
          video_stop_view.setVisibility(View.VISIBLE);
          ObjectAnimator animator2 = ObjectAnimator.ofFloat(video_stop_view, "alpha", 0, 1);
          animator2.setInterpolator(new DecelerateInterpolator());
          animator2.setDuration(500).start();

          mCurPlayPosition = -1;
          return false;
        }

        @Override
        public void onError() {
          mCurPlayPosition = -1;
          if (iv_video_play != null) {
            iv_video_play.setVisibility(View.VISIBLE);
          }
          if (video_stop_view != null) {
            video_stop_view.setVisibility(View.GONE);
          }
          if (videoPlayer != null) {
            removeVideoView(videoPlayer);
            videoPlayer.stopVideo();
          }
          if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(MainApplication.getAppContext(), getResources().getString(R.string.network_error));
            return;
          }
        }

        // Maps videoType to a page label for the view count; a type outside the five constants
        // sends an empty label.
        @Override protected void onPlayCount() {
          super.onPlayCount();
          holder.onPlayCounted();
          String fromPage = "";
          switch (videoType) {
            case VIDEO_HOME:
              fromPage = "homelist";break;
            case VIDEO_HOT:
              fromPage = "hot";break;
            case VIDEO_FOLLOW:
              fromPage = "follow";break;
            case VIDEO_NEARBY:
              fromPage = "nearby";break;
            case VIDEO_RANKING:
              fromPage = "ranking";break;
          }
          ApiClient.countVideoView(videoId, fromPage, null);
        }

        // First-frame time and stutter rate are handed to the row holder.
        @Override protected void onFirstScreen(float firstScreenTime) {
          super.onFirstScreen(firstScreenTime);
          holder.setFirstScreenTime(firstScreenTime);
        }

        @Override protected void onStutterRate(float stutterFrequency) {
          super.onStutterRate(stutterFrequency);
          holder.setStutterRate(stutterFrequency);
        }

        // position is the value captured when this listener was installed, so the row after the
        // one that started here is preloaded.
        @Override protected void onCacheComplete() {
          super.onCacheComplete();
          //缓存完毕，加载下一个预加载视频
          preLoadNextVideo(position);
        }

        // Reports only when some watch time was recorded; the record joins page label, video id,
        // SIM operator name, network type and the three stats as strings, and any exception, such
        // as a missing telephony service, is dropped.
        @Override protected void onPlaybackStats(long watchTime, long bufferTime, float bufferCount) {
          super.onPlaybackStats(watchTime, bufferTime, bufferCount);
          if (watchTime!=0){
            try {
              String fromPage="";
              switch (videoType) {
                case VIDEO_HOME:
                  fromPage = "homelist";break;
                case VIDEO_HOT:
                  fromPage = "hot";break;
                case VIDEO_FOLLOW:
                  fromPage = "follow";break;
                case VIDEO_NEARBY:
                  fromPage = "nearby";break;
                case VIDEO_RANKING:
                  fromPage = "ranking";break;
              }
              VideoTrackInfo videoTrackInfo = new VideoTrackInfo();
              videoTrackInfo.setCategory("ABTest");
              videoTrackInfo.setOperation("视频卡顿（新）");
              videoTrackInfo.setPage(fromPage);
              Logger.debug(TAG,"fromPage:"+fromPage);
              videoTrackInfo.setVideoId(videoId);
              String sim = ((TelephonyManager) VideoPlayRecyclerView.this.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
              Logger.debug(TAG,"sim卡运营商名称："+sim);
              videoTrackInfo.setSimOperatorName(sim);
              videoTrackInfo.setNetworkType(NetworkUtils.getNetworkTypeName());
              videoTrackInfo.setWatchTime(String.valueOf(watchTime));
              videoTrackInfo.setBufferTime(String.valueOf(bufferTime));
              videoTrackInfo.setBufferCount(String.valueOf(bufferCount));

              AnalyticsTracker.getInstance().trackVideoWatch(videoTrackInfo);
            }catch (Exception e){

            }
          }
        }

        // These callbacks keep the row's barrage in step with the player: reset before stop,
        // paused at buffer end, told of a player pause and resumed on play.
        @Override protected void onBeforeStop() {
          super.onBeforeStop();
          barrageManager.reset();
        }

        @Override protected void onBufferEnd() {
          super.onBufferEnd();
          barrageManager.pause();
        }

        @Override protected void onPause() {
          super.onPause();
          barrageManager.onPlayerPaused();
        }

        @Override protected void onPlay() {
          super.onPlay();
          barrageManager.resume();
        }
      });
    }
  }

  /**
   * 预加载下一个列表视频
   *
   * @param curPosition 当前播放的视频位置
   */
  private void preLoadNextVideo(int curPosition) {
    // Preloading happens only on Wi-Fi and only on the hot, home and follow lists.
    if (!NetworkUtils.isWifiConnected() || (videoType != VIDEO_HOT && videoType != VIDEO_HOME && videoType != VIDEO_FOLLOW)) {
      return;
    }
    final int nextPosition = curPosition + 1;
    // Catches overflow: a curPosition of Integer.MAX_VALUE wraps the next position to a negative
    // value.
    if (nextPosition < 0) {
      return;
    }
    try {
      if (nextPosition < videoInfoList.size()) {
        VideoInfoBean item = videoInfoList.get(nextPosition);
        String preLoadUrl = item.getSource_url();
        preLoadUrl = VideoLayout.httpsToHttp(preLoadUrl);
        // Any preload still queued is dropped so only the newest URL is resolved; a message
        // already being handled is not affected.
        mServiceHandler.removeMessages(MSG_PROXY_URL);
        if (mServiceHandler != null && !TextUtils.isEmpty(preLoadUrl)) {
          // The URL travels in msg.obj to ProxyUrlHandler on the background thread.
          Message msg = mServiceHandler.obtainMessage();
          msg.what = MSG_PROXY_URL;
          msg.obj = preLoadUrl;
          mServiceHandler.sendMessage(msg);
        }
      }
    } catch (Exception e) {

    }
  }

  /**
   * 统计连播率
   */
  private void takeCountSerialVideoPlay(int playPosition) {
    // Counts a continuous play when off Wi-Fi and this position directly follows the last one;
    // after playing 3 on mobile data, starting 4 sends one event and starting 6 sends none.
    if (!NetworkUtils.isWifiConnected() && this.lastPlayPosition + 1 == playPosition) {
      String networkType = NetworkUtils.getNetworkTypeName();
      // In both branches the label ends up with the network type saved at the previous play.
      if (networkType.equals(lastplayVideoNetworkType)) {
      } else {
        networkType = lastplayVideoNetworkType;
      }
      if (videoType == VIDEO_HOME) {
        Logger.debug(TAG, "VIDEO_HOME");
        CommonTools.trackEventWithLabel("视频连续播放", networkType + "-hot视频连续播放", "首页播放列表");
      } else if (videoType == VIDEO_HOT) {
        Logger.debug(TAG, "VIDEO_HOT");
        CommonTools.trackEventWithLabel("视频连续播放", networkType + "-homelist视频连续播放", "排行榜页");
      }
    }
    // Off Wi-Fi the position and network type are kept for the next check; on Wi-Fi -1 is stored,
    // so only position 0 can follow it.
    if (!NetworkUtils.isWifiConnected()) {
      this.lastPlayPosition = playPosition;
      this.lastplayVideoNetworkType = NetworkUtils.getNetworkTypeName();
    } else {
      this.lastPlayPosition = -1;
    }
  }

  /**
   * Estimates how many pixels of a row's video are visible: if the row's top is above the window,
   * surface height plus that negative offset, otherwise screen height minus the top. With surface
   * 1080 and screen 1920, top -300 gives 780 and top 1500 gives 420; a row not laid out gives 0.
   */
  private int getVisibleVideoSurfaceHeight(int playPosition) {
    int at = playPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    View child = getChildAt(at);
    if (child == null) return 0;
    int[] location = new int[2];
    child.getLocationInWindow(location);
    if (location[1] < 0) {
      return location[1] + videoSurfaceDefaultHeight;
    } else {
      return screenDefaultHeight - location[1];
    }
  }

  /**
   * Row picked when scrolling last stopped, read through getCenterPosition; early returns leave
   * the old value in place.
   */
  private int centerPosition = -1;

  public int getCenterPosition() {
    return centerPosition;
  }

  /**
   * Same pick as playVideo, but a tie goes to the lower row and the result is only recorded.
   */
  private void centerPosition() {
    if (!(getLayoutManager() instanceof LinearLayoutManager)) {
      return;
    }
    int firstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    int lastVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
    if (lastVisiblePosition - firstVisiblePosition > 1) {
      lastVisiblePosition = firstVisiblePosition + 1;
    }
    if (firstVisiblePosition < 0 || lastVisiblePosition < 0) return;
    int position = firstVisiblePosition;
    if (position != lastVisiblePosition) {
      int heightTop = getVisibleVideoSurfaceHeight(firstVisiblePosition);
      int heightBottom = getVisibleVideoSurfaceHeight(lastVisiblePosition);
      position = heightTop > heightBottom ? firstVisiblePosition : lastVisiblePosition;
    }
    if (position < 0) return;
    if (position == getCenterPosition()) {
      return;
    }
    centerPosition = position;
  }

  /**
   * highLightPosition is the row currently unveiled and iv_layer the overlay hidden on it, so the
   * next highlight can show it again.
   */
  private int highLightPosition = -1;
  private ImageView iv_layer;

  /**
   * On the home list the dominant row has its ivLayer overlay hidden and made non-interactive,
   * while the previously hidden overlay is shown again and made clickable.
   */
  private void highLightCenterVideo() {
    if (!(getLayoutManager() instanceof LinearLayoutManager)) {
      return;
    }
    int firstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    int lastVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
    if (lastVisiblePosition - firstVisiblePosition > 1) {
      lastVisiblePosition = firstVisiblePosition + 1;
    }
    if (firstVisiblePosition < 0 || lastVisiblePosition < 0) return;
    int position = firstVisiblePosition;
    if (position != lastVisiblePosition) {
      int heightTop = getVisibleVideoSurfaceHeight(firstVisiblePosition);
      int heightBottom = getVisibleVideoSurfaceHeight(lastVisiblePosition);
      position = heightTop > heightBottom ? firstVisiblePosition : lastVisiblePosition;
    }
    if (position < 0) return;
    if (position == highLightPosition) {
      return;
    }
    // The position is recorded before the child lookup, so a missing child leaves it set with no
    // overlay hidden; a child without a holder resets it to -1 so the row is tried again.
    highLightPosition = position;
    if (iv_layer != null) {
      iv_layer.setClickable(true);
      iv_layer.setFocusable(true);
      iv_layer.setVisibility(View.VISIBLE);
    }
    int childPosition = position - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    View child = getChildAt(childPosition);
    if (child != null) {
      VideoListHolder holder = (VideoListHolder) child.getTag();
      if (holder == null) {
        highLightPosition = -1;
      } else {
        holder.ivLayer.setClickable(false);
        holder.ivLayer.setFocusable(false);
        holder.ivLayer.setVisibility(View.GONE);
        iv_layer = holder.ivLayer;
      }
    }
  }

  /**
   * Returns the last started row to its idle look, detaches and pauses the player, and clears
   * mCurPlayPosition so any row can be started next.
   */
  private void onStopCurVideo() {
    if (iv_video_play != null) {
      iv_video_play.setVisibility(View.VISIBLE);
    }
    if (video_stop_view != null) {
      video_stop_view.setVisibility(View.GONE);
    }
    if (videoPlayer != null) {
      removeVideoView(videoPlayer);
      if (PAUSE_STATUS == mCurPlayPosition) {
        videoPlayer.onPause();
      } else {
        videoPlayer.onPause();
      }
    }
    mCurPlayPosition = -1;
  }

  /**
   * Adapter position of the playing row; -1 when none and PAUSE_STATUS after onPausePlayer.
   */
  private int mCurPlayPosition = -1;

  /**
   * Gives the player's position only for the row that is playing, otherwise 0; after onPausePlayer
   * every real position gets 0.
   */
  public long getRestorePosition(int position) {
    long lastStopPosition = 0;
    if (videoPlayer != null && position == mCurPlayPosition) {
      lastStopPosition = videoPlayer.getPlayerPosition();
    }
    return lastStopPosition;
  }

  /**
   * Full pause when the list is left: besides stopping the row it drops the listener, forgets
   * rowParent so detaching stops nothing, clears the auto-play opt-in and breaks the
   * continuous-play chain.
   */
  public void onPausePlayer() {
    if (video_stop_view != null && video_stop_view.getVisibility() == View.VISIBLE) {
      iv_video_play.setVisibility(View.GONE);
    } else if (iv_video_play != null) {
      iv_video_play.setVisibility(View.VISIBLE);
    }
    if (videoPlayer != null) {
      removeVideoView(videoPlayer);
      videoPlayer.onPause();
      videoPlayer.setVideoPlayListener(null);
    }
    rowParent = null;
    mCurPlayPosition = PAUSE_STATUS;
    isClickVideo = false;
    lastPlayPosition = Integer.MIN_VALUE;
  }

  /**
   * Set this before setLayoutManager, which reads the type to decide on the first highlight.
   */
  public void setVideoType(int type) {
    videoType = type;
  }

  /**
   * Opt-in for automatic play on idle scroll; set by autoPlayVideo and by a tapped playVideo,
   * cleared by onPausePlayer.
   */
  private boolean isClickVideo = false;

  @Override public void setLayoutManager(LayoutManager layout) {
    super.setLayoutManager(layout);
    // The highlight is set as soon as a layout manager exists, before any scroll has happened.
    if (videoType == VIDEO_HOME) {
      highLightCenterVideo();
    }
  }

  /**
   * 下载视频，预热缓存
   */
  private void downloadVideo(String url) {
    // Runs on DownloadHandler's looper but only enqueues; the client derived through newBuilder
    // shares the app client's pool and dispatcher, with 15 s to connect and 20 s for reads and
    // writes.
    try {
      Request.Builder builder = new Request.Builder();
      builder.url(url);
      Request request = builder.build();
      OkHttpClient.Builder cacheClientBuilder = ApiClient.getHttpClient().newBuilder();
      cacheClientBuilder.readTimeout(20, TimeUnit.SECONDS);
      cacheClientBuilder.connectTimeout(15, TimeUnit.SECONDS);
      cacheClientBuilder.writeTimeout(20, TimeUnit.SECONDS);
      OkHttpClient okHttpClient = cacheClientBuilder.build();
      newCall = okHttpClient.newCall(request);
      newCall.enqueue(new Callback() {
        // Failures, including cancellation from startPlay, are only logged.
        @Override public void onFailure(Call call, IOException e) {
          Logger.debug("httpUrlSource","onFailure IOException:"+e);
        }

        @Override public void onResponse(Call call, Response response) throws IOException {
          Logger.debug("httpUrlSource","onSuccess response:");
          // The body is read to its end, so the proxy caches the whole video, and then closed.
          try (ResponseBody body = response.body()) {
            while (!body.source().exhausted()) {
              // Clearing after each fill discards the bytes, so memory stays small while
              // exhausted() keeps pulling more from the stream.
              body.source().buffer().clear();
            }
          }

        }
      });
    } catch (Exception e) {
      Logger.error(TAG, "E:" + e.toString());
    }
  }

  /**
   * Call when the view is finished: drops queued downloads, cuts DownloadHandler's link to the
   * view and quits the background looper, after which ProxyUrlHandler gets no more messages.
   */
  public void release() {
    try {
      if (mHandler != null) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.clearView();
      }
      if (mServiceLooper != null) {
        mServiceLooper.quit();
      }
    } catch (Exception e) {
      Logger.error(TAG, "E:" + e.toString());
    }
  }
}
