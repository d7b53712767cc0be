/*
 * Builds a bottom-anchored share sheet for a tag/activity detail and turns each button tap into a
 * share on one target. The constructor takes the Facebook CallbackManager, and init must run
 * before showSharePopupWindow, since it sets the activity, detail bean and fallback image. A tap
 * goes through ShareContentClickListener to a share method. That method builds a tracking URL with
 * getLongUrl and hands it to toShortLink, which shortens it off the main thread and calls back on
 * the main thread. The callback then opens a chooser, composer or Facebook dialog, or posts the
 * share to the server. The shared flag mIsSharingWithPlatform marks a share in progress and blocks
 * further taps until a callback, cancel or dismiss clears it.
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
import android.view.ViewGroup;
import android.view.Window;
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
import com.solrorel.me.bean.ActivityDetailBean;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.http.HttpManager;
import com.solrorel.me.http.HttpResponseListener;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.http.SimpleNetWorkManager;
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

public class ShareToolActivities {

    Activity context;
    AlertDialog mShareDialog;
    ActivityDetailBean.ActivityDetail body;
    /**
     * Busy flag. While it is true, ShareContentClickListener ignores share buttons. Share methods
     * set it when they start, and completion, cancel, failure, the "not installed" toast and
     * dismissing the progress popup clear it.
     */
    boolean mIsSharingWithPlatform = false;
    private ProgressBar pb_share_sharepb;
    private MyTextView tv_sharing;
    ShareDialog facebookShareDialog;
    RelativeLayout rl_share_dialog;
    private static final int CLOSE_PROGRE = 1;
    private static final int SHORT_FAILURE = 3;
    private static final int SHORT_SUCCESS = 2;
    /**
     * Read once in init; the value "id" selects the Indonesian share texts and anything else
     * selects English.
     */
    private String language;
    private String copyShortUrl;
    private boolean isCopy;
    private boolean isClickCopy;
    /**
     * Fallback cover image passed to init, used by getImage_url only when the detail bean has no
     * tag image.
     */
    private String image_url;
    /**
     * Full-screen progress popup built by showShareWindow. A new instance replaces the old one on
     * each call.
     */
    private PopupWindow mSharewindow;
    /**
     * Anchor view for the progress popup. Only the Facebook tap assigns it, and while it is null
     * showShareWindow builds the popup but never shows it.
     */
    private View view;
    /**
     * Most recently submitted shortening task, kept so the cancel button can remove it from the
     * pool before it runs.
     */
    RunWithPriority runWithPriority;
    private RunWithPriority runWithDownVideo;
    /**
     * In-flight path share request from goShare, cancelled by the cancel button.
     */
    private RequestHandle requestHandle;
    /**
     * Supplied through the constructor and used when registering FacebookShareListener on the
     * lazily created ShareDialog.
     */
    private CallbackManager callbackManager;

    /**
     * Resets per-share state for a new detail. The share sheet itself is not rebuilt, so a dialog
     * created earlier stays bound to the activity that first showed it.
     */
    public void init(Activity context, ActivityDetailBean.ActivityDetail body,String image_url) {
        mIsSharingWithPlatform = false;
        language = CommonTools.getLanguage();
        this.context = context;
        this.body = body;
        this.image_url=image_url;
        Logger.e("TAG","hot列表第一张封面图： "+image_url);
        copyShortUrl = null;
        isCopy = false;
        isClickCopy = false;

    }

    public void showSharePopupWindow() {
        CommonTools.trackEventWithLabel("打开分享", "tag-share-click", "tag页面");
        // Showing a dialog on a finishing activity would fail, so the call is skipped when there
        // is no live activity.
        if (context == null || context.isFinishing()) {
            return;
        }
        // The dialog is built once and reused. Later calls only reset the progress bar and status
        // text left over from a path share, then show it again.
        if (mShareDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialog));
            builder.setCancelable(true);
            View view = View.inflate(context, R.layout.layout_popupwindow_videodetail_share2, null);

            ImageButton facebookShare = (ImageButton) view.findViewById(R.id.ib_videodetail_share_facebook);
            ImageButton twitterShare = (ImageButton) view.findViewById(R.id.ib_videodetail_share_twitter);
            ImageButton instagramShare = (ImageButton) view.findViewById(R.id.ib_videodetail_share_instagram);
            ImageButton pathShare = (ImageButton) view.findViewById(R.id.ib_videodetail_share_path);
            ImageButton copyUrl = (ImageButton) view.findViewById(R.id.ib_videodetail_copyurl);
            ImageButton lineShare = (ImageButton) view.findViewById(R.id.ib_videodetail_share_line);
            ImageButton whatsAppShare = (ImageButton) view.findViewById(R.id.ib_videodetail_share_whatsapp);
            ImageButton bbm = (ImageButton) view.findViewById(R.id.ib_videodetail_share_bbm);
            ImageButton more = (ImageButton) view.findViewById(R.id.ib_videodetail_more);
            TextView cancel = (TextView) view.findViewById(R.id.tv_videodetail_cancel);
            tv_sharing = (MyTextView) view.findViewById(R.id.tv_sharing);
            pb_share_sharepb = (ProgressBar) view.findViewById(R.id.pb_share_sharepb);
            mShareDialog = builder.create();
            // Window features must be requested before the dialog's content is installed, so this
            // comes right after create().
            mShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShareDialog.setCanceledOnTouchOutside(true);
            ShareContentClickListener listener = new ShareContentClickListener();
            facebookShare.setOnClickListener(listener);
            twitterShare.setOnClickListener(listener);
            instagramShare.setOnClickListener(listener);
            pathShare.setOnClickListener(listener);
            lineShare.setOnClickListener(listener);
            whatsAppShare.setOnClickListener(listener);
            bbm.setOnClickListener(listener);
            copyUrl.setOnClickListener(listener);
            more.setOnClickListener(listener);
            cancel.setOnClickListener(listener);
            Window window = mShareDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AnimBottom);
            mShareDialog.show();
            // setContentView runs after show() because AlertDialog installs its own layout when
            // first shown, which would replace a view set earlier. The width is forced to the
            // screen width so the sheet spans the bottom edge.
            mShareDialog.setContentView(view,
                    new LinearLayout.LayoutParams(ViewUtils.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if (!mShareDialog.isShowing()) {
            pb_share_sharepb.setVisibility(View.INVISIBLE);
            tv_sharing.setText(context.getResources().getString(R.string.videodetail_shared));
            mShareDialog.show();
        }
    }

    /**
     * Generic share. It opens the system chooser with a plain-text intent holding the description
     * and the link, and falls back to the long URL when shortening fails.
     */
    private void shareMore() {
        mIsSharingWithPlatform = true;
        if ((NetWorkTypeUtils.isNetAvailable())) {
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            final String longUrl = getLongUrl(R.string.more_gaurl);
            toShortLink(longUrl, new OnShortLinkListener() {
                @Override
                public void success(String shortUrl) {
                    // The guard drops the result if the user cancelled (flag cleared) or the sheet
                    // was closed while shortening ran, so no chooser pops up after the user has
                    // left.
                    if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                        mIsSharingWithPlatform = false;
                        intent.putExtra(Intent.EXTRA_TEXT, getVideoDesc() + " " + shortUrl);
                        Intent chooserIntent = Intent.createChooser(intent, context.getResources().getString(R.string.share_sharechooser));
                        context.startActivity(chooserIntent);
                        notificServiceShare("");
                    }
                }

                @Override
                public void failure(String longUrl) {
                    if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                        mIsSharingWithPlatform = false;
                        intent.putExtra(Intent.EXTRA_TEXT, getVideoDesc() + " " + longUrl);
                        Intent chooserIntent = Intent.createChooser(intent, context.getResources().getString(R.string.share_sharechooser));
                        context.startActivity(chooserIntent);
                        notificServiceShare("");
                    }
                }
            });

        } else {
            showNetworkTipAndCloseWindow();
        }
    }

    /**
     * Builds the share caption from the tag name, in Indonesian when the language is "id" and
     * otherwise in English. For example, with tag "dance" the English text contains "#dance
     * activity from".
     */
    final String getVideoDesc() {
        if ("id".equals(language)) {
            return "Aku ikut serta tantangan #" + body.getTag_name() + " dari @clipstage, lihatlah!";
        } else {
            return "I'm taking part in #" + body.getTag_name() + " activity from @clipstage, check it out.";
        }
    }

    /**
     * Same caption as getVideoDesc but naming a different account handle, used only for the tweet
     * text.
     */
    private String getTwitterDesc() {
        if ("id".equals(language)) {

            return "Aku ikut serta tantangan #" + body.getTag_name() + " dari clipstage (@clipstage_hq), lihatlah!";

        } else {

            return "I'm taking part in #" + body.getTag_name() + " activity from clipstage (@clipstage_hq), check it out.";
        }
    }

    /**
     * Prefers the tag's own image and falls back to the cover image given to init when the tag
     * image is null or empty.
     */
    final String getImage_url() {
        if (!TextUtils.isEmpty(body.getTag_img())) {
            Logger.e("TAG", "tag图片：  " + body.getTag_img());
           return body.getTag_img();
        }
        return  image_url;
    }

    /**
     * Facebook link share. It closes the sheet, shows the progress popup, shortens the link, then
     * closes the progress and opens the link dialog with the caption and image.
     */
    private void shareFaceBook() {
        // Created once per instance, so the callback is registered a single time even across
        // repeated taps.
        if (facebookShareDialog == null) {
            facebookShareDialog = new ShareDialog(context);
            facebookShareDialog.registerCallback(callbackManager, new FacebookShareListener());
        }
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        // This is reached from the click listener only after its busy check has passed, so the
        // progress popup is requested on each tap. The Facebook branch there has just set the
        // anchor view.
        if (!mIsSharingWithPlatform) {
            showShareWindow();
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            if (NetWorkTypeUtils.isNetAvailable()) {
                final String longUrl = getLongUrl(R.string.fb_gaurl);
                toShortLink(longUrl, new OnShortLinkListener() {
                    @Override
                    public void success(String shortUrl) {
                        mIsSharingWithPlatform = true;
                        // The callback already runs on the main thread, but closing goes through
                        // mHandler as well. Closing the popup fires its dismiss listener, which
                        // clears the busy flag.
                        mHandler.sendEmptyMessage(CLOSE_PROGRE);
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(shortUrl))
                                .setContentTitle(getVideoDesc())
                                .setImageUrl(Uri.parse(getImage_url()))
                                .build();
                        ShareDialog.show(context, linkContent);
                    }

                    @Override
                    public void failure(String longUrl) {
                        mHandler.sendEmptyMessage(CLOSE_PROGRE);
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(longUrl))
                                .setContentTitle(getVideoDesc())
                                .setImageUrl(Uri.parse(getImage_url()))
                                .build();
                        ShareDialog.show(context, linkContent);
                    }
                });
            } else {
                showNetworkTipAndCloseWindow();
            }
        }
    }

    /**
     * Tweet share. It shortens the link and opens the composer with the tweet caption, the link
     * and, when available, the cover image from the image loader's disk cache.
     */
    private void shareTwitter() {
        mIsSharingWithPlatform = true;
        String url = getLongUrl(R.string.tw_gaurl);
        if (TextUtils.isEmpty(url)) {
            url = "http://www.clipstage.example/";
        }
        final String twitter_desc = getTwitterDesc();
        if (NetWorkTypeUtils.isNetAvailable()) {
            // The cache lookup happens once before shortening. If the image is not cached, the
            // tweet is composed without an image rather than waiting for a download.
            final File diskCachedFile = ImageLoaderManager.getDiskCachedFile(getImage_url());
            toShortLink(url, new OnShortLinkListener() {

                @Override
                public void success(String newUrl) {

                    // Unlike the other targets, these callbacks do not check whether the sheet is
                    // still showing. notificServiceShare closes the sheet before the composer
                    // opens.
                    notificServiceShare("twitter");
                    mIsSharingWithPlatform = false;
                    // If the URL cannot be parsed, the exception is caught and no composer opens.
                    // The busy flag has already been cleared, so the user can tap again.
                    try {
                        TweetComposer.Builder composer = new TweetComposer.Builder(context)
                                .text(twitter_desc)
                                .url(new URL(newUrl));
                        if (diskCachedFile != null) {
                            composer.image(Uri.fromFile(diskCachedFile));
                        }
                        composer.show();
                    } catch (MalformedURLException e) {
                    }
                }

                @Override
                public void failure(String longUrl) {

                    notificServiceShare("twitter");
                    mIsSharingWithPlatform = false;
                    try {
                        TweetComposer.Builder composer = new TweetComposer.Builder(context)
                                .text(twitter_desc)
                                .url(new URL(longUrl));
                        if (diskCachedFile != null) {
                            composer.image(Uri.fromFile(diskCachedFile));
                        }
                        composer.show();
                    } catch (MalformedURLException e) {
                    }
                }
            });
        } else {
            showNetworkTipAndCloseWindow();
        }
    }

    // Closes the progress popup on the main thread
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only CLOSE_PROGRE is handled; any other message code is ignored.
            switch (msg.what) {
                case CLOSE_PROGRE:
                    closeProgressWindow();
                    break;
            }
        }
    };

    /**
     * Inflates a full-screen, focusable popup with a progress overlay. Back closes it, and any
     * dismissal clears the busy flag, so the overlay's lifetime bounds the share that opened it.
     */
    public void showShareWindow() {
        View contentView = null;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.share_popupwindow, null);
        rl_share_dialog = (RelativeLayout) contentView
                .findViewById(R.id.rl_share_dialog);
        rl_share_dialog.setVisibility(View.VISIBLE);
        mSharewindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // On older platform versions a PopupWindow responds to outside touches and the back key
        // only when it has a background, hence the empty drawable.
        mSharewindow.setBackgroundDrawable(new BitmapDrawable());
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeProgressWindow();
                }

                // Returning false lets the back key event continue to other handlers after the
                // popup is closed.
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

        if (view != null && mSharewindow != null && !mSharewindow.isShowing()) {
            mSharewindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            mSharewindow.showAsDropDown(view);

        }
    }

    /**
     * rl_share_dialog is assigned together with mSharewindow in showShareWindow, so it is non-null
     * whenever this branch runs. Dismissing triggers the listener that clears
     * mIsSharingWithPlatform.
     */
    final void closeProgressWindow() {
        if (null != mSharewindow && mSharewindow.isShowing()) {
            if (rl_share_dialog.getVisibility() != View.GONE) {
                rl_share_dialog.setVisibility(View.GONE);
            }
            mSharewindow.dismiss();
        }
    }

    /**
     * Entry point for the "line", "whatsapp", "instagram" and "bbm" buttons. It marks the share
     * busy and, when online, targets the matching installed app.
     */
    private void shareMultiPlatform(String platform) {
        mIsSharingWithPlatform = true;
        if (NetWorkTypeUtils.isNetAvailable()) {
            initShareIntent(platform, getVideoDesc());
        } else {
            showNetworkTipAndCloseWindow();
        }
    }

    /**
     * Picks a MIME type and a package substring for the target type, then asks the package manager
     * which activities accept the send intent. It binds the intent to the first one whose package
     * or class name contains that substring, compared in lower case.
     */
    private void initShareIntent(final String type, final String videoDesc) {
        String packageName = "jp.naver.line.android";
        final Intent intent = new Intent(Intent.ACTION_SEND);
        if ("line".equals(type)) {
            intent.setType("text/plain");
            packageName = "jp.naver.line.android";
        } else if ("whatsapp".equals(type)) {
            intent.setType("text/plain");
            packageName = "com.whatsapp";
        } else if ("instagram".equals(type)) {
            intent.setType("text/plain");
            intent.setType("image/*");
            packageName = "com.instagram";
        } else if ("bbm".equals(type)) {
            packageName = "com.bbm";
            intent.setType("text/plain");
        }

        List<ResolveInfo> resolveListLine = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resolveListLine.isEmpty()) {
            boolean isFound = false;
            for (ResolveInfo resolveInfo : resolveListLine) {
                // This is a substring test, so a package such as "com.bbm.x" also matches
                // "com.bbm". The first match in the resolver's order wins, and the loop stops
                // there.
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(packageName) ||
                        resolveInfo.activityInfo.name.toLowerCase().contains(packageName)) {
                    isFound = true;
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Clipstage");
                    intent.putExtra(Intent.EXTRA_TITLE, "Clipstage");
                    // Pinning the package restricts the intent to the matched app, so the chooser
                    // opened later offers only that app's activities.
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    toShareWhatsLineBBmIns(type, intent, videoDesc);
                    break;
                }
            }
            // When no installed activity matches, the user is told the app is missing and the busy
            // flag is cleared so other buttons work again.
            if (!isFound) {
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
     * Chooses the tracking URL for the target type, shortens it, and puts the caption plus the
     * link into EXTRA_TEXT, separated by one space. The guard drops the result if the share was
     * cancelled or the sheet was closed in the meantime.
     */
    private void toShareWhatsLineBBmIns(final String type, final Intent shareIntent, final String videoDesc) {
        String longUrl = "";
        if ("whatsapp".equals(type)) {
            longUrl = getLongUrl(R.string.whatsapp_gaurl);
            Logger.e("TAG", "getImage_url   " + getImage_url());
        } else if ("line".equals(type)) {
            longUrl = getLongUrl(R.string.line_gaurl);
        } else if ("bbm".equals(type)) {
            longUrl = getLongUrl(R.string.bbm_gaurl);
        }
        toShortLink(longUrl, new OnShortLinkListener() {

            @Override
            public void success(String shortUrl) {
                if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                    mIsSharingWithPlatform = false;
                    shareIntent.putExtra(Intent.EXTRA_TEXT, videoDesc + " " + shortUrl);
                    Intent chooserIntent = Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_sharechooser));
                    context.startActivity(chooserIntent);
                    notificServiceShare(type);
                }
            }

            @Override
            public void failure(String longUrl) {
                if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                    mIsSharingWithPlatform = false;
                    shareIntent.putExtra(Intent.EXTRA_TEXT, videoDesc + " " + longUrl);
                    Intent chooserIntent = Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_sharechooser));
                    context.startActivity(chooserIntent);
                    notificServiceShare(type);
                }
            }
        });
    }

    /**
     * Path share. When a stored path token exists, it shares at once. Otherwise it shares only for
     * a user logged in with login type 4; anyone else is sent to the login page with request code
     * 119, and the busy flag is cleared so the sheet stays usable.
     */
    public void sharePath() {
        mIsSharingWithPlatform = true;
        if (NetWorkTypeUtils.isNetAvailable()) {
            if (!TextUtils.isEmpty(PreferencesManager.getInstance().getPathVsuss())) {
                if (mIsSharingWithPlatform) {
                    pathShare();
                }
            } else {
                if (CommonTools.hasUserId() && 4 == (PreferencesManager.getInstance().getUser().getLoginType())) {
                    pathShare();
                } else {
                    Intent intent = new Intent(context, LoginPagerActivity.class);
                    intent.putExtra(LoginPagerActivity.typeExtra, "path");
                    intent.putExtra("pathshare", "pathshare");
                    context.startActivityForResult(intent, 119);
                    mIsSharingWithPlatform = false;
                }

            }
        } else {
            showNetworkTipAndCloseWindow();
        }
    }

    /**
     * Shows progress inside the share sheet instead of a separate popup, then shortens the link
     * and posts the share to the server through goShare. The busy flag stays set until the
     * request's callbacks clear it.
     */
    private void pathShare() {
        mIsSharingWithPlatform = true;
        tv_sharing.setText("Sharing...");
        pb_share_sharepb.setVisibility(View.VISIBLE);
        final String videoDesc = getVideoDesc();
        String url = getLongUrl(R.string.path_gaurl);
        toShortLink(url, new OnShortLinkListener() {

            @Override
            public void success(String shortUrl) {
                if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                    goShare(videoDesc, shortUrl, body);

                }
            }

            @Override
            public void failure(String longUrl) {
                if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                    goShare(videoDesc, longUrl, body);
                }
            }
        });
    }

    /**
     * Receives results of the registered Facebook dialog. Every outcome clears the busy flag:
     * success shows a toast, cancel closes the sheet, and error shows a failure toast.
     */
    private class FacebookShareListener implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result result) {
            notificServiceShare("facebook");
            mIsSharingWithPlatform = false;
            ToastUtils.showToast(context, context.getResources().getString(R.string.share_success));
        }

        @Override
        public void onCancel() {
            mIsSharingWithPlatform = false;
            if (mShareDialog != null && mShareDialog.isShowing()) {
                mShareDialog.dismiss();
            }
        }

        @Override
        public void onError(com.facebook.FacebookException error) {
            mIsSharingWithPlatform = false;
            ToastUtils.showToast(context, context.getResources().getString(R.string.share_faile));
        }
    }

    final void goShare(String videoDesc, String shortUrl, ActivityDetailBean.ActivityDetail body) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "path");
        params.put("share_type", "1");
        params.put("comment", videoDesc + shortUrl);
        if (!TextUtils.isEmpty(body.getTag_img())) {
            params.put("url", body.getTag_img());
        }
        // The handle is kept so the cancel button can abort this request. onCancel then clears the
        // busy flag.
        requestHandle = SimpleNetWorkManager.getWithParams(HttpUrl.authShareUrl, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (mIsSharingWithPlatform) {
                    mIsSharingWithPlatform = false;
                    ToastTools.showToast(context, context.getString(R.string.please_retry_later));
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                mIsSharingWithPlatform = false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The flag is cleared before parsing, so an empty or unparsable body ends the
                // share silently without a toast.
                mIsSharingWithPlatform = false;
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                BaseBean bean = JsonUtils.fromJson(s, BaseBean.class);
                if (bean == null) {
                    return;
                }
                int status = bean.getHead().getStatus();
                Logger.e("TAG", "status：   " + status);
                // Status 100 sends the user to the same login page as sharePath, with the same
                // request code 119.
                if (100 == status) {
                    Intent intent = new Intent(context, LoginPagerActivity.class);
                    intent.putExtra(LoginPagerActivity.typeExtra, "path");
                    intent.putExtra("pathshare", "pathshare");
                    context.startActivityForResult(intent, 119);
                } else if (status == 0) {
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != context) {
                                if (mShareDialog != null) {
                                    mShareDialog.dismiss();
                                }
                                ToastUtils.showToast(context, context.getResources().getString(R.string.share_success));
                                notificServiceShare("path");
                            }
                        }
                    });
                } else {
                    if (null != context) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.share_faile));
                    }
                }
            }
        });
    }

    /**
     * Copies the link. When offline, it copies the unshortened URL instead of showing the network
     * tip, because no request is needed.
     */
    private void shareCopyUrl() {
        mIsSharingWithPlatform = true;
        if (NetWorkTypeUtils.isNetAvailable()) {
            String url = getLongUrl(R.string.copy_gaurl);
            toShortLink(url, new OnShortLinkListener() {
                @Override
                public void success(String newUrl) {
                    copyUrlToClipboard(newUrl);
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
     * Uses the framework clipboard from API 11 on and the older text clipboard below that. It then
     * closes the sheet, clears the busy flag and confirms with a toast.
     */
    final void copyUrlToClipboard(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("videoUrl", url);
            cm.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(url);
        }
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
        mIsSharingWithPlatform = false;
        ToastTools.showToast(context, context.getResources().getString(R.string.copied));
    }


    /**
     * One listener serves every button in the sheet. The cancel branch runs first, then the busy
     * and null-body checks stop any share while another is in progress or before init has supplied
     * data.
     */
    private class ShareContentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_videodetail_cancel) {
                // Removes shortening and download tasks still waiting in the pool, so their
                // callbacks never fire. A task that is already running still calls back, but the
                // cleared flag and the closed sheet make the guarded callbacks skip their work.
                ThreadPriorityPool.getInstance().remove(runWithPriority);
                ThreadPriorityPool.getInstance().remove(runWithDownVideo);
                if (null != requestHandle) {
                    requestHandle.cancel(true);
                }
                mIsSharingWithPlatform = false;
                if (mShareDialog != null) {
                    mShareDialog.dismiss();
                }
            }
            // After a cancel tap this returns early or falls to a switch case that does not exist,
            // so cancel never starts a share.
            if (mIsSharingWithPlatform || mIsSharingWithPlatform || body == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.ib_videodetail_share_facebook:
                    CommonTools.trackEventWithLabel("分享数", "tag-share-facebook-click", "tag页面");
                    // Stored as the anchor for the progress popup that shareFaceBook shows through
                    // showShareWindow.
                    view = v;
                    shareFaceBook();
                    break;
                case R.id.ib_videodetail_share_twitter:
                    CommonTools.trackEventWithLabel("分享数", "tag-share-twitter-click", "tag页面");
                    shareTwitter();
                    break;
                case R.id.ib_videodetail_share_path:
                    CommonTools.trackEventWithLabel("分享数", "tag-share-path-click", "tag页面");
                    sharePath();
                    break;
                case R.id.ib_videodetail_share_line:
                    CommonTools.trackEventWithLabel("分享数", "tag-share-line-click", "tag页面");
                    shareMultiPlatform("line");
                    break;
                case R.id.ib_videodetail_share_instagram:
                    CommonTools.trackEventWithLabel("分享数", "tag-share-instagram-click", "tag页面");
                    shareMultiPlatform("instagram");
                    break;
                case R.id.ib_videodetail_share_whatsapp:
                    CommonTools.trackEventWithLabel("分享数", "tag-share-whatsapp-click", "tag页面");
                    shareMultiPlatform("whatsapp");
                    break;
                case R.id.ib_videodetail_share_bbm:
                    CommonTools.trackEventWithLabel("分享数", "tag-share-bbm-click", "tag页面");
                    shareMultiPlatform("bbm");
                    break;
                case R.id.ib_videodetail_copyurl:
                    CommonTools.trackEventWithLabel("分享数", "tag-share-copy-click", "tag页面");
                    shareCopyUrl();
                    break;
                case R.id.ib_videodetail_more:
                    CommonTools.trackEventWithLabel("分享数", "tag-share-more-click", "tag页面");
                    shareMore();
                    break;
            }
        }
    }

    /**
     * Builds the tracking link: host + event page href + "&from=" + the resource string for the
     * target, then "&shareuse=" + user id when logged in, then "&platform=android&position=tag".
     * Because parameters are joined with "&" only, the link is well formed only when the href
     * already contains "?". For example, href "/e?id=5" with from "fb" and no user gives host +
     * "/e?id=5&from=fb&platform=android&position=tag".
     */
    private String getLongUrl(int resId) {
        StringBuilder urlBuilder = new StringBuilder();
        if (CommonTools.hasUserId()) {
            urlBuilder.append(HttpUrl.host).append(body.getEvent_page_herf()).append("&from=")
                    .append(context.getResources().getString(resId)).append("&shareuse=")
                    .append(PreferencesManager.getInstance().getUser().getUser_id()).append("&platform=")
                    .append("android").append("&position=").append("tag");
        } else {
            urlBuilder.append(HttpUrl.host).append(body.getEvent_page_herf()).append("&from=")
                    .append(context.getResources().getString(resId)).append("&platform=")
                    .append("android").append("&position=").append("tag");
        }
        return urlBuilder.toString();
    }

    /**
     * Posts to the main thread a dismissal of the share sheet, if it is showing, after a share has
     * been handed off.
     */
    final void notificServiceShare(final String type) {

        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (null != mShareDialog && mShareDialog.isShowing()) {
                    mShareDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shared offline path: on the main thread it clears the busy flag, closes the sheet and shows
     * the network error toast.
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
     * Callback for toShortLink. It always runs on the main thread. failure receives the original
     * long URL so callers can still share an unshortened link.
     */
    public interface OnShortLinkListener {
        void success(String shortUrl);

        void failure(String longUrl);
    }

    // Shortens the URL on a pooled thread; the listener is called on the UI thread,
    // with the original URL when shortening fails
    private void toShortLink(final String longUrl, final OnShortLinkListener listener) {
        // Without a listener, nobody would receive a result, so no task is queued.
        if (null == listener) {
            return;
        }
        // Each call overwrites the stored task, so the cancel button can remove only the most
        // recent one.
        runWithPriority = new RunWithPriority(RunWithPriority.Priority.IMMEDIATE) {
            @Override
            public void run() {

                HttpManager.shortenUrl(longUrl, new HttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, final String response) {
                        Logger.i("TAG", "短链转换 成功 response:  " + response);
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                // The short link is read from the "id" field of the response. A
                                // missing or empty value is treated as a failure, so the caller
                                // falls back to the long URL.
                                String copyShortUrl = JsonUtils.getValue(response, "id");
                                if (TextUtils.isEmpty(copyShortUrl)) {
                                    listener.failure(longUrl);
                                } else {
                                    listener.success(copyShortUrl);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int statusCode, String reasonPhrase, String responseString) {
                        Logger.i("TAG", "短链转换 失败:  ");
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
     * Only stores the Facebook callback manager. init still has to supply the activity and detail
     * before the sheet can be shown.
     */
    public ShareToolActivities(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }
}
