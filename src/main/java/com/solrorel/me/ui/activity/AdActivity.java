/*
 * Plays a video ad described by an AdBean and reports its tracking URLs. Impressions are sent on
 * load; start, quartiles, pause, resume and complete come from the player listener; click tracking
 * is sent on a tap; time-spent and skip are sent on destroy. The player is a shared VideoLayout
 * from VideoManager, so it is detached from any parent before being added to fl_ad, and detached
 * again in onPause. Tapping the click area either opens a Play Store link in another app or shows
 * the click-through page in an in-screen WebView. Closing that view with its back button or the
 * back key restarts the video. mCurrentState follows the player callbacks and decides whether a
 * pause is reported.
 */
package com.solrorel.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.bean.AdBean;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils2;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.widgets.RatioDatumMode;
import com.solrorel.me.ui.widgets.RatioFrameLayout;
import com.solrorel.me.ui.widgets.player.VideoLayout;
import com.solrorel.me.ui.widgets.player.VideoManager;
import com.solrorel.me.ui.widgets.player.VideoPlayback;

public class AdActivity extends BaseActivity {

    /**
     * Values held in mCurrentState. A pause is only tracked when the state before it is
     * STATE_PLAYING.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    
    private View rl_ad_web;
    private View ad_video_click;// 视频广告点击链接网页的View
    private TextView tv_ad_action;// 广告视频的操作按钮
    private FrameLayout fl_ad_web;
    private WebView webView;
    private ProgressBar pb_ad_loading;
    private RatioFrameLayout fl_ad;
    private ImageView iv_ad_cover;
    private ImageView iv_ad_play;

    private View ib_ad_back;
    private View ib_ad_close;

    private View iv_ad_click;

    private WebSettings websettings;

    private String videoUrl;
    private AdBean adBean;
    /**
     * Set when the click-through page is first loaded and cleared only by a load error. Later
     * clicks show the overlay with the page already loaded instead of loading it again.
     */
    private boolean hasOpened = false; // the stage of the webview(open or close)
    /**
     * Set by a tracked pause, so the next onPlay sends the resume URL.
     */
    private boolean isPause;
    private boolean hasAutoPlay;
    /**
     * True once the start URL has been sent. It is never reset, so start is tracked at most once
     * per activity.
     */
    private boolean hasLoad;
    private VideoLayout mPlayer;
    private String TAG = "AdActivity";
    private boolean isComplete;
    /**
     * One flag per quartile, each set the first time progress passes its threshold.
     */
    private boolean isSend75;
    private boolean isSend50;
    private boolean isSend25;
    private int mCurrentState = STATE_IDLE;

    /**
     * The bean is passed as a parcelable extra under "adBean" and read back with
     * getParcelableExtra in initData.
     */
    public static void start(Context context, AdBean adBean) {
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("adBean", adBean);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initView() {

        rl_ad_web = findViewById(R.id.rl_ad_web);
        ad_video_click = findViewById(R.id.ad_video_click);
        tv_ad_action = (TextView) findViewById(R.id.tv_ad_action);
        fl_ad_web = (FrameLayout) findViewById(R.id.fl_ad_web);
        iv_ad_click = findViewById(R.id.iv_ad_click);
        ib_ad_close = findViewById(R.id.ib_ad_close);
        ib_ad_back = findViewById(R.id.ib_ad_back);
        fl_ad = (RatioFrameLayout) findViewById(R.id.fl_ad);
        iv_ad_cover = (ImageView) findViewById(R.id.iv_ad_cover);
        iv_ad_play = (ImageView) findViewById(R.id.iv_ad_play);

        pb_ad_loading = (ProgressBar) findViewById(R.id.pb_ad_loading);

        ib_ad_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the state to idle first means any pause the listener receives during
                // teardown is not tracked as a user pause.
                mCurrentState = STATE_IDLE;
                finish();
            }
        });

        ib_ad_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebView();
            }
        });

        // The web overlay stays hidden until a tap on the click area opens it.
        rl_ad_web.setVisibility(View.GONE);
        ib_ad_back.setVisibility(View.VISIBLE);
        fl_ad_web.setVisibility(View.VISIBLE);
        pb_ad_loading.setVisibility(View.VISIBLE);
        iv_ad_click.setVisibility(View.GONE);
    }

    /**
     * 加载view点击链接的网页
     */
    private void loadWebUrl() {
        // Acts only once the player exists. It pauses the video, fires every click-tracking URL,
        // then sends Play Store links to an external ACTION_VIEW intent and opens all other links
        // in the overlay. An exception while tracking stops the remaining click URLs but not the
        // navigation.
        if (mPlayer != null) {
            mPlayer.onPause();
            String clickThrough = adBean.getClickThrough();
            if(adBean.getClickTracking() != null) {
                try {
                    for (String n : adBean.getClickTracking()) {
                        ApiClient.trackUrl(n);
                    }
                }catch (Exception e) {}
            }
            if (clickThrough.startsWith("https://play.google.com/store/apps/details")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough)));
                } catch (Exception e) {
                }
            } else {
                rl_ad_web.setVisibility(View.VISIBLE);
                if (!hasOpened) {
                    hasOpened = true;
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                        // The WebView is shown as soon as the click-through page starts loading.
                        webView.loadUrl(clickThrough);
                    }
                }
            }
        }
    }

    private void setWebView() {
        if (webView != null) {
            webView.clearFormData();
            webView.clearHistory();

            // CookieManager is process-wide, so this clears session and stored cookies for every
            // WebView in the app, not just this one.
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();

            websettings = webView.getSettings();

            websettings.setSavePassword(false);
            websettings.setSaveFormData(false);// 不保存表单数据
            websettings.setBlockNetworkImage(true);
            websettings.setBlockNetworkImage(false);
            websettings.setJavaScriptEnabled(true); // 启用JS脚本
            websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 设置适应屏幕
            websettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
            websettings.setLoadWithOverviewMode(true); // 设置此属性，可任意比例缩放
            websettings.setSupportZoom(true);// 支持缩放
            websettings.setDomStorageEnabled(true);

            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");

            // The page starts at 25 percent scale before wide-viewport and overview mode fit it to
            // the view.
            webView.setInitialScale(25);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    pb_ad_loading.setVisibility(View.VISIBLE);
                    pb_ad_loading.setProgress(0);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    pb_ad_loading.setVisibility(View.INVISIBLE);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Clearing hasOpened lets the next click load the click-through page again.
                    hasOpened = false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    pb_ad_loading.setVisibility(View.VISIBLE);
                    try {
                        if (url == null || !url.startsWith("intent://")) {
                            webView.setVisibility(View.VISIBLE);
                            view.loadUrl(url);
                            return true;
                        }
                        webView.setVisibility(View.GONE);
                        closeWebView();
                    } catch (Exception e) {
                    }
                    webView.setVisibility(View.VISIBLE);
                    return true;
                }
            });

            // 设置UI类
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    pb_ad_loading.setProgress(newProgress);
                    // Above 80 percent the bar is hidden without waiting for onPageFinished.
                    if (newProgress > 80) {
                        pb_ad_loading.setVisibility(View.INVISIBLE);
                    }
                }
            });

        }
    }

    private void checkoutNotNull() {
        // Fetches the shared player lazily; later calls keep the same instance.
        if (mPlayer == null) {
            mPlayer = VideoManager.getInstance().getVideoLayout();
        }
    }

    /**
     * A view can have only one parent, so the shared player must leave its current one before
     * fl_ad adds it. Adding an attached view throws IllegalStateException.
     */
    private void removeVideoView(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                int index = group.indexOfChild(view);
                if (index >= 0) {
                    group.removeViewAt(index);
                }
            }
        }
    }

    /**
     * Nothing is set up when the intent carries no bean. An empty video URL after trimming
     * finishes the activity before any impression is tracked. Otherwise impressions are sent,
     * playback starts and the click area is wired up. The WebView is looked up and configured only
     * when a click-through URL exists, so otherwise webView stays null.
     */
    private void initData() {
        adBean = getIntent().getParcelableExtra("adBean");
        if (adBean != null) {

            videoUrl = adBean.getVideoUrl().trim();
            if (TextUtils.isEmpty(videoUrl)) {
                finish();
                return;
            }

            try {
                if(adBean.getImpression() != null) {
                    for (String n : adBean.getImpression()) {
                        ApiClient.trackUrl(n);
                    }
                }
            }catch (Exception e) {}
            
            playVideo();

            ImageLoader.getInstance().displayImage(adBean.getImgUrl(), iv_ad_cover, ImageOptions.coverOptions);

            iv_ad_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });

            // Falls back to "Read" when the bean has no button name.
            if(TextUtils.isEmpty(adBean.getBtnName())) {
                tv_ad_action.setText("Read");
            }else {
                tv_ad_action.setText(adBean.getBtnName());
            }

            rl_ad_web.setVisibility(View.GONE);
            try {
                if (TextUtils.isEmpty(adBean.getClickThrough())) {
                    // With no click-through URL, the click area still takes taps but does nothing
                    // with them.
                    ad_video_click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    ad_video_click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!NetworkUtils.isNetworkAvailable()) {
                                ToastUtils2.showDefaultNetworkError();
                                return;
                            }
                            loadWebUrl();
                        }
                    });
                    webView = (WebView) findViewById(R.id.web_ad);
                    setWebView();

                    fl_ad_web.setVisibility(View.VISIBLE);
                    pb_ad_loading.setVisibility(View.VISIBLE);
                }
            }catch (Exception e) {}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
       // The first resume follows onCreate, where playVideo has already run. Later resumes come
       // after onPause detached the player, and resumeVideo re-attaches and restarts it.
       if(hasAutoPlay) {
           resumeVideo();
       }
        hasAutoPlay = true;
    }

    /**
     * 网页关闭
     */
    private void closeWebView() {
        rl_ad_web.setVisibility(View.GONE);
        resumeVideo();
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, the back key closes it and resumes the video instead of
        // leaving the ad.
        if (rl_ad_web != null && rl_ad_web.getVisibility() == View.VISIBLE) {
            closeWebView();
        } else {
            mCurrentState = STATE_IDLE;
            super.onBackPressed();
        }
    }

    /**
     * Shows the cover and the container, then after 300 ms re-attaches the player to fl_ad, sets
     * the listener and plays the video URI again. The delayed task re-checks that the activity is
     * not finishing. A missing network only shows a toast; playback is still attempted.
     */
    private void resumeVideo() {

        iv_ad_cover.setVisibility(View.VISIBLE);
        fl_ad.setVisibility(View.VISIBLE);

        Logger.debug(TAG, "mCurrentState:" + mCurrentState);

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils2.showDefaultNetworkError();
            
        }

        if (!TextUtils.isEmpty(videoUrl)) {
        	mPlayer.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isFinishing() && mPlayer != null && !TextUtils.isEmpty(videoUrl)) {
                        checkoutNotNull();
                        removeVideoView(mPlayer);
                        // Added without layout params, unlike playVideo, which passes centered
                        // MATCH_PARENT params.
                        fl_ad.addView(mPlayer);

                        mPlayer.setVideoPlayListener(videoPlayListener);

                        mPlayer.play(Uri.parse(videoUrl), true);

                        iv_ad_play.setVisibility(View.GONE);
                    }
				}
			}, 300);
        }
    }

    private void pauseVideo() {
        if (mPlayer != null) {
            removeVideoView(mPlayer);
            mPlayer.onPause();
        }
    }

    /**
     * Marks the state PREPARED, then detaches the shared player and re-adds it centered and
     * filling fl_ad. fl_ad is sized from the screen width and height until onVideoSizeChanged
     * supplies the real video size. A missing network only shows a toast.
     */
    private void playVideo() {
    	
    	if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils2.showDefaultNetworkError();
        }
    	
        if (!TextUtils.isEmpty(videoUrl)) {

            mCurrentState = STATE_PREPARED;

            iv_ad_play.setVisibility(View.GONE);
            checkoutNotNull();
            removeVideoView(mPlayer);
            int w = ViewUtils.getScreenWidth();
            int h = ViewUtils.getScreenHeight();
            Logger.debug(TAG, w+"###"+h);
            fl_ad.setVideoSize(RatioDatumMode.DATUM_WIDTH, ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            fl_ad.addView(mPlayer, params);
 
            mPlayer.play(Uri.parse(videoUrl), true);

            mPlayer.setVideoPlayListener(videoPlayListener);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_ad;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here takes the shared player out of this layout while the activity is in the
        // background.
        pauseVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Time-spent and skip URLs are sent on every destroy, whether or not the ad was watched to
        // the end.
        ApiClient.trackUrl(adBean.getTimeSpentViewing());
        ApiClient.trackUrl(adBean.getSkip());

        if (mPlayer != null) {
            mPlayer.stopVideo();
            mPlayer.setVideoPlayListener(null);
        }

        if (webView != null) {
            webView.destroy();
        }
    }

    private VideoPlayback.VideoPlayListener videoPlayListener = new VideoPlayback.VideoPlayListener() {
        @Override
        protected void onPause() {
            super.onPause();
            // Only a pause that interrupts STATE_PLAYING is tracked and sets isPause. The state
            // always ends as PAUSED.
            if (mCurrentState != STATE_IDLE) {
                if (mCurrentState == STATE_PLAYING) {
                    ApiClient.trackUrl(adBean.getPause());
                    isPause = true;
                }
            }
            mCurrentState = STATE_PAUSED;
        }

        // Reports completion tracking only once
        protected boolean isPlayerReady() {
        	if(!isComplete) {
        		ApiClient.trackUrl(adBean.getComplete());
        	}
        	isComplete = true;
			return true;
        }
        
        protected void onVideoSizeChanged(int width, int height) {
            super.onVideoSizeChanged(width, height);

            // Both ratios are height over width. On a 1080x1920 portrait screen the screen ratio
            // is about 1.78. A 1920x1080 video gives 0.5625, which is smaller, so DATUM_HEIGHT
            // stays. A 720x1600 video gives about 2.22, so DATUM_WIDTH is used.
            RatioDatumMode ratioDatumMode = RatioDatumMode.DATUM_HEIGHT;

            float screenRatio = 1.0F * ViewUtils.getScreenHeight() / ViewUtils.getScreenWidth();
            float videoRatio = 1.0F * height / width;

            Logger.debug(TAG, "screen ratio:" + screenRatio);
            Logger.debug(TAG, "video ratio:" + videoRatio);

            if (screenRatio <= videoRatio) {
                ratioDatumMode = RatioDatumMode.DATUM_WIDTH; // 如果当前屏幕比例跟视频的比例相比，视频比例较大，则以宽为准，否则以高为准
            }

            fl_ad.setVideoSize(ratioDatumMode, width, height);
            mPlayer.setVideoSize(ratioDatumMode, width, height);
            
        };
        
        protected void onBeforeStop() {
            super.onBeforeStop();
            // Returning to idle means a pause that follows a stop is not tracked.
            mCurrentState = STATE_IDLE;
            if (hasLoad) {
            }
        };

        protected void onPlay() {
            super.onPlay();
            // Only a play after a tracked pause sends the resume URL and restores PLAYING. The
            // first play gets its state from onFirstScreen or onFirstFrame instead.
            if (isPause) {
            	ApiClient.trackUrl(adBean.getResume());
                mCurrentState = STATE_PLAYING;
            }
            isPause = false;
        }

        protected void onFirstScreen(float t) {
            super.onFirstScreen(t);
            try {
            	if(!hasLoad) {
            		ApiClient.trackUrl(adBean.getStart());
            	}
            }catch (Exception e) {}
            hasLoad = true;
            mCurrentState = STATE_PLAYING;
        };
        
	    protected void onFirstFrame() {
	    	super.onFirstFrame();
	    	mCurrentState = STATE_PLAYING;
	    }
        
	    protected void onError() {
	    	 // Stops the player and shows the play button, whose click runs playVideo again.
	    	 mCurrentState = STATE_IDLE;
	    	 mPlayer.stop();
	         iv_ad_play.setVisibility(View.VISIBLE);
	    }
        
        // Sends each quartile tracking url once
        protected void onProgress(int secProgress) {
            super.onProgress(secProgress);
            // The thresholds are strict, so a progress of exactly 25 sends nothing. A single call
            // with 80 sends all three quartile URLs in order.
            if(secProgress > 25) {
            	 if(!isSend25) {
             		ApiClient.trackUrl(adBean.getFirstQuartile());
             	}
            	 isSend25 = true;
            }
            
            if(secProgress > 50) {
            	 if(!isSend50) {
             		ApiClient.trackUrl(adBean.getMidpoint());
             	}
            	 isSend50 = true;
            }
            
            if(secProgress > 75) {
            	 if(!isSend75) {
             		ApiClient.trackUrl(adBean.getThirdQuartile());
             	}
            	 isSend75 = true;
            }
        }
        
    };

}
