/*
 * Holds one shared sharing state: the last activity, the last UploadTask and a ShareBoard that is
 * built once with the first CallbackManager. share stores these and binds the content to the
 * board. shareToSelected must be called after share, and shares to one platform only: the first
 * one selected, in the order Facebook, Twitter, Instagram, WhatsApp. Status messages go to a
 * main-looper Handler that only logs them.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.CallbackManager;
import com.solrorel.me.R;
import com.solrorel.me.tools.VideoUploadManager.UploadTask;

public class ShareManager {
    private String logTag = "videoUpload";
    private static ShareManager instance = null;

    private int pendingCount = 0;
    private ShareBoard shareHelper; // performs the platform shares
    private Activity activity;

    private UploadTask shareConfig; // record latest share config

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    // bind the content to share
    public void share(Activity mainActivity, CallbackManager callbackManager, UploadTask config,
                      String shareImagePath, String shareTitle, String shareText) {
        // The board is created once, so the callbackManager passed in later calls is ignored.
        if (shareHelper == null) {
            shareHelper = new ShareBoard(callbackManager);
        }
        activity = mainActivity;
        shareConfig = config;
        shareHelper.bindContent(mainActivity, config, shareImagePath, shareTitle, shareText);
    }

    public void shareToSelected() {
        // When offline, the network error text is posted to the handler and nothing is shared.
        // This reads the activity, so share must have run first.
        if (!NetworkUtils.isNetworkAvailable()) {
            Message message = new Message();
            message.what = 1;
            message.obj = activity.getResources().getString(R.string.network_error);
            handler.sendMessage(message);
            return;
        }
        if (shareConfig != null) {
            if (shareConfig.facebookShare || shareConfig.twitterShare
                    || shareConfig.instagramShare || shareConfig.pathShare
                    || shareConfig.whatsappShare) {
                // Only the first flag that is set is acted on, even when several platforms are
                // selected.
                if (shareConfig.facebookShare) {
                    shareHelper.shareFacebook();
                } else if (shareConfig.twitterShare) {
                    shareHelper.shareTwitter();
                } else if (shareConfig.instagramShare) {
                    shareHelper.shareMultiPlatform(4);
                } else if (shareConfig.whatsappShare) {
                    shareHelper.shareMultiPlatform(3);
                }
            } else {
                handler.sendEmptyMessage(1);
                Message message = new Message();
                message.what = 1;
                message.obj = null;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Bound to the main looper, so messages sent from any thread are handled there. No case acts
     * on them; each one is only logged.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.d(logTag, "SHARE MANAGER  HANDLER    " + msg.what + "   " + msg.obj);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
}
