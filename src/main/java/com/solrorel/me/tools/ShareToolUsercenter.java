/*
 * Runs the share sheet for a user profile page: a bottom dialog of platform buttons whose clicks
 * all go through one listener to per-platform share methods. Most paths build a tracked profile
 * link with getLongUrl and shorten it off the main thread with toShortLink. If shortening fails
 * they use the long link instead, then hand it to the Facebook share dialog, the Twitter tweet
 * composer, a system SEND chooser, an auth-share HTTP request or the clipboard. The
 * mIsSharingWithPlatform flag is shared state: it is set while a share is in flight, makes the
 * click listener ignore platform buttons, and is cleared on completion, cancel, error or lost
 * network. init must run before showSharePopupWindow, because the link, description and icon
 * builders read the context, body, u_id and type it stores.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.download.HttpDownloaderVideo;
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

public class ShareToolUsercenter {
    /**
     * Handler that lets callbacks close the progress popup by posting CLOSE_PROGRE; every other
     * message code is ignored. Created with the no-argument constructor, so it is bound to the
     * looper of the thread that constructs this object.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case CLOSE_PROGRE: {
                    closeProgressWindow();
                    break;
                }
            }
        }
    };

    /**
     * 自己
     */
    public static final int ME = 0;
    /**
     * 他人
     */
    public static final int OTHER = 1;

    /**
     * The only message code handleMessage acts on; shareFaceBook posts it once the link is ready,
     * so the progress popup closes before the Facebook dialog opens.
     */
    private static final int CLOSE_PROGRE = 1;
    private static final int SHORT_SUCCESS = 2;
    private static final int SHORT_FAILURE = 3;

    /**
     * Profile being shared. Its user name, icon and profile page path feed the description,
     * preview image and link, so it must be set by init before any share runs; the click listener
     * only dispatches platform buttons when it is non-null.
     */
    UserProfileBean.UserDetail body;
    Activity context;
    /**
     * Either ME or OTHER and chooses the description text; any other value makes getVideoDesc
     * return an empty string.
     */
    private int type;
    /**
     * Built once on the first showSharePopupWindow call and reused afterwards; async callbacks
     * check isShowing on it to decide whether a result is still wanted.
     */
    AlertDialog mShareDialog;
    /**
     * Holds only the most recent shortening task, because each toShortLink call overwrites it; the
     * cancel button removes that task from the pool.
     */
    RunWithPriority runWithPriority;
    private String language;

    private boolean isCopy;
    private boolean isClickCopy;
    private String copyShortUrl;
    /**
     * Anchor for the progress popup; it is assigned only when the Facebook button is clicked, and
     * showShareWindow shows nothing while it is null.
     */
    private View view;
    ShareDialog facebookShareDialog;
    RelativeLayout rl_share_dialog;
    /**
     * Full-screen progress popup; showShareWindow replaces it with a new instance on every call.
     */
    private PopupWindow mSharewindow;

    /**
     * Handle of the auth-share request started by goShare, so the cancel button can abort it.
     */
    private RequestHandle requestHandle;
    private HttpDownloaderVideo downloader;
    private RunWithPriority runWithDownVideo;
    private String u_id;

    /**
     * Supplied by the host; under the Facebook SDK, results of the Facebook share dialog reach
     * FacebookShareListener only through this manager, so the host activity must forward its
     * onActivityResult calls to it.
     */
    private CallbackManager callbackManager;
    private MyTextView tv_sharing;
    private ProgressBar pb_share_sharepb,videodetail_down_prog;
    /**
     * True while a share is in flight: clicks on platform buttons are ignored while it is set, and
     * shortening callbacks go on only if it is still set and the sheet is still showing.
     */
    boolean mIsSharingWithPlatform = false;

    /**
     * Stores only the callback manager; nothing can be shared until init supplies a context and a
     * profile.
     */
    public ShareToolUsercenter(CallbackManager callbackManager){
        this.callbackManager=callbackManager;
    }

    /**
     * Resets the per-share state so one instance can be reused for another profile. The language
     * is read once here, which fixes the description language until the next init. mShareDialog is
     * not reset, so the dialog built on the first call to showSharePopupWindow is the one shown
     * again after later init calls.
     */
    public void init(Activity context, UserProfileBean.UserDetail body, String u_id, int type) {
        mIsSharingWithPlatform=false;
        language = CommonTools.getLanguage();
        this.context = context;
        this.body = body;
        this.u_id = u_id;
        this.type = type;
        copyShortUrl=null;
        isCopy=false;
        isClickCopy=false;
    }

    /**
     * On first use, builds the bottom share dialog and wires every button to one shared listener;
     * on later calls it reshows the cached dialog. It returns early when the activity is null or
     * finishing, so no window is attached to a dead activity.
     */
    public void showSharePopupWindow(){
        CommonTools.trackEventWithLabel("打开分享", "user-share-click", "用户中心页");
        if(null == context || context.isFinishing()) {
            return ;
        }

        if(null == mShareDialog) {
            // The themed wrapper applies the CustomDialog style to the dialog without changing the
            // activity's own theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialog));
            builder.setCancelable(true);
            View view = View.inflate(context, R.layout.layout_popupwindow_videodetail_share2, null);
            ImageButton ib_facebook = (ImageButton) view.findViewById(R.id.ib_videodetail_share_facebook);
            ImageButton ib_twitter = (ImageButton) view.findViewById(R.id.ib_videodetail_share_twitter);
            ImageButton ib_instagram = (ImageButton) view.findViewById(R.id.ib_videodetail_share_instagram);
            ImageButton ib_path = (ImageButton) view.findViewById(R.id.ib_videodetail_share_path);
            ImageButton ib_copyurl = (ImageButton) view.findViewById(R.id.ib_videodetail_copyurl);
            ImageButton ib_line = (ImageButton) view.findViewById(R.id.ib_videodetail_share_line);
            ImageButton ib_whatsapp = (ImageButton) view.findViewById(R.id.ib_videodetail_share_whatsapp);
            ImageButton ib_bmp = (ImageButton) view.findViewById(R.id.ib_videodetail_share_bbm);
            ImageButton ib_more = (ImageButton) view.findViewById(R.id.ib_videodetail_more);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_videodetail_cancel);
            // The label and progress bar live inside the cached dialog; pathShare changes them to
            // show progress, and the reshow branch below restores them.
            tv_sharing = (MyTextView) view.findViewById(R.id.tv_sharing);
            pb_share_sharepb = (ProgressBar) view.findViewById(R.id.pb_share_sharepb);

            mShareDialog = builder.create();
            // Android requires title and window features to be requested before content is
            // installed, so this comes before show.
            mShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShareDialog.setCanceledOnTouchOutside(true);
            // One listener serves every button and tells them apart by view id inside onClick.
            ShareContentClickListener listener = new ShareContentClickListener();
            ib_facebook.setOnClickListener(listener);
            ib_twitter.setOnClickListener(listener);
            ib_instagram.setOnClickListener(listener);
            ib_path.setOnClickListener(listener);
            ib_line.setOnClickListener(listener);
            ib_whatsapp.setOnClickListener(listener);
            ib_bmp.setOnClickListener(listener);
            ib_copyurl.setOnClickListener(listener);
            ib_more.setOnClickListener(listener);
            tv_cancel.setOnClickListener(listener);
            Window dialogWindow = mShareDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.AnimBottom);
            mShareDialog.show();
            // Content is set after show so that it replaces the alert layout installed while
            // showing, sized to the full screen width with wrapped height.
            mShareDialog.setContentView(view, new LinearLayout.LayoutParams(ViewUtils.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
        }else{
            if (!mShareDialog.isShowing()) {
                // Restores the idle label and hides the progress bar that pathShare may have left
                // visible on the cached dialog.
                pb_share_sharepb.setVisibility(View.INVISIBLE);
                tv_sharing.setText(context.getResources().getString(R.string.videodetail_shared));
                mShareDialog.show();
            }
        }
    }
    final String getVideoDesc() {
        String desc = "";
        switch (type) {
            case ME:
                desc = "id".equals(language)? "Ini adalah halaman beranda Zentro punyaku, lihatlah!" : "This is my zentro personal homepage，check it out.";
                break;
            case OTHER:
                desc = "id".equals(language)? "Dibagikan dari halaman beranda Zentro milik @" +body.getUser_name() + ", lihatlah!" : "Share the zentro homepage from @"+ body.getUser_name() +", check it out.";
                break;
            default:
                break;
        }
        return desc;
    }
    /**
     * Uses the processed icon URL and falls back to the original icon when it is null or empty;
     * the fallback is returned even if it is empty as well.
     */
    final String getIcon_url(){
       return !TextUtils.isEmpty(body.getUser_icon()) ?body.getUser_icon() : body.getUser_icon_origin();
    }

    /**
     * Creates the Facebook share dialog once and registers its callback once. It hides the sheet,
     * shows the progress popup unless a share is already in flight, then shortens the
     * Facebook-tagged link. When ShareDialog.canShow is false, no link is built and no dialog
     * opens.
     */
    private void shareFaceBook() {
        if(null == facebookShareDialog){
            facebookShareDialog = new ShareDialog(context);
            facebookShareDialog.registerCallback(callbackManager, new FacebookShareListener());
        }

        if(null != mShareDialog && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        if(!mIsSharingWithPlatform){
            showShareWindow();
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Offline, the network tip is shown and the sheet is closed instead of trying to
            // shorten the link.
            if(NetWorkTypeUtils.isNetAvailable()) {
                toShortLink(getLongUrl(R.string.fb_gaurl), new OnShortLinkListener() {
                    @Override
                    public void success(String url) {
                        // The flag is set before CLOSE_PROGRE is posted; when the handler later
                        // dismisses the popup, its dismiss listener clears the flag again.
                        mIsSharingWithPlatform = true;
                        //关闭window
                        mHandler.sendEmptyMessage(CLOSE_PROGRE);
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(url))
                                .setContentTitle(getVideoDesc())
                                .setImageUrl(Uri.parse(getIcon_url()))
                                .build();
                        facebookShareDialog.show(context, shareLinkContent);
                    }

                    @Override
                    public void failure(String url) {
                        //关闭window
                        mHandler.sendEmptyMessage(CLOSE_PROGRE);
                        // On failure toShortLink passes back the long URL, so the same content is
                        // shared with the unshortened link.
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(url))
                                .setContentTitle(getVideoDesc())
                                .setImageUrl(Uri.parse(getIcon_url()))
                                .build();
                        facebookShareDialog.show(context, shareLinkContent);
                    }
                });
            }else{
                showNetworkTipAndCloseWindow();
            }
        }

    }
    /**
     * Handles the three Facebook dialog outcomes, and every one clears the in-flight flag. Success
     * also dismisses the sheet through notificServiceShare and shows a toast, cancel dismisses the
     * sheet, and error only shows a failure toast.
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
            if(null != mShareDialog && mShareDialog.isShowing()) {
                mShareDialog.dismiss();
            }
        }

        @Override
        public void onError(FacebookException error) {
        	mIsSharingWithPlatform = false;
            ToastUtils.showToast(context, context.getResources().getString(R.string.share_faile));
        }
    }

    /**
     * Shares through the tweet composer without showing the progress popup. The cached icon file
     * is looked up before the network call, so the composer can attach it as an image; a null file
     * means no image is attached.
     */
    private void shareTwitter() {
        mIsSharingWithPlatform =true;
        String longUrl = getLongUrl(R.string.tw_gaurl);
        if(TextUtils.isEmpty(longUrl)) {
            longUrl = "http://www.zentro.example/";
        }
        final String videoDesc = getVideoDesc();
        // Offline, this path shows the tip and closes the sheet; no tweet is composed.
        if(NetWorkTypeUtils.isNetAvailable()){
            final File diskCachedFile = ImageLoaderManager.getDiskCachedFile(getIcon_url());
           toShortLink(longUrl, new OnShortLinkListener() {
               @Override
               public void success(String url) {
                   // The sheet is dismissed and the flag cleared before the composer opens, so the
                   // buttons can be used again at once.
                   notificServiceShare("twitter");
                   mIsSharingWithPlatform =false;
                   // If the short URL cannot be parsed, the exception is swallowed and no composer
                   // opens; the sheet has already been dismissed.
                   try {
                       TweetComposer.Builder tweetBuilder = new TweetComposer.Builder(context).text(videoDesc).url(new URL(url));
                       if(diskCachedFile != null) {
                           tweetBuilder.image(Uri.fromFile(diskCachedFile));
                       }
                       tweetBuilder.show();
                   } catch (MalformedURLException e) {}
               }
               @Override
               public void failure(String url) {
                   // The fallback branch uses the long URL passed back by toShortLink and repeats
                   // the success steps.
                   notificServiceShare("twitter");
                   mIsSharingWithPlatform =false;
                   try {
                       TweetComposer.Builder tweetBuilder = new TweetComposer.Builder(context).text(videoDesc).url(new URL(url));
                       if (diskCachedFile != null) {
                           tweetBuilder.image(Uri.fromFile(diskCachedFile));
                       }
                       tweetBuilder.show();
                   } catch (MalformedURLException e) {}
               }
           });
        }else{
          showNetworkTipAndCloseWindow();
        }
    }
    /**
     * Builds a new focusable full-screen progress popup on each call. Back closes it through
     * closeProgressWindow, and any dismissal clears the in-flight flag.
     */
    public void showShareWindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_popupwindow, null);
        rl_share_dialog = (RelativeLayout) contentView.findViewById(R.id.rl_share_dialog);
        rl_share_dialog.setVisibility(View.VISIBLE);
        mSharewindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        // A background drawable lets the popup react to outside touches and the back key on older
        // platform versions.
        mSharewindow.setBackgroundDrawable(new BitmapDrawable());
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeProgressWindow();
                }
                // Returning false passes the back key on to default handling after the popup
                // closes.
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
        // The popup is shown only when an anchor view exists, which is only after a Facebook
        // click.
        if (view != null && mSharewindow != null && !mSharewindow.isShowing()) {
            mSharewindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            mSharewindow.showAsDropDown(view);
        }
    }
    /**
     * 关闭窗口
     */
    final void closeProgressWindow(){
        if(null != mSharewindow && mSharewindow.isShowing()){
            if (rl_share_dialog.getVisibility() != View.GONE) {
                rl_share_dialog.setVisibility(View.GONE);
            }
            mSharewindow.dismiss();
        }
    }

    /**
     * Entry for the line, whatsapp, instagram and bbm keys: it marks a share as in flight, then
     * either builds the targeted intent or, when offline, shows the network tip and closes the
     * sheet.
     */
    private void shareMultiPlatform(String packageName){
      mIsSharingWithPlatform =true;
        if(NetWorkTypeUtils.isNetAvailable()){
            initShareIntent(packageName, getVideoDesc());
        }else {
            showNetworkTipAndCloseWindow();
        }
    }

    /**
     * Maps the key to a MIME type and a package-name substring, asks the package manager which
     * activities handle SEND of that type, and uses the first one whose package or activity name,
     * lowercased, contains the substring. An unknown key keeps the default substring and sets no
     * MIME type.
     */
    private void initShareIntent(String packageName,String videoDesc) {
        boolean found = false;
        String packageCheck = "jp.naver.line.android";
        Intent share = new Intent("android.intent.action.SEND");
        if("line".equals(packageName)){
            share.setType("text/plain");
            packageCheck = "jp.naver.line.android";
        }else if("whatsapp".equals(packageName)){
            share.setType("text/plain");
            packageCheck = "com.whatsapp";
        }else if("instagram".equals(packageName)){
            share.setType("text/plain");
            share.setType("image/*");
            packageCheck = "com.instagram";
        }else if("bbm".equals(packageName)){
            packageCheck = "com.bbm";
            share.setType("text/plain");
        }

        List<ResolveInfo> resInfo=context.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo info : resInfo) {
                // Containment rather than equality, so any installed package whose id includes the
                // substring counts as a match.
                if (info.activityInfo.packageName.toLowerCase().contains(packageCheck) || info.activityInfo.name.toLowerCase().contains(packageCheck) ) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Zentro");
                    share.putExtra(Intent.EXTRA_TITLE, "Zentro");
                    // Pinning the package makes the chooser later offer only that app.
                    share.setPackage(info.activityInfo.packageName);
                    toShareWhatsLineBBmIns(packageName, share, videoDesc);
                    found = true;
                    break;
                }
            }
            // When handlers exist but none matches, the "not installed" toast is posted and the
            // flag is cleared so other buttons work again.
            if (!found) {
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.share_notInpackage));
                        mIsSharingWithPlatform =false;
                    }
                });
            }
        }
    }
    /**
     * Picks the tracking resource for the key and shortens that link, then starts a chooser with
     * the description and URL as text. For any other key, including instagram, longUrl stays empty
     * and the empty string is what gets shortened.
     */
    private void toShareWhatsLineBBmIns(String packageName, final Intent share,final String videoDesc) {
        String longUrl = "";
        if("whatsapp".equals(packageName)){
            longUrl = getLongUrl(R.string.whatsapp_gaurl);
            Logger.e("TAG","getIcon_url：   "+getIcon_url());
        }else if("line".equals(packageName)){
            longUrl = getLongUrl(R.string.line_gaurl);
        }else if("bbm".equals(packageName)){
            longUrl = getLongUrl(R.string.bbm_gaurl);
        }
        // A final copy of the key, so the anonymous listener below can capture it.
        final String type =packageName;

        toShortLink(longUrl,new OnShortLinkListener() {
            @Override
            public void success(String url) {
                if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                    mIsSharingWithPlatform = false;
                    share.putExtra(android.content.Intent.EXTRA_TEXT, videoDesc + " " + url);
                    context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_sharechooser)));
                    notificServiceShare(type);
                }
            }

            @Override
            public void failure(String url) {

                // Same as success, using the long URL passed back on failure.
                if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                    mIsSharingWithPlatform = false;
                    share.putExtra(android.content.Intent.EXTRA_TEXT, videoDesc + " " + url);
                    context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_sharechooser)));
                    notificServiceShare(type);
                }
            }
        });
    }
    /**
     * Shares to Path directly when a Path token is stored or when the logged-in account's login
     * type is 4. Otherwise it opens the login screen for a Path login, with request code 119 and
     * the pathshare extra so the host can resume the share, and clears the flag.
     */
    public void sharePath(){
        mIsSharingWithPlatform =true;
    	if(NetWorkTypeUtils.isNetAvailable()){
    		// With a stored token the method returns here, so the login-type check below is
    		// skipped.
    		if(!TextUtils.isEmpty(PreferencesManager.getInstance().getPathVsuss())) {//登录了path在分享
    			if (mIsSharingWithPlatform)
    				pathShare();
    			return ;
    		}
            if(CommonTools.hasUserId()) {
                int loginType = PreferencesManager.getInstance().getUser().getLoginType();
                //是Path账号登录
                if (4 == loginType) {
                    pathShare();
                }else {
                    Intent intent = new Intent(context, LoginPagerActivity.class);
                    intent.putExtra(LoginPagerActivity.typeExtra, "path");
                    intent.putExtra("pathshare", "pathshare");
                    // Request code 119 is what the host activity's onActivityResult sees when the
                    // login screen returns.
                    context.startActivityForResult(intent, 119);
                    mIsSharingWithPlatform =false;
                }
            }else {
                Intent intent = new Intent(context, LoginPagerActivity.class);
                intent.putExtra(LoginPagerActivity.typeExtra, "path");
                intent.putExtra("pathshare", "pathshare");
                context.startActivityForResult(intent, 119);
                mIsSharingWithPlatform =false;
            }
            
        }else{
            // Offline, the tip is shown and the sheet closed; no login screen is opened.
            showNetworkTipAndCloseWindow();
        }
    }

    /**
     * Shows "Sharing..." and the progress bar on the sheet itself and shortens the Path-tagged
     * link. The server-side share in goShare runs only if the share is still in flight and the
     * sheet is still visible.
     */
    private void pathShare() {
        mIsSharingWithPlatform =true;
        tv_sharing.setText("Sharing...");
        pb_share_sharepb.setVisibility(View.VISIBLE);
        final String videoDesc = getVideoDesc();
        toShortLink(getLongUrl(R.string.path_gaurl), new OnShortLinkListener() {
            @Override
            public void success(String url) {
                if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                   goShare(videoDesc, url, body);
                }
            }
            @Override
            public void failure(String url) {
                if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                    goShare(videoDesc, url, body);
                }
            }
        });
    }
    /**
     * Sends the share to the server's auth-share endpoint as a GET with fixed type and share_type.
     * The comment is the description and URL joined with no separator, and the url parameter
     * carries the profile icon, not the share link.
     */
    final void goShare(String videoDesc,String url,UserProfileBean.UserDetail body) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "path");
        params.put("share_type", "1");
        params.put("comment", videoDesc + url);
        Logger.e("TAG","url----:   " + getIcon_url());
        params.put("url", getIcon_url());

        // The handle is kept so the cancel button can abort the request.
        requestHandle=SimpleNetWorkManager.getWithParams(HttpUrl.authShareUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The flag is cleared, and the retry toast shows while the sheet is still up.
                mIsSharingWithPlatform = false;
                if(mShareDialog.isShowing()) {
                    ToastTools.showToast(context, context.getString(R.string.please_retry_later));
                }
            }

            // A cancelled request only clears the flag; the sheet stays as it is.
            @Override
            public void onCancel() {
                super.onCancel();
                mIsSharingWithPlatform = false;
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // The flag is cleared on every response, including empty or unparsable ones, which
                // show no message.
                mIsSharingWithPlatform = false;
                if(!TextUtils.isEmpty(responseBody)) {
                    BaseBean baseBean = JsonUtils.fromJson(responseBody, BaseBean.class);
                    if(null != baseBean) {
                        int status = baseBean.getHead().getStatus();
                        Logger.e("TAG","status：   "+status);
                        // Status 100 sends the user back to the Path login screen with the same
                        // request code and extras as sharePath, status 0 counts as success, and
                        // any other status shows the failure toast.
                        if(100 == status){
                            Intent intent = new Intent(context, LoginPagerActivity.class);
                            intent.putExtra(LoginPagerActivity.typeExtra, "path");
                            intent.putExtra("pathshare", "pathshare");
                            context.startActivityForResult(intent, 119);
                        }else if(status == 0){
                            //关闭弹窗
                            MainThreadUtil.post(new Runnable() {
                                // Posted to the main thread so the dialog and toast are touched on
                                // the UI thread; the context check guards against a context that
                                // is already null.
                                @Override
                                public void run() {
                                    if(null != context) {
                                        if(null != mShareDialog)
                                            mShareDialog.dismiss();
                                        ToastUtils.showToast(context,context.getResources().getString(R.string.share_success));
                                        notificServiceShare("path");
                                    }
                                }
                            });
                        }else {
                            if(null != context) {
                                ToastUtils.showToast(context, context.getResources().getString(R.string.share_faile));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the copy-tagged link to the clipboard, shortened when online. Offline it copies the
     * long link directly, so this is the only share action that still works without a network.
     */
    private void shareCopyUrl(){
       mIsSharingWithPlatform =true;
       if(NetWorkTypeUtils.isNetAvailable()){
           toShortLink(getLongUrl(R.string.copy_gaurl), new OnShortLinkListener() {
               @Override
               public void success(String url) {
                   copyUrlToClipboard(url);
               }
               @Override
               public void failure(String url) {
                   copyUrlToClipboard(url);
               }
           });
       }else{
           String videoUrl = getLongUrl(R.string.copy_gaurl);
           copyUrlToClipboard(videoUrl);
       }
    }
    /**
     * Uses the ClipData clipboard on API 11 and above and the older text clipboard below that. It
     * then dismisses the sheet, clears the flag and shows the copied toast. The clip label is
     * "videoUrl".
     */
    final void copyUrlToClipboard(String videoUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("videoUrl", videoUrl);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(videoUrl);
        }
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
        mIsSharingWithPlatform=false;
        ToastTools.showToast(context, context.getResources().getString(R.string.copied));
    }

    /**
     * One handler for every sheet button. Cancel aborts all pending work: it removes queued
     * shortening and download tasks, cancels the HTTP request and downloader, clears the flag and
     * dismisses the sheet. Platform buttons are dispatched only when no share is in flight and a
     * profile is set.
     */
    private class ShareContentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_videodetail_cancel){
                ThreadPriorityPool.getInstance().remove(runWithPriority);
                ThreadPriorityPool.getInstance().remove(runWithDownVideo);
                if(requestHandle!=null){
                    requestHandle.cancel(true);
                }
                mIsSharingWithPlatform=false;
                if(downloader!=null){
                    downloader.cancel();
                }
                if (mShareDialog != null) {
                    mShareDialog.dismiss();
                }
            }
            // After a cancel the flag is already cleared, so the switch is still reached, but no
            // case matches the cancel id.
            if(!mIsSharingWithPlatform && !mIsSharingWithPlatform && body!=null)
                switch (v.getId()) {
                    case R.id.ib_videodetail_share_facebook:
                        CommonTools.trackEventWithLabel("分享数", "user-share-facebook-click", "用户中心页");
                    	// Stores the clicked button as the anchor that showShareWindow needs; only
                    	// the Facebook path uses the progress popup.
                    	view = v;
                         shareFaceBook();
                        break;
                    case R.id.ib_videodetail_share_instagram:
                        CommonTools.trackEventWithLabel("分享数", "user-share-instagram-click", "用户中心页");
                        shareMultiPlatform("instagram");
                        break;
                    case R.id.ib_videodetail_share_twitter:
                        CommonTools.trackEventWithLabel("分享数", "user-share-twitter-click", "用户中心页");
                        shareTwitter();
                        break;
                    case R.id.ib_videodetail_share_path:
                        CommonTools.trackEventWithLabel("分享数", "user-share-path-click", "用户中心页");
                       sharePath();
                      break;
                    case R.id.ib_videodetail_share_whatsapp:
                        CommonTools.trackEventWithLabel("分享数", "user-share-whatsapp-click", "用户中心页");
                        shareMultiPlatform("whatsapp");
                    	break;
                    case R.id.ib_videodetail_share_bbm:
                        CommonTools.trackEventWithLabel("分享数", "user-share-bbm-click", "用户中心页");
                        shareMultiPlatform("bbm");
                        break;
                    case R.id.ib_videodetail_share_line:
                        CommonTools.trackEventWithLabel("分享数", "user-share-line-click", "用户中心页");
                        shareMultiPlatform("line");
                        break;
                    case R.id.ib_videodetail_copyurl:
                        CommonTools.trackEventWithLabel("分享数", "user-share-copy-click", "用户中心页");
                       shareCopyUrl();
                        break;
                    case R.id.ib_videodetail_more:
                        CommonTools.trackEventWithLabel("分享数", "user-share-more-click", "用户中心页");
                        shareMore();
                        break;
                }
        }
    }
    /**
     * Generic share: a plain-text SEND chooser with no package restriction, so the user can pick
     * any app that handles text. Offline it shows the tip and closes the sheet.
     */
    private void shareMore() {
     mIsSharingWithPlatform = true;
        if(NetWorkTypeUtils.isNetAvailable()) {
            final Intent share = new Intent("android.intent.action.SEND");
            share.setType("text/plain");
            toShortLink(getLongUrl(R.string.more_gaurl), new OnShortLinkListener() {
                @Override
                public void success(String url) {
                    // As in the targeted share, the result is used only if the share is still in
                    // flight and the sheet is visible; on failure the long URL is used in the same
                    // way.
                    if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                        mIsSharingWithPlatform = false;
                        share.putExtra(android.content.Intent.EXTRA_TEXT, getVideoDesc() + " " + url);
                        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_sharechooser)));
                        notificServiceShare("");
                    }
                }
                @Override
                public void failure(String url) {
                    if (mIsSharingWithPlatform && mShareDialog.isShowing()) {
                        mIsSharingWithPlatform = false;
                        share.putExtra(android.content.Intent.EXTRA_TEXT, getVideoDesc() + " " + url);
                        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_sharechooser)));
                        notificServiceShare("");
                    }
                }
            });
        }else {
            showNetworkTipAndCloseWindow();
        }
    }

    /**
     * Work is posted to the main thread, so the dialog and toast are touched on the UI thread. It
     * clears the flag so the buttons work again, dismisses the sheet if it exists, and skips the
     * toast when there is no context.
     */
    private void showNetworkTipAndCloseWindow() {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                mIsSharingWithPlatform=false;
                if(mShareDialog!=null)
                    mShareDialog.dismiss();
                if(null !=context)
                ToastTools.showToast(context, context.getResources().getString(R.string.network_error));
            }
        });
    }
    private String getLongUrl(int resId) {
        if(CommonTools.hasUserId()) {
            return new StringBuilder(HttpUrl.host).append(body.getProfile_page_herf()).append("&from=")
                    .append(context.getResources().getString(resId)).append("&shareuse=").append(PreferencesManager.getInstance().getUser().getUser_id())
                    .append("&platform=").append("android").append("&position=").append("user")
                    .append("&director=").append(u_id).toString();
        }else {
            return new StringBuilder(HttpUrl.host).append(body.getProfile_page_herf()).append("&from=")
                    .append(context.getResources().getString(resId)).append("&platform=").append("android").append("&position=").append("user")
                    .append("&director=").append(u_id).toString();
        }
    }
    /**
     * Called after each successful share; its posted task only dismisses the sheet if it is still
     * showing, on the main thread.
     */
    final void notificServiceShare(final String medium) {
        MainThreadUtil.post(new Runnable() {
            public void run() {
                if(mShareDialog != null && mShareDialog.isShowing()) {
                    mShareDialog.dismiss();
                }
            }
        });
    }
    /**
     * Returns at once when the listener is null. Otherwise it wraps the shortening call in an
     * IMMEDIATE-priority pool task, stored in runWithPriority so cancel can remove it, and posts
     * both callbacks back to the main thread. A response whose "id" field is empty or missing
     * counts as failure, and failure always passes the original long URL, so callers get either
     * the short link or the long one.
     */
    private void toShortLink(final String longUrl, final OnShortLinkListener listener) {
        if(null == listener) {
            return ;
        }
        runWithPriority = new RunWithPriority(RunWithPriority.Priority.IMMEDIATE) {
            @Override
            public void run() {
                HttpManager.shortenUrl(longUrl, new HttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, final String response) {
                        Logger.i("TAG", "短链转换 成功 response:  "+response);
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                String url = JsonUtils.getValue(response,"id");
                                if(TextUtils.isEmpty(url)){
                                    listener.failure(longUrl);
                                }else{
                                    listener.success(url);
                                }
                            }
                        });
                    }
                    @Override
                    public void onFail(int statusCode, String response, String responseBody) {
                        Logger.i("TAG","短链转换 失败:  ");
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
     * Both callbacks receive a usable URL: success the shortened one, failure the original long
     * link, so callers can share either way.
     */
    public interface OnShortLinkListener{
        void success(String url);
        void failure(String url);
    }
}
