/*
 * Shows the status of one video upload over its cover image: a progress bar while uploading or
 * processing, a fail panel with a reason, or a success panel with share buttons. Each show or
 * update call sets the panel visibility and the numeric state together. Click handlers pass that
 * state to the listener, so the caller can tell which phase or failure a close or re-upload tap
 * refers to. The listener arrives through showProgress, and share taps also need setShareInfo;
 * shareTo marks a single target on the task options before calling back.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.VideoUploadManager;

public class VideoUploadBoard extends RelativeLayout {

    private ImageView coverImage;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView tipText;
    private Context context;
    private View rootView;
    private LinearLayout successLayout;
    private RelativeLayout coverLayout;
    private LinearLayout failLayout;
    private ImageView reuploadButton;
    private ImageView closeButton;
    private TextView failText;
    private RelativeLayout stateLayout;
    // 0 none, 1 uploading, 2 upload failed, 3 uploaded, 5 processing, 6 encode failed
    private int state = 0;

    /**
     * Set only by showProgress; until then every close, re-upload and share tap is ignored.
     */
    private UploadBoardListener listener;
    private ImageView facebookButton;
    private ImageView instagramButton;
    private ImageView whatsappButton;
    /**
     * Task options whose share flags shareTo writes; the reference is the caller's object, so the
     * caller sees those changes.
     */
    private VideoUploadManager.UploadTask shareOptions;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;

    public interface UploadBoardListener {
        void onClose(int state);

        void onReupload(int state);

        void onShare(VideoUploadManager.UploadTask shareOptions, String shareTitle, String shareContent, String shareUrl);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Only the XML constructor exists, so the board must be built from a layout or with an
     * AttributeSet.
     */
    public VideoUploadBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without a parent and then added as the single child of this layout.
        rootView = View.inflate(context, R.layout.video_upload_borad_layout, null);
        coverLayout = (RelativeLayout) rootView.findViewById(R.id.video_upload_board_cover_layout);
        stateLayout = (RelativeLayout) rootView.findViewById(R.id.video_upload_board_state_layout);
        coverImage = (ImageView) rootView.findViewById(R.id.video_upload_board_cover_img);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.video_upload_board_progress_ll);
        progressBar = (ProgressBar) rootView.findViewById(R.id.video_upload_board_progressbar);
        tipText = (TextView) rootView.findViewById(R.id.video_upload_board_tip_tv);
        successLayout = (LinearLayout) rootView.findViewById(R.id.video_upload_board_success_layout);
        failLayout = (LinearLayout) rootView.findViewById(R.id.video_upload_board_fail_layout);
        reuploadButton = (ImageView) rootView.findViewById(R.id.video_upload_board_reupload_btn);
        closeButton = (ImageView) rootView.findViewById(R.id.video_upload_board_close_btn);
        failText = (TextView) rootView.findViewById(R.id.video_upload_board_fail_tv);

        facebookButton = (ImageView) rootView.findViewById(R.id.iv_uploadboard_share_facebook);
        instagramButton = (ImageView) rootView.findViewById(R.id.iv_uploadboard_share_ins);
        whatsappButton = (ImageView) rootView.findViewById(R.id.iv_uploadboard_share_whatsapp);

        reuploadButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        facebookButton.setOnClickListener(clickListener);
        instagramButton.setOnClickListener(clickListener);
        whatsappButton.setOnClickListener(clickListener);

        // Starts with every status panel hidden and state 0, while the cover layout stays visible.
        progressLayout.setVisibility(GONE);
        successLayout.setVisibility(GONE);
        failLayout.setVisibility(GONE);
        stateLayout.setVisibility(GONE);
        state = 0;

        addView(rootView);
    }

    /**
     * Processing uses the secondary progress channel and uploading the primary one, the other
     * being set to 0; both start at 8, the same floor updateProgress applies.
     */
    public void showProgress(UploadBoardListener listener, boolean isReprocess) {
        stateLayout.setVisibility(VISIBLE);
        progressLayout.setVisibility(VISIBLE);
        successLayout.setVisibility(GONE);
        failLayout.setVisibility(GONE);

        if (isReprocess) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(8);
            tipText.setText("Being processed ...");
            state = 5;

        } else {
            progressBar.setProgress(8);
            progressBar.setSecondaryProgress(0);
            tipText.setText("Being uploaded ...");
            state = 1;

        }
        this.listener = listener;
    }

    public void setCover(String file) {
        Logger.debug("VideoOffScreenEncoder", "UPLOADBORAD  SETCOVER  " + file);
        if (file != null) {
            ImageLoader.getInstance().displayImage("file://" + file, coverImage, ImageOptions.coverOptions);
        } else {
            coverImage.setImageResource(R.drawable.girl1);
        }
    }

    /**
     * Reopens the progress panel if another panel replaced it, so a progress event after showFail
     * switches back to the bar. Values below 8 are raised to 8: 3 shows as 8, while 50 stays 50.
     */
    public void updateProgress(int progress, boolean isReprocess) {
        if (progressLayout.getVisibility() != VISIBLE) {
            stateLayout.setVisibility(VISIBLE);
            progressLayout.setVisibility(VISIBLE);
            successLayout.setVisibility(GONE);
            failLayout.setVisibility(GONE);
        }

        progress = progress < 8 ? 8 : progress;
        if (isReprocess) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(progress);
            state = 5;

        } else {
            progressBar.setProgress(progress);
            progressBar.setSecondaryProgress(0);
            state = 1;
        }
    }

    /**
     * Hides the whole board, not just its panels; none of the show methods set the board's own
     * visibility back to VISIBLE, so the caller must do that.
     */
    public void hide() {
        state = 0;
        setVisibility(GONE);
    }

    public int getState() {
        return state;
    }

    /**
     * Unlike showEncodeFail and showSuccess, it does not change stateLayout, so the fail panel
     * appears only once an earlier call has made stateLayout visible.
     */
    public void showFail() {
        progressLayout.setVisibility(GONE);
        failLayout.setVisibility(VISIBLE);
        successLayout.setVisibility(GONE);
        failText.setText(R.string.video_upload_board_fail_str);
        state = 2;
    }

    public void showEncodeFail() {
        stateLayout.setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
        failLayout.setVisibility(VISIBLE);
        successLayout.setVisibility(GONE);
        failText.setText(R.string.video_encode_fail);
        state = 6;
    }

    public void showSuccess() {
        stateLayout.setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
        failLayout.setVisibility(GONE);
        successLayout.setVisibility(VISIBLE);
        state = 3;
    }

    /**
     * Close and re-upload pass the current state through, letting the listener tell an upload
     * failure (2) from an encode failure (6) or a tap during progress.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.video_upload_board_close_btn:
                    if (listener != null) {
                        listener.onClose(state);
                    }
                    break;
                case R.id.video_upload_board_reupload_btn:
                    if (listener != null) {
                        listener.onReupload(state);
                    }
                    break;
                case R.id.iv_uploadboard_share_facebook:
                case R.id.iv_uploadboard_share_ins:
                case R.id.iv_uploadboard_share_whatsapp:
                    shareTo(v.getId());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the data for the next share tap; nothing is checked here.
     */
    public void setShareInfo(VideoUploadManager.UploadTask shareOptions, String shareTitle, String shareContent, String shareUrl) {
        this.shareOptions = shareOptions;
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareUrl = shareUrl;
    }

    /**
     * Acts only when task options and a listener exist and none of the Facebook, Instagram or
     * WhatsApp flags is set yet. It sets exactly one target flag and clears the rest, Twitter
     * included; any id other than Facebook or WhatsApp counts as Instagram. The chosen flag stays
     * set on the task, so a second share tap does nothing until the caller resets the flags.
     */
    private void shareTo(int id) {
        if (shareOptions != null && listener != null
                && !shareOptions.facebookShare && !shareOptions.instagramShare && !shareOptions.whatsappShare) {

            if (id == R.id.iv_uploadboard_share_facebook) {
                shareOptions.facebookShare = true;
                shareOptions.whatsappShare = false;
                shareOptions.instagramShare = false;
                shareOptions.twitterShare = false;

            } else if (id == R.id.iv_uploadboard_share_whatsapp) {
                shareOptions.facebookShare = false;
                shareOptions.whatsappShare = true;
                shareOptions.instagramShare = false;
                shareOptions.twitterShare = false;

            } else {
                shareOptions.facebookShare = false;
                shareOptions.twitterShare = false;
                shareOptions.instagramShare = true;
                shareOptions.whatsappShare = false;
            }
            listener.onShare(shareOptions, shareTitle, shareContent, shareUrl);
        }
    }
}
