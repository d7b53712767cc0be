/*
 * Shows a bottom-anchored share board dialog and sends one bound piece of content to the target
 * the user taps. A bind method stores a weak reference to the host Activity, a share type and a
 * ShareHelper.ShareContent, and it must run before showShareDialog, which reads both the reference
 * and the type. showShareDialog builds the dialog lazily and routes every button through one click
 * listener to a method for each target. The sharing flag is read and written by all these paths: a
 * share sets it, a hand-off, failure, cancel or dismiss clears it, and while it is set, taps are
 * ignored. The type 4 video share may first fetch the video through the app's proxy cache under a
 * progress popup, then re-enter shareViaPackage with the local file.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.bean.ActivityDetailBean;
import com.solrorel.me.bean.ActivityRankBean;
import com.solrorel.me.bean.LiveHostInfoBean;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.bean.VideoInfoBean;
import com.solrorel.me.listener.OnPageChangeListener;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.network.cache.CacheListener;
import com.solrorel.me.network.cache.ProxyCacheServer;
import com.solrorel.me.ui.widgets.player.VideoLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 分享弹窗视图
 */
public class ShareBoard {

    private final String tag = getClass().getSimpleName();
    // 分享信息内容
    private ShareHelper.ShareContent shareInfo;
    /**
     * Set by each bind method and read by showShareDialog to pick the board layout; it is also
     * passed to the open and click tracking calls.
     */
    private int shareType;
    /**
     * While true, the click listener ignores every tap, so a share in progress cannot be started
     * twice.
     */
    private boolean sharing = false;
    // 分享弹窗
    private AlertDialog dialog;
    // 分享弹窗容器
    private View boardView;
    /**
     * Supplied by the caller; FacebookShareCallback receives results only through this manager,
     * which the Facebook share dialog registers with.
     */
    private CallbackManager callbackManager;
    /**
     * Created on the first Facebook share and reused after that, so it stays tied to the Activity
     * that was live at that moment.
     */
    private ShareDialog facebookDialog;
    // 暂存正处于分享中的目标
    private int pendingPlatform;

    // 宿主Activity弱引用
    private WeakReference<Activity> activityRef;
    /**
     * Receives a numeric code per platform, but only after the server accepts a share report in
     * notifyShared.
     */
    private OnPageChangeListener listener;

    // 监听事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any tap, including cancel, is dropped while a share is running; the board's dismiss
            // listener is what usually clears the flag again.
            if (sharing) return;
            // Tracking runs before dispatch, so it also counts cancel taps and taps on targets
            // that then fail.
            ShareHelper.trackShareClick(v.getId(), shareType);
            switch (v.getId()) {
                case R.id.ib_videodetail_share_facebook:
                    // pendingPlatform records the tapped target for retryPendingShare, which acts
                    // only on value 1.
                    pendingPlatform = 1;
                    shareFacebook();
                    break;
                case R.id.ib_videodetail_share_twitter:
                    pendingPlatform = 2;
                    shareTwitter();
                    break;
                case R.id.ib_videodetail_share_whatsapp:
                    pendingPlatform = 3;
                    shareMultiPlatform(3);
                    break;
                case R.id.ib_videodetail_share_instagram:
                    pendingPlatform = 4;
                    shareMultiPlatform(4);
                    break;
                case R.id.ib_videodetail_copyurl:
                    pendingPlatform = 5;
                    copyVideoUrl();
                    break;
                case R.id.ib_videodetail_more:
                    pendingPlatform = 6;
                    shareGeneric(shareInfo);
                    break;
                // The LINE and BBM cases leave pendingPlatform at whatever value the previous tap
                // set.
                case R.id.ib_videodetail_share_line:
                    shareMultiPlatform(9);
                    break;
                case R.id.ib_videodetail_share_bbm:
                    shareMultiPlatform(7);
                    break;
                case R.id.tv_videodetail_cancel:
                    dialog.dismiss();
                    break;
                case R.id.btn_share_content_post:
                    // Re-runs the target recorded in pendingPlatform; see retryPendingShare for
                    // which values do anything.
                    retryPendingShare();
                    break;
            }
        }
    };
    //Instagram下载进度条PopupWindow
    private PopupWindow progressPopup;
    private ProgressBar progressBar;
    private PopupWindow altProgressPopup;
    //收到消息后关闭下载进度条
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissProgressWindow();
                    break;
            }
        }
    };

    /**
     * Only the callback manager is stored here; no share works until one of the bind methods has
     * set activityRef and shareInfo.
     */
    public ShareBoard(CallbackManager callbackManager) {
        /**
         * fb弹出窗口相关类
         */
        this.callbackManager = callbackManager;
    }

    /**
     * 绑定视频
     *
     * @param hostActivity
     * @param video
     */
    public void bindVideo(Activity hostActivity, VideoInfoBean video, int shareType) {
        // The Activity is held weakly so the board does not keep it alive; every later path
        // re-reads it and stops when it has been collected.
        this.activityRef = new WeakReference<>(hostActivity);
        this.shareType = shareType;
        // Only the content is replaced. An existing dialog and board view are kept, so their
        // layout stays the one chosen by the first showBoard call.
        shareInfo = ShareHelper.shareVideo(shareType, video);
        clearSharingFlag();
    }

    /**
     * 绑定活动
     *
     * @param hostActivity
     * @param activity
     * @param shareCode
     */
    public void bindActivity(Activity hostActivity, ActivityDetailBean.ActivityDetail activity, String shareCode) {
        this.activityRef = new WeakReference<>(hostActivity);
        // Type 11 falls in the 10 to 14 range, so this content is shown on the board without the
        // Instagram button.
        this.shareType = 11;
        shareInfo = ShareHelper.shareActivity(activity, shareCode);
        clearSharingFlag();
    }

    /**
     * 绑定用户
     *
     * @param hostActivity
     * @param user
     * @param shareCode
     */
    public void bindUser(Activity hostActivity, UserProfileBean.UserDetail user, String shareCode, int shareType) {
        this.activityRef = new WeakReference<>(hostActivity);
        this.shareType = shareType;
        shareInfo = ShareHelper.shareUser(user, shareCode, shareType);
        clearSharingFlag();
    }

    /**
     * 绑定活动排行信息
     *
     * @param hostActivity
     * @param activity
     */
    public void bindRank(Activity hostActivity, ActivityRankBean.ActivityInfo activity) {
        this.activityRef = new WeakReference<>(hostActivity);
        this.shareType = 14;
        shareInfo = ShareHelper.shareActivityRank(activity);
        clearSharingFlag();
    }

    /**
     * 绑定视频投稿草稿
     *
     * @param hostActivity 所在的Activity
     * @param videoDraft   草稿
     */
    public void bindContent(Activity hostActivity, VideoUploadManager.UploadTask videoDraft, String text, String title, String thumbnailUrl) {
        // Unlike the four bind methods above, this one and bindLiveHost leave the sharing flag
        // unchanged.
        this.activityRef = new WeakReference<>(hostActivity);
        shareInfo = ShareHelper.shareVideoDraft(videoDraft, text, title, thumbnailUrl);
        // Type 15 is outside 10 to 14, so the full video board, including the type 4 button, is
        // used.
        shareType = 15;
    }

    public void bindLiveHost(Activity hostActivity, LiveHostInfoBean.LiveHostInfo live) {
        this.activityRef = new WeakReference<>(hostActivity);
        this.shareInfo = ShareHelper.shareLive(live);
        // Type 10 selects the board without the Instagram button.
        this.shareType = 10;
    }

    /**
     * 显示分享板
     */
    public void showShareDialog() {
        // The open is tracked on every call, even when the board is already on screen.
        ShareHelper.trackShareOpen(shareType);
        // 类型10~14使用不含Instagram的分享板
        if (shareType == 10 ||
                shareType == 11 ||
                shareType == 12 ||
                shareType == 13 ||
                shareType == 14) {
            // For example, bindRank sets type 14, so the live layout is used; bindContent sets 15,
            // so the video layout is used.
            showBoard(true);
        } else {
            showBoard(false);
        }
    }

    /**
     * 显示分享板
     * 参数配置显示内容（视频分享 || 直播分享）
     *
     * @param live 是否是直播分享
     */
    private void showBoard(boolean live) {
        // The dialog is built only once, so the live flag matters only on the first call; later
        // calls just reshow it.
        if (dialog == null) {
            Activity hostActivity = activityRef.get();
            // When the host is gone, nothing is built and dialog stays null, so a later call with
            // a live host builds it then.
            if (hostActivity == null) return;
            ContextThemeWrapper ctw = new ContextThemeWrapper(hostActivity, R.style.CustomDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            // 1 构造分享板视图
            builder.setCancelable(true);
            // The inflated view and its listeners are reused for every later build, so the layout
            // is fixed by whichever flag came first.
            if (boardView == null) {
                //设置视频分享显示内容
                if (live) {
                    boardView = View.inflate(hostActivity, R.layout.share_board_live, null);
                } else {
                    boardView = View.inflate(hostActivity, R.layout.share_board_video, null);
                }
                ImageButton facebook = (ImageButton) boardView.findViewById(R.id.ib_videodetail_share_facebook);
                ImageButton twitter = (ImageButton) boardView.findViewById(R.id.ib_videodetail_share_twitter);
                ImageButton copyUrl = (ImageButton) boardView.findViewById(R.id.ib_videodetail_copyurl);
                ImageButton whatsapp = (ImageButton) boardView.findViewById(R.id.ib_videodetail_share_whatsapp);
                ImageButton more = (ImageButton) boardView.findViewById(R.id.ib_videodetail_more);
                ImageButton line = (ImageButton) boardView.findViewById(R.id.ib_videodetail_share_line);
                ImageButton bbm = (ImageButton) boardView.findViewById(R.id.ib_videodetail_share_bbm);
                TextView cancel = (TextView) boardView.findViewById(R.id.tv_videodetail_cancel);

                facebook.setOnClickListener(clickListener);
                twitter.setOnClickListener(clickListener);
                whatsapp.setOnClickListener(clickListener);
                copyUrl.setOnClickListener(clickListener);
                more.setOnClickListener(clickListener);
                line.setOnClickListener(clickListener);
                bbm.setOnClickListener(clickListener);
                cancel.setOnClickListener(clickListener);
                // Only the video layout is expected to contain the Instagram button, so only that
                // layout looks it up.
                if (!live) {
                    ImageButton insta = (ImageButton) boardView.findViewById(R.id.ib_videodetail_share_instagram);
                    insta.setOnClickListener(clickListener);
                }
            }
            // 2 配置分享板
            dialog = builder.create();
            // The title is removed before any content is set; the content view itself is attached
            // after show() further down.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.AnimBottom);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Every dismissal clears the flag, whether it comes from cancel, an outside touch, the
            // back key or a share path that closes the board. This re-enables taps for the next
            // showing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Logger.debug(tag, "onDismiss");
                    sharing = false;
                }
            });
        }
        // 3 显示分享板
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // setContentView runs on every show, not only when the dialog is built, and after show(),
        // because the builder was never given a view. The width is the full screen width.
        dialog.setContentView(boardView, new LinearLayout.LayoutParams(ViewUtils.getScreenWidth(),LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * May be called from any thread, so the flag reset, the dismiss and the toast are posted to
     * the main thread. Together they end the share and close the board.
     */
    private void onNetworkError() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                sharing = false;
                if (dialog != null) dialog.dismiss();
                Activity activity = activityRef.get();
                if (activity != null) {
                    ToastUtils.show(activity, activity.getResources().getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * 重试分享上下文
     */
    public void retryPendingShare() {
        // Only value 1, Facebook, is retried; every other recorded value falls through and does
        // nothing.
        switch (pendingPlatform) {
            case 1:
                shareFacebook();
                break;
        }
    }

    private void clearSharingFlag() {
        sharing = false;
    }

    /**
     * 分享到Facebook
     */
    public void shareFacebook() {
        // The Facebook dialog and its callback are set up once. If the host is gone on that first
        // call, the method returns before touching the board.
        if (facebookDialog == null) {
            Activity activity = activityRef.get();
            if (activity == null) return;
            facebookDialog = new ShareDialog(activity);
            facebookDialog.registerCallback(callbackManager, new FacebookShareCallback());
        }
        // The board is closed before the capability check, so when the dialog cannot show link
        // content, the board just closes and no share starts.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Source id 1 is appended to the share text's link for tracking, in the same way as
            // the ids 2 to 9 used by the other targets.
            String url = ShareHelper.appendGaSource(1, shareInfo.getText());
            if (!NetworkUtils.isNetworkAvailable()) {
                onNetworkError();
                return;
            }
            // The flag stays set until FacebookShareCallback reports a result or the board's
            // dismiss listener runs.
            sharing = true;
            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
            facebookDialog.show(content);
        }
    }


    /**
     * 分享到twitter
     */
    public void shareTwitter() {
        // Set before the network check; the flag is cleared once the composer is shown or when an
        // exception occurs, and onNetworkError clears it on the main thread.
        sharing = true;
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                Activity hostActivity = activityRef.get();
                if (hostActivity != null) {
                    // Only the image URL is preloaded; the composer itself receives the title and
                    // the tracked link, not the image.
                    GifCache.preload(shareInfo.getImageUrl());
                    TweetComposer.Builder builder = new TweetComposer.Builder(hostActivity)
                            .text(shareInfo.getTitle())
                            .url(new URL(ShareHelper.appendGaSource(2, shareInfo.getText())));
                    builder.show();
                    sharing = false;
                }
            } catch (Exception e) {
                sharing = false;
                e.printStackTrace();
            }
        } else {
            onNetworkError();
        }
    }


    /**
     * 分享至LINE\INS\whatsapp\bbm
     */
    public void shareMultiPlatform(int type) {
        // Called for the type codes 3, 4, 7 and 9; the type is passed on unchanged to
        // shareViaPackage.
        Logger.debug(tag, "shareMultiPlatform " + " " + type);
        sharing = true;
        // The progress popup is created up front for type 4, but it is shown only if downloadVideo
        // has to fetch the file.
        if (4 == type) {
            initProgressWindow();
        }
        if (NetworkUtils.isNetworkAvailable()) {
            // A bound video path that is empty makes shareViaPackage start a download instead of
            // sharing at once.
            shareViaPackage(type, shareInfo, shareInfo.getVideoPath());
        } else {
            onNetworkError();
        }
    }

    /**
     * Maps the type to a MIME type and a package name fragment, asks the PackageManager for every
     * activity that handles ACTION_SEND with that MIME type, and uses the first match. Type 4
     * either shares a local file or starts downloadVideo, which calls back here with the cached
     * path; text types go through sendShareText. When no handler matches, a toast is posted
     * instead.
     */
    private void shareViaPackage(int type, ShareHelper.ShareContent shareInfo, String videoPath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String target_package = null;
        if (9 == type) {
            shareIntent.setType("text/plain");
            target_package = "jp.naver.line.android";
        } else if (3 == type) {
            shareIntent.setType("text/plain");
            target_package = "com.whatsapp";
        } else if (4 == type) {
            shareIntent.setType("video/*");
            target_package = "com.instagram";
        } else if (7 == type) {
            shareIntent.setType("text/plain");
            target_package = "com.bbm";
        }

        Activity activity = activityRef.get();
        if (activity == null) return;
        PackageManager mPackageManager = activity.getPackageManager();
        List<ResolveInfo> mResolveInfo = mPackageManager.queryIntentActivities(shareIntent, 0);
        // With no handler at all, the method returns without a toast and the flag stays set.
        if (mResolveInfo.isEmpty()) {
            return;
        }
        boolean found = false;
        for (ResolveInfo ri : mResolveInfo) {
            // The match is a substring test on the lowercased package or class name, so
            // "com.instagram" matches a package such as "com.instagram.android".
            if (ri.activityInfo.packageName.toLowerCase().contains(target_package)
                    || ri.activityInfo.name.toLowerCase().contains(target_package)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Glimmer");
                shareIntent.putExtra(Intent.EXTRA_TITLE, "Glimmer");
                shareIntent.setPackage(ri.activityInfo.packageName);
                // Both type 4 branches return here, so found is only set on the text path.
                if (type == 4) {
                    if (TextUtils.isEmpty(videoPath)) {
                        // After the download, the cache listener calls this method again with the
                        // cached file path, which then takes the else branch.
                        downloadVideo();
                        return;
                    } else {
                        // The local video is shared as a file URI in EXTRA_STREAM, and the chooser
                        // is limited to the matched package.
                        Uri uri = Uri.fromFile(new File(videoPath));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        if (activity != null && !activity.isFinishing()) {
                            activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share_sharechooser)));
                        }
                        sharing = false;
                        return;
                    }
                }
                found = true;
                // Only the first matching handler is used; the break stops the scan after it.
                sendShareText(type, shareIntent, shareInfo.getTitle());
                break;
            }
        }
        // Posted to the main thread because this method can also run from the cache listener's
        // callback.
        if (!found) {
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_notInpackage));
                        sharing = false;
                    }
                }
            });
        }
    }

    /**
     * Builds EXTRA_TEXT as the title, a space, then the share link tagged with the type's source
     * id. Types other than 3, 9 and 7 keep url empty, which leaves just the title followed by a
     * space.
     */
    private void sendShareText(int type, Intent intent, String title) {
        String url = "";
        if (3 == type) {
            url = ShareHelper.appendGaSource(3, shareInfo.getText());
            Logger.info("TAG", "getImage_url   " + url);
        } else if (9 == type) {
            url = ShareHelper.appendGaSource(9, shareInfo.getText());
        } else if (7 == type) {
            url = ShareHelper.appendGaSource(7, shareInfo.getText());
        }
        Activity activity = activityRef.get();
        // Sends only while a share is still marked running, and clears the flag first, so repeated
        // calls start at most one chooser.
        if (activity != null && sharing) {
            sharing = false;
            intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share_sharechooser)));
        }
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {
        // Closes the board, shows the progress popup, then asks the app's proxy cache server for
        // the video. An already cached file is shared at once; otherwise the proxy URL is fetched
        // so the proxy fills its cache, and the cache listener shares once it reaches 100 percent.
        Logger.debug(tag, "downVideo");
        Activity activity;
        if (NetworkUtils.isNetworkAvailable()) {
            if (dialog != null) dialog.dismiss();
            String proxyUrl;
            String sourceUrl = shareInfo.getSourceUrl();
            showProgressWindow();
            // The source URL is rewritten by VideoLayout.httpsToHttp before it is used as the key
            // for both the listener and the proxy URL.
            sourceUrl = VideoLayout.httpsToHttp(sourceUrl);
            activity = activityRef.get();
            if (activity != null) {
                // The proxy comes from MainApplication and is the one shared by the whole app.
                ProxyCacheServer mProxy = MainApplication.getProxy(activity);
                // The listener reports percentage progress. At 100 it posts message 1 to close the
                // popup, then retries the Instagram share with the cached file path, and the
                // listener is removed.
                mProxy.registerCacheListener(new CacheListener() {
                    @Override
                    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                        Logger.debug(tag, "percentsAvailable:" + percentsAvailable);
                        updateProgress(percentsAvailable);
                        if (percentsAvailable == 100) {
                            mProxy.unregisterCacheListener(this);
                            progressHandler.sendEmptyMessage(1);
                            shareViaPackage(4, shareInfo, cacheFile.getAbsolutePath());
                            Logger.info(tag, "视频已下载:" + cacheFile.getAbsolutePath());
                        }
                    }
                }, sourceUrl);
                proxyUrl = mProxy.getProxyUrl(sourceUrl);
                mProxy.isCached(sourceUrl);

                Uri uriSourceUrl = Uri.parse(proxyUrl);
                Logger.debug(tag, "预缓存视频scheme：" + uriSourceUrl.getScheme());
                Logger.debug(tag, "proxyUrl:" + proxyUrl);
                // A file scheme means the proxy already holds a complete copy. The progress bar is
                // set to 100 and the popup closed without any network request.
                if (uriSourceUrl.getScheme().equalsIgnoreCase("file")) {
                    updateProgress(100);
                    progressHandler.sendEmptyMessage(1);
                    int indexFirstSlash = "file:///".length();
                    if (indexFirstSlash <= proxyUrl.length()) {
                        String targetUrl = proxyUrl.substring(indexFirstSlash);
                        shareViaPackage(4, shareInfo, targetUrl);
                    }
                    Logger.info(tag, "视频已下载");
                } else {
                    // This request only drives the proxy to download and cache the file. The
                    // response body is read and dropped, and progress comes through the
                    // CacheListener above.
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(proxyUrl);
                    Request request = requestBuilder.build();
                    // Built from the shared ApiClient client, so it keeps that client's settings,
                    // with read, connect and write timeouts replaced by 20, 15 and 20 seconds.
                    OkHttpClient.Builder clientBuilder = ApiClient.getOkHttpClient().newBuilder();
                    clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
                    clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
                    clientBuilder.writeTimeout(20L, TimeUnit.SECONDS);
                    OkHttpClient client = clientBuilder.build();
                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failure is only logged; the progress popup stays up until the user
                            // presses back.
                            Logger.debug(tag, "onFailure IOException:" + e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read to its end, so the proxy caches the whole video,
                            // and then closed.
                            try (ResponseBody body = response.body()) {
                                // Each pass drops whatever the source has buffered, so the whole
                                // video streams through the proxy without being held in memory
                                // here.
                                while (!body.source().exhausted()) {
                                    body.source().buffer().clear();
                                }
                            }
                        }
                    });
                }
            }
        } else {
            onNetworkError();
        }
    }

    /**
     * 初始化Ins下载进度条
     */
    public void initProgressWindow() {
        // Builds a new full-screen, focusable progress popup on each call, which replaces the one
        // from any earlier type 4 tap. It also sets progressBar, which updateProgress writes to.
        Logger.debug(tag, "initProgressWindow");
        Activity activity = activityRef.get();
        if (activity != null) {
            View viewProgress = LayoutInflater.from(activity).inflate(R.layout.ins_popupwindow, null);
            progressBar = (ProgressBar) viewProgress.findViewById(R.id.videodetail_down_prog);
            progressPopup = new PopupWindow(viewProgress, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            // With a background drawable set, the popup can be dismissed by outside touches and by
            // the back key.
            progressPopup.setBackgroundDrawable(new BitmapDrawable());
            viewProgress.setFocusable(true);
            viewProgress.setFocusableInTouchMode(true);
            // Back closes the popup; returning false lets the key event carry on to other
            // handlers.
            viewProgress.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissProgressWindow();
                    }
                    return false;
                }
            });
            // Dismissing the popup, by back, by message 1 or otherwise, ends the share and also
            // closes the board if it is still open.
            progressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sharing = false;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            progressPopup.update();
        }
    }

    /**
     * The popup is shown only if initProgressWindow has built it and it is not already visible, so
     * a second download request does not stack popups.
     */
    private void showProgressWindow() {
        Logger.debug(tag, "showProgressWindow");
        if (progressPopup != null && !progressPopup.isShowing()) {
            // The popup is anchored to the host Activity's decor view for its window token, since
            // the board may already be dismissed here.
            Activity activity = activityRef.get();
            if (activity == null) return;
            progressPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 更新下载进度条值
     *
     * @param precent
     */
    public void updateProgress(int precent) {
        // Takes a percentage from 0 to 100 and writes it to the bar that initProgressWindow set;
        // the cache listener calls it, as does the cached-file branch with 100.
        progressBar.setProgress(precent);
    }

    /**
     * 消失下载进度条
     */
    private void dismissProgressWindow() {
        // At most one popup is closed per call, and the main progress popup is checked first.
        if (progressPopup != null && progressPopup.isShowing()) {
            progressPopup.dismiss();
        } else if (altProgressPopup != null && altProgressPopup.isShowing()) {
            altProgressPopup.dismiss();
        }
    }

    /**
     * 复制分享链接
     */
    private void copyVideoUrl() {
        // The flag is set before copying and cleared in copyToClipboard once the host is found.
        sharing = true;
        copyToClipboard(ShareHelper.appendGaSource(5, shareInfo.getText()));
    }

    @SuppressWarnings("deprecation")
    private void copyToClipboard(String url) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // HONEYCOMB and later use the ClipData clipboard; older releases fall back to the
            // text-only clipboard service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("videoUrl", url);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(url);
            }
            // The board closes and a toast confirms the copy, all within the live-host branch.
            if (dialog != null) {
                dialog.dismiss();
            }
            sharing = false;
            ToastUtils.show(activity, activity.getResources().getString(R.string.copied));
        }
    }

    /**
     * 分享到更多
     * 链接附加在标题后
     */
    private void shareGeneric(ShareHelper.ShareContent shareInfo) {
        // The chooser starts only while the board is showing, and then the flag is cleared. If the
        // board is not showing, the flag stays set until something else clears it.
        sharing = true;
        if (NetworkUtils.isNetworkAvailable()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (dialog.isShowing()) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    sharing = false;
                    // Sends the title, a space, then the link tagged with source id 6, all as one
                    // plain-text extra.
                    intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getTitle() + " " + ShareHelper.appendGaSource(6, shareInfo.getText()));
                    activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share_sharechooser)));
                }
            }
        } else {
            onNetworkError();
        }
    }

    /**
     * 通知服务的视频已分享
     *
     * @param platform
     */
    private void notifyShared(final String platform) {
        // The board is closed on the main thread before the share is reported to the server.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                if (listener == null) return;
            }
        });

        // Only content with a non-empty id is reported; for other content, the listener is never
        // called.
        if (!TextUtils.isEmpty(shareInfo.getVId())) {
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    ApiClient.reportShare(shareInfo.getVId(), new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String resp) {
                            // The listener codes do not follow the click listener's numbering; for
                            // example "instagram" maps to 3 here but to 4 in pendingPlatform.
                            if (listener != null) {
                                // 平台名称对应的统计编号
                                switch (platform) {
                                    case "facebook":
                                        listener.onPageChanged(1);
                                        break;
                                    case "twitter":
                                        listener.onPageChanged(2);
                                        break;
                                    case "path":
                                        listener.onPageChanged(4);
                                        break;
                                    case "whatsapp":
                                        listener.onPageChanged(6);
                                        break;
                                    case "instagram":
                                        listener.onPageChanged(3);
                                        break;
                                    case "line":
                                        listener.onPageChanged(5);
                                        break;
                                    case "bbm":
                                        listener.onPageChanged(7);
                                        break;
                                    case "more":
                                        listener.onPageChanged(9);
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {

                        }
                    });
                }
            });
        }
    }

    /**
     * The listener is read only inside notifyShared's success callback, so it can be set any time
     * before a share completes.
     */
    public void setListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Facebook分享
     */
    private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

        /**
         * Runs only for shares started through the Facebook dialog registered in shareFacebook. It
         * reports the share, and only after that clears the flag.
         */
        @Override
        public void onSuccess(Sharer.Result shareResult) {
            Logger.info("TAG", "Facebook----onsuccess");
            notifyShared("facebook");
            sharing = false;
        }

        @Override
        public void onCancel() {
            Logger.info("TAG", "Facebook----onCancel");
            // A cancelled share ends the running state and closes the board if the Facebook dialog
            // left it open.
            sharing = false;
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }

        @Override
        public void onError(FacebookException error) {
            Logger.info("TAG", "Facebook----error");
            // An error ends the running state and shows a failure toast, but it leaves the board
            // as it is and reports nothing to the server.
            sharing = false;
            Activity activity = activityRef.get();
            if (activity != null) {
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_faile));
            }
        }
    }
}
