/*
 * Runs the social sharing of one uploaded video as a chain driven by a main-thread Handler:
 * startShare records the request, fetches a cover image URL when Facebook is selected, then posts
 * WHAT_SHARE_NEXT. shareNext starts the first selected platform whose finished flag is still
 * false, in the order Facebook, Twitter, Instagram, Path. Each platform's callbacks set its flag,
 * post a WHAT_SHARE_MESSAGE for the listener and post WHAT_SHARE_NEXT again, except Path, which
 * ends the run. The hosting activity must call init before sharing and pass onActivityResult to
 * checkActivityResult. That method feeds the Facebook and Twitter SDKs and resumes the Instagram
 * and Path steps.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.VideoPlayBean;
import com.solrorel.me.http.HttpResponseListener;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.http.SimpleNetWorkManager;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.ui.activity.LoginPagerActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoShareManager {
    /**
     * Language code read once, when the singleton is created; the value "id" selects Indonesian
     * texts in the Facebook, Twitter and Path share methods.
     */
    private String mLanguage = CommonTools.getLanguage();
    private TwitterUtils twitterUtils;
    private TwitterAuthClient twitterAuthClient;
    private CallbackManager callbackManager;
    private static VideoShareManager mInstance;

    /**
     * Creates the one instance on first call; all share state lives in it and is reused by every
     * later share.
     */
    public static VideoShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoShareManager();
        }
        return mInstance;
    }

    /**
     * Must run before startShare: it creates the CallbackManager that facebookShare registers with
     * and checkActivityResult forwards to, plus the Twitter auth client. Calling it again replaces
     * both, so a callback registered on the old manager no longer gets results.
     */
    public void init(Activity context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        twitterUtils = new TwitterUtils(context);
        twitterAuthClient =new TwitterAuthClient();
    }

    /**
     * Request data for the current run, overwritten by each startShare and read by the platform
     * methods and the Handler.
     */
    private String mSourceUrl;
    private String mVideoId;
    String mPlayUrl;
    String mImageUrl;
    VideoUploadManager.UploadTask mUploadBean;
    VideoShareListener mListener;
    Activity mContext;

    /**
     * Per-platform done flags that shareNext reads to skip platforms already tried; only the
     * VIDEO_SHARE_ALL_FINISH handler clears them, so a run starts with all four false only if the
     * previous run reached that message.
     */
    boolean mFacebookFinished = false;
    boolean mTwitterFinished = false;
    boolean mInstagramFinished = false;
    boolean mPathFinished = false;

    /**
     * The success count is reset before any check, so every early exit reports zero successes to
     * onFinished.
     */
    public void startShare(Activity context, VideoUploadManager.UploadTask uploadBean, String vid, String sourceUrl, String playUrl, VideoShareListener listener) {
        mShareSuccessCount = 0;
        this.mContext = context;
        this.mUploadBean = uploadBean;
        this.mVideoId = vid;
        this.mSourceUrl = sourceUrl;
        this.mPlayUrl = playUrl;
        this.mListener = listener;

        // Without a network the run ends at once, and the network_error text becomes the message
        // passed to onFinished.
        if (!NetWorkTypeUtils.isNetAvailable()) {
            Message msg = new Message();
            msg.what = VIDEO_SHARE_ALL_FINISH;
            msg.obj = this.mContext.getResources().getString(R.string.network_error);
            mHandler.sendMessage(msg);
            return;
        }

        // A null task returns without posting anything, so the listener gets no callback at all
        // for this call.
        if (this.mUploadBean == null) {
            return;
        }

        // With no platform selected the run ends immediately with a null message.
        if (!this.mUploadBean.facebookShare
                && !this.mUploadBean.twitterShare
                && !this.mUploadBean.instagramShare
                && !this.mUploadBean.pathShare) {
            Message msg = new Message();
            msg.what = VIDEO_SHARE_ALL_FINISH;
            msg.obj = null;
            mHandler.sendMessage(msg);
            return;
        }

        // Facebook is first in the chain and its link card can show a cover image, so the image
        // URL is fetched before the chain starts; otherwise the chain starts directly.
        if (this.mUploadBean.facebookShare) {
            getImageUrl();
        } else {
            mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult. Both SDK objects receive every
     * result; the two literal codes below match the request codes passed to startActivityForResult
     * by pathShare and doPathShare (119) and by instagramShare (108).
     */
    public void checkActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) { // facebook
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (twitterAuthClient != null) { //twitter
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }

        // returning from the Path login page
        if (119 == requestCode) {
            // Path is shared only if a user id exists and a Path value is now stored in
            // preferences; otherwise Path is marked done and the run ends, since Path is last in
            // shareNext's order.
            if (CommonTools.hasUserId() && !TextUtils.isEmpty(PreferencesManager.getInstance().getPathVsuss())) {
                doPathShare();
            } else {
                mPathFinished = true;
                Message message = new Message();
                message.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                message.obj = "Path share failed !";
                mHandler.sendMessage(message);
                mHandler.sendEmptyMessage(VIDEO_SHARE_ALL_FINISH);
            }
        }

        // returning from the Instagram share chooser
        if (108 == requestCode) {
            // Only a RESULT_CANCELED return increments the success count; any result code marks
            // Instagram done and continues the chain.
            if (resultCode == Activity.RESULT_CANCELED) {
                mShareSuccessCount++;
            }
            mInstagramFinished = true;
            mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
        }
    }

    /**
     * Requests the play data for mVideoId. mImageUrl is set only when the body parses and its head
     * status is 0. Failure and success both continue the chain, so a failed request only drops the
     * image from the Facebook link card.
     */
    private void getImageUrl() {
        Logger.d("videoUpload", "getiamgeurl ");
//dataplay
        Map<String, String> params = new HashMap<String, String>();
        params.put("v_id", mVideoId);
        SimpleNetWorkManager.getWithParams(HttpUrl.host + HttpUrl.dataPlayPath, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.d("videoUpload", "getimageurl  success");
                if (!TextUtils.isEmpty(responseString)) {
                    VideoPlayBean bean = JsonUtils.fromJson(responseString, VideoPlayBean.class);
                    if (bean != null && bean.getHead().getStatus() == 0) {
                        mImageUrl = bean.getBody().getImg_url();
                    }
                }
                mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
            }
        });
    }

    /**
     * Each platform method must finally set its flag and post WHAT_SHARE_NEXT, or end the run, for
     * the chain to advance. When no selected platform is left, the run finishes.
     */
    final void shareNext() {
        if (mUploadBean == null)
            return;

        if (mUploadBean.facebookShare && !mFacebookFinished) {
            Logger.d(TAG, "shareNext   facebookShare");
            CommonTools.trackEvent("发布页fb分享", "shoot-publish-share-facebook-click");
            CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-share-facebook-click", "拍摄页");
            facebookShare();
        } else if (mUploadBean.twitterShare && !mTwitterFinished) {
            Logger.d(TAG, "shareNext   twitterShare");
            CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-share-twitter-click", "拍摄页");
            twitterShare();
        } else if (mUploadBean.instagramShare && !mInstagramFinished) {
            Logger.d(TAG, "shareNext   instagramShare");
            CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-share-instagram-click", "拍摄页");
            instagramShare();
        } else if (mUploadBean.pathShare && !mPathFinished) {
            Logger.d(TAG, "shareNext   pathShare");
            CommonTools.trackEventWithLabel("拍摄第三步", "shoot-publish-share-path-click", "拍摄页");
            pathShare();
        } else {
            mHandler.sendEmptyMessage(VIDEO_SHARE_ALL_FINISH);
        }
    }

    /**
     * The callback is registered before the dialog is shown so that the result sent through
     * checkActivityResult reaches it. Success, cancel and error all mark Facebook done and move
     * on; only success raises the count.
     */
    private void facebookShare() {
        ShareDialog shareDialog = new ShareDialog(mContext);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                mFacebookFinished = true;
                Message message = new Message();
                message.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                message.obj = "Facebook share success !";
                mHandler.sendMessage(message);
                mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
                mShareSuccessCount++;
            }

            @Override
            public void onCancel() {
                mFacebookFinished = true;
                Message message = new Message();
                message.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                message.obj = "Facebook share failed !";
                mHandler.sendMessage(message);
                mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
            }

            @Override
            public void onError(FacebookException error) {
                mFacebookFinished = true;
                Message message = new Message();
                message.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                message.obj = "Facebook share failed !";
                mHandler.sendMessage(message);
                mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
            }
        });
        System.out.println("Facebook分享开始" + ShareDialog.canShow(ShareLinkContent.class));
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String content;
            // The title is Indonesian when the language is "id". It is a bracketed label when the
            // user wrote a description and a generic sentence otherwise; the description text
            // itself is not included.
            if ("id".equals(mLanguage)) {
                if (!TextUtils.isEmpty(mUploadBean.videoDesc)) {
                    content = "【video Vshow】";
                } else {
                    content = "Lihat,Aku baru saja buat video di Vshow!";
                }

            } else if (!TextUtils.isEmpty(mUploadBean.videoDesc)) {
                content = "【Vshow video】";
            } else {
                content = "Look,I made a video on Vshow!";
            }

            ShareLinkContent content2;
            // The link is the play URL with parameters appended using a leading & : the current
            // user id as both shareuse and director, platform and position tags, and the fb_gaurl
            // resource as from. The image is attached only if getImageUrl stored one.
            if (!TextUtils.isEmpty(mImageUrl)) {
                content2 = new ShareLinkContent.Builder().setContentUrl(Uri.parse(mPlayUrl + "&shareuse=" + PreferencesManager.getInstance().getUser().getUser_id() + "&platform=android&position=publish&director=" + PreferencesManager.getInstance().getUser().getUser_id() + "&from=" + mContext.getResources().getString(R.string.fb_gaurl))).setContentTitle(content).setImageUrl(Uri.parse(mImageUrl)).build();
                ShareDialog.show(mContext, content2);
            } else {
                content2 = new ShareLinkContent.Builder().setContentUrl(Uri.parse(mPlayUrl + "&shareuse=" + PreferencesManager.getInstance().getUser().getUser_id() + "&position=publish&platform=android&director=" + PreferencesManager.getInstance().getUser().getUser_id() + "&from=" + mContext.getResources().getString(R.string.fb_gaurl))).setContentTitle(content).build();
                ShareDialog.show(mContext, content2);
            }
        }
    }

    /**
     * Builds the tweet text, then posts it at once when a Twitter session is active, or after an
     * interactive login otherwise; a failed login marks Twitter done and moves on.
     */
    private void twitterShare() {
        System.out.println("Twitter分享开始");
        final String content;
        if ("id".equals(mLanguage)) {
            if (!TextUtils.isEmpty(mUploadBean.videoDesc)) {
                String desc = EmojiUtils.ignoreEmojis(mUploadBean.videoDesc);
                String share = desc + "(Rekam melalui #Vshow)" + mPlayUrl + 1;
                // Trimming keeps 140 minus (URL length + 4 + tag length) characters of the
                // description. With a 60-character URL and the 22-character tag, that is 54
                // characters, then "..." and the tag. The URL itself is appended later in
                // twitterShare(String, String).
                if (share.length() >= 140) {
                    desc = desc.substring(0, 140 - (mPlayUrl.length() + 4 + "(Rekam melalui #Vshow)".length()));
                    content = desc + "...(Rekam melalui #Vshow)";
                } else {
                    content = desc + "(Rekam melalui #Vshow)";
                }
            } else {
                content = "Lihat!Aku baru saja buat video di Vshow：(Rekam melalui #Vshow)";
            }

        } else {
            // Same trimming rule as above, using the English tag, which is also 22 characters
            // long.
            if (!TextUtils.isEmpty(mUploadBean.videoDesc)) {
                String desc = EmojiUtils.ignoreEmojis(mUploadBean.videoDesc);
                String share = desc + "(Shoot through #Vshow)" + mPlayUrl + 1;
                if (share.length() >= 140) {
                    desc = desc.substring(0, 140 - (mPlayUrl.length() + 4 + "(Shoot through #Vshow)".length()));
                    content = desc + "...(Shoot through #Vshow)";
                } else {
                    content = desc + "(Shoot through #Vshow)";
                }
            } else {
                content = "Look,I made a video on Vshow!(Shoot through #Vshow)";
            }
        }

        // With a saved session no login screen is shown; the login callback below posts with the
        // same prepared text.
        if (Twitter.getSessionManager().getActiveSession() != null) {
            twitterShare(content, mPlayUrl);
        } else {
            Twitter.logIn(mContext, new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException exception) {
                    mTwitterFinished = true;
                    Message message = new Message();
                    message.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                    message.obj = "Twitter share failed !";
                    mHandler.sendMessage(message);
                    mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
                }

                @Override
                public void success(Result<TwitterSession> ts) {
                    System.out.println("Twitter登陆授权成功！");
                    twitterShare(content, mPlayUrl);
                }
            });
        }
    }

    /**
     * The parameter named language carries the prepared tweet text, and the mPlayUrl parameter
     * shadows the field. The posted text is that content, a space and the play URL with the same
     * tracking parameters as Facebook, with tw_gaurl as from. Both outcomes mark Twitter done and
     * continue; only success raises the count.
     */
    final void twitterShare(String language, String mPlayUrl) {
        StatusesService mStatusesService = Twitter.getApiClient().getStatusesService();
        System.out.println("Twitter分享内容:" + language);
        String content = language + " " + mPlayUrl + "&shareuse=" + PreferencesManager.getInstance().getUser().getUser_id() + "&platform=android&position=publish&director=" + PreferencesManager.getInstance().getUser().getUser_id() + "&from=" + mContext.getResources().getString(R.string.tw_gaurl);


        // Only the status text is given; the other optional arguments of update are passed as
        // null.
        mStatusesService.update(content, null, null, null, null, null, null, null, new Callback<Tweet>() {

            @Override
            public void failure(TwitterException exception) {

                Message message = new Message();
                message.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                message.obj = "Twitter Share Fail !";
                mHandler.sendMessage(message);

                mTwitterFinished = true;
                mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
            }

            @Override
            public void success(Result<Tweet> result) {
                System.out.println("Twitter分享Success");
                Message message = new Message();
                message.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                message.obj = "Twitter Share success !";
                mHandler.sendMessage(message);

                mTwitterFinished = true;
                mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
                mShareSuccessCount++;
            }
        });
    }

    private void instagramShare() {
        String language;
        if ("id".equals(CommonTools.getLanguage())) {
            if (!TextUtils.isEmpty(mLanguage)) {
                language = "【video Vshow】" + "  " + EmojiUtils.ignoreEmojis(mUploadBean.videoDesc);
            }
        } else if (!TextUtils.isEmpty(mUploadBean.videoDesc)
                ) {
            language = "【Vshow video】" + EmojiUtils.ignoreEmojis(mUploadBean.videoDesc);
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        List<ResolveInfo> resInfo = mContext.getPackageManager()
                .queryIntentActivities(shareIntent, 0);
        boolean pack = false;
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(
                        "instagram")
                        || info.activityInfo.name.toLowerCase().contains(
                        "instagram")) {
                    pack = true;
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Vshow");
                    shareIntent.putExtra(Intent.EXTRA_TITLE, "Vshow");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, mUploadBean.videoDesc);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mUploadBean.videoPath)));
                    // setPackage limits the chooser to the matched app, whose result returns
                    // through checkActivityResult with code 108.
                    shareIntent.setPackage(info.activityInfo.packageName);
                    break;
                }
            }
            if (pack) {
                mContext.startActivityForResult(Intent.createChooser(shareIntent,
                        "ShareChooser"), 108);
            } else {
                Message msg = new Message();
                msg.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                msg.obj = mContext.getResources().getString(
                        R.string.share_notInpackage);
                mHandler.sendMessage(msg);

                mInstagramFinished = true;
                mHandler.sendEmptyMessage(WHAT_SHARE_NEXT);
            }
        }
    }

    /**
     * Shares directly when a Path value is already stored, or when a logged-in user's login type
     * is 4. Otherwise it opens the login page in Path mode, and checkActivityResult resumes from
     * there on request code 119.
     */
    private void pathShare() {
        if (!TextUtils.isEmpty(PreferencesManager.getInstance().getPathVsuss())) {
            doPathShare();
        } else if (CommonTools.hasUserId() && 4 == PreferencesManager.getInstance().getUser().getLoginType()) {
            doPathShare();
        } else {
            Intent intent = new Intent(mContext,
                    LoginPagerActivity.class);
            intent.putExtra(LoginPagerActivity.typeExtra, "path");
            intent.putExtra("pathshare", "pathshare");
            mContext.startActivityForResult(intent, 119);
        }
    }

    /**
     * The text is the language-specific label plus the emoji-stripped description, or a generic
     * sentence, followed by the play URL with path_gaurl as from. It is sent together with
     * mSourceUrl. Every outcome ends the run with VIDEO_SHARE_ALL_FINISH instead of
     * WHAT_SHARE_NEXT.
     */
    private void doPathShare() {
        final String language = "id".equals(mLanguage) ? !TextUtils
                .isEmpty(mUploadBean.videoDesc) ? "【video Vshow】"
                + "  " + EmojiUtils.ignoreEmojis(mUploadBean.videoDesc)
                : "Lihat!Aku baru saja buat video di Vshow："
                : !TextUtils.isEmpty(mUploadBean.videoDesc) ? "【Vshow video】"
                + EmojiUtils.ignoreEmojis(mUploadBean.videoDesc)
                : "Look,I made a video on Vshow";
        CommonTools.shareWithsociety(
                "path",
                language + ": " + mPlayUrl + "&from=" + mContext.getResources().getString(R.string.path_gaurl), mSourceUrl,
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        Logger.w("lrn", "onSuccess=  " + statusCode);
                        if (!TextUtils.isEmpty(responseString)) {
                            BaseBean bean = JsonUtils.fromJson(responseString, BaseBean.class);
                            if (bean != null) {
                                int status = bean.getHead().getStatus();
                                // Status 100 reopens the Path login page and leaves the run open
                                // until checkActivityResult receives code 119. Status 0 counts as
                                // success. Any other status, or an empty or unparsable body, falls
                                // through to the failure message below.
                                if (100 == status) {
                                    Intent intent = new Intent(mContext,
                                            LoginPagerActivity.class);
                                    intent.putExtra(
                                            LoginPagerActivity.typeExtra,
                                            "path");
                                    intent.putExtra("pathshare", "pathshare");
                                    mContext.startActivityForResult(intent, 119);
                                    return;
                                } else if (0 == status) {
                                    Message message = new Message();
                                    message.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                                    message.obj = mContext.getResources().getString(R.string.pathshare_success);
                                    mHandler.sendMessage(message);

                                    mHandler.sendEmptyMessage(VIDEO_SHARE_ALL_FINISH);
                                    mShareSuccessCount++;
                                    return;
                                }
                            }
                        }

                        Message message = new Message();
                        message.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                        message.obj = mContext.getResources().getString(R.string.pathshare_fail);
                        mHandler.sendMessage(message);
                        mHandler.sendEmptyMessage(VIDEO_SHARE_ALL_FINISH);
                    }

                    @Override
                    public void onFail(int statusCode, String responseString, String failMsg) {
                        Message message = new Message();
                        message.what = VideoShareManager.WHAT_SHARE_MESSAGE;
                        message.obj = mContext.getResources().getString(R.string.pathshare_fail);
                        mHandler.sendMessage(message);
                        mHandler.sendEmptyMessage(VIDEO_SHARE_ALL_FINISH);
                    }
                });
    }

    /**
     * Successful shares in the current run; reset only by startShare and passed to onFinished.
     */
    int mShareSuccessCount = 0;

    /**
     * Message codes handled by mHandler: end of run, next platform, and a status text for
     * onMessage.
     */
    public static final int VIDEO_SHARE_ALL_FINISH = 1;
    public static final int WHAT_SHARE_NEXT = 3;
    public static final int WHAT_SHARE_MESSAGE = 4;
    String TAG = "videoUpload";

    /**
     * Bound to the main looper, so chain steps and listener calls run on the UI thread whatever
     * thread an SDK or network callback posts from.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            Logger.d(TAG, "SHARE MANAGER  HANDLER    " + msg.what + "   " + msg.obj);
            switch (msg.what) {
                case VIDEO_SHARE_ALL_FINISH:
                    // Flags are cleared before anything else so the next startShare begins with no
                    // platform marked done.
                    mFacebookFinished = false;
                    mTwitterFinished = false;
                    mInstagramFinished = false;
                    mPathFinished = false;

                    if (mListener != null) {
                        // The local cover and video files are deleted only when a listener is set,
                        // and before onFinished is called.
                        if (mUploadBean != null) {
                            new File(mUploadBean.videoCoverPath).delete();
                            new File(mUploadBean.videoPath).delete();
                        }

                        // msg.obj is the network error text from startShare or null; messages sent
                        // with sendEmptyMessage carry null.
                        mListener.onFinished(VIDEO_SHARE_ALL_FINISH, (String) msg.obj, mShareSuccessCount);
                    }
                    break;
                case WHAT_SHARE_NEXT:
                    shareNext();
                    break;
                case WHAT_SHARE_MESSAGE:
                    if (mListener != null) {
                        mListener.onMessage((String) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * onMessage receives each per-platform status text. onFinished receives
     * VIDEO_SHARE_ALL_FINISH, the optional message and the success count when a run ends.
     */
    public interface VideoShareListener {
        void onFinished(int code, String msg, int successCount);

        void onMessage(String msg);
    }
}
