/*
 * Shows a full-screen popup that pages sideways through music videos, with arrow, close and
 * challenge buttons. The constructor copies the videos into a list the popup owns and gives that
 * same list to the RecyclerView and its adapter, then wires callbacks that show or hide the arrows
 * as the centred item changes. playMusic and playMusicDelayed post a message to a handler that
 * holds the popup only weakly. When the message arrives, updateChallengeState enables or greys the
 * challenge button depending on whether the selected music is cached. Dismissal pauses playback
 * and empties the list, and release drops pending messages.
 */
package com.solrorel.me.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solrorel.me.R;
import com.solrorel.me.bean.MVVideoBean;
import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.ui.activity.VideoEditActivity;
import com.solrorel.me.ui.adapter.MusicMVAdapter;
import com.solrorel.me.ui.widgets.refresh.SafeLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MvPopupWindow extends PopupWindow {
    private MvPlayRecyclerView recyclerView;
    private ImageButton rightButton;
    private ImageButton leftButton;
    private View closeButton;
    private RelativeLayout challengeLayout;
    private ImageView challengeIcon;

    private MusicMVAdapter adapter;
    private Context context;
    private List<MVVideoBean> videoList;
    private String logTag = "VideoMVPopopWindow";
    /**
     * Music path last passed to playMusic; a CHECK_MUSIC message acts only when its path equals
     * this value.
     */
    private String selectedMusic;

    private WeakHandler handler;
    /**
     * Starts true so the challenge button works before any music check; updateChallengeState
     * changes it, and challenge taps do nothing while it is false.
     */
    private boolean challengeEnabled = true;
    private OnChallengeListener challengeListener;

    public MvPopupWindow(Activity activity, List<MVVideoBean> videos) {
        context = activity;
        View view = View.inflate(context, R.layout.layout_pop_mv, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.MVPopupAnimStyle);

        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);

        // A popup-owned copy is built so that the clear calls in releaseResources and release
        // leave the caller's list untouched.
        if (videoList == null) {
            videoList = new ArrayList<>();
        } else {
            videoList.clear();
        }

        if (videos != null) {
            videoList.addAll(videos);
        }

        // Must run after the list is filled, because the RecyclerView and the adapter both keep
        // this same list and later clears show up in both.
        initViews(view);

        // Tapping anywhere on the content root dismisses the popup; dismissal also runs the
        // dismiss listener, so releaseResources runs twice on this path.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MvPopupWindow.this.dismiss();
                releaseResources();

            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                releaseResources();
            }
        });

        adapter.notifyDataSetChanged();
        updateArrows();
        // Created last; playMusic and playMusicDelayed skip posting while it is null.
        handler = new WeakHandler(this);
        update();
    }

    /**
     * Pauses the player and empties the list the adapter reads; unlike release, it leaves the
     * handler and its queued messages alone.
     */
    private void releaseResources() {
        if (recyclerView != null) {
            recyclerView.onPausePlayer();
        }

        videoList.clear();
    }

    private void initViews(View view) {
        closeButton = view.findViewById(R.id.iv_mv_close);
        rightButton = (ImageButton) view.findViewById(R.id.iv_mv_right);
        leftButton = (ImageButton) view.findViewById(R.id.iv_mv_left);
        recyclerView = (MvPlayRecyclerView) view.findViewById(R.id.rv_mv_video);
        challengeLayout = (RelativeLayout) view.findViewById(R.id.rl_mv_challenge);
        challengeIcon = (ImageView) view.findViewById(R.id.iv_mv_challenge);

        recyclerView.setLayoutManager(new SafeLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setVideoInfoList(videoList);
        closeButton.setOnClickListener(clickListener);
        challengeLayout.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);

        challengeLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        adapter = new MusicMVAdapter(context, videoList);

        recyclerView.setAdapter(adapter);
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(recyclerView);
        adapter.setOnMVClickListener(new MusicMVAdapter.OnMVClickListener() {
            @Override
            public void onMVClick(int position, MusicMVAdapter.MVHolder holder) {
                recyclerView.playVideo(position, holder);
            }
        });
        // Each position case sets both arrows, then updateArrows hides them again if there are
        // fewer than two videos.
        recyclerView.setLastPostionListener(new ScrollPauseRecyclerView.PositionListener() {
            @Override
            public void onLastPosition() {
                rightButton.setVisibility(View.GONE);
                leftButton.setVisibility(View.VISIBLE);
                updateArrows();
            }

            @Override
            public void onMiddlePosition() {
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                updateArrows();
            }

            @Override
            public void onFirstPosition() {
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                updateArrows();
            }
        });
    }

    /**
     * Only hides; with two or more videos, arrow visibility comes solely from the position
     * callbacks.
     */
    private void updateArrows() {
        if (videoList.size() < 2) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_mv_close:
                    MvPopupWindow.this.dismiss();
                    break;

                case R.id.iv_mv_left:
                    // If the centred position is 0 or negative, the target is below 0 and nothing
                    // scrolls.
                    int prevPos = recyclerView.getCenterPosition() - 1;
                    if (prevPos >= 0) {
                        recyclerView.smoothScrollToPosition(prevPos);
                    }
                    break;
                case R.id.iv_mv_right:
                    // A negative centred position is treated as 0, so the right arrow then scrolls
                    // to item 1; otherwise it targets centre + 1, e.g. centre 2 gives 3.
                    if (recyclerView.getCenterPosition() < 0) {
                        prevPos = 0;
                    } else {
                        prevPos = recyclerView.getCenterPosition();
                    }

                    int nextPosition = prevPos + 1;
                    if (nextPosition <= recyclerView.getAdapter().getItemCount()) {
                        recyclerView.smoothScrollToPosition(nextPosition);
                    }
                    break;

                // The popup is dismissed before the listener is notified.
                case R.id.rl_mv_challenge:
                    if (challengeEnabled) {
                        MvPopupWindow.this.dismiss();
                        if (challengeListener != null) {
                            challengeListener.onChallenge();
                        }
                    }

                    break;
            }
        }
    };

    public interface OnChallengeListener {
        void onChallenge();
    }

    /**
     * For the VideoEditActivity simple name, the close button replaces the challenge button; any
     * other name, null included, shows the challenge button.
     */
    public void updateForSource(String className) {
        if (VideoEditActivity.class.getSimpleName().equals(className)) {
            challengeLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            challengeLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setChallengeListener(OnChallengeListener challengeListener) {
        this.challengeListener = challengeListener;
    }

    /**
     * Records the path as the current selection, then posts the check with no delay, so it runs on
     * a later pass of the handler's looper, not inside this call.
     */
    public void playMusic(String selectedMusic) {
        this.selectedMusic = selectedMusic;
        Message message = Message.obtain();
        message.obj = selectedMusic;
        message.what = CHECK_MUSIC;
        if (handler != null) {
            handler.sendMessageDelayed(message, 0);
        }
    }

    /**
     * Leaves selectedMusic unchanged, so the check posted here takes effect only if this path
     * still equals the last playMusic value when it arrives 100 ms later.
     */
    public void playMusicDelayed(String selectedMusic) {
        Message message = Message.obtain();
        message.obj = selectedMusic;
        message.what = CHECK_MUSIC;
        if (handler != null) {
            handler.sendMessageDelayed(message, 100);
        }
    }

    /**
     * Does nothing unless the message path and selectedMusic are both non-empty and equal, which
     * discards checks for music no longer selected. A cached file enables the challenge button
     * with its normal images; otherwise it is disabled and greyed. Any exception, such as a
     * non-String obj, is logged, not thrown.
     */
    private void updateChallengeState(Message msg) {
        try {
            String savedPath = null;
            if (msg.obj != null) {
                savedPath = (String) msg.obj;
            }

            if (!TextUtils.isEmpty(savedPath) && !TextUtils.isEmpty(selectedMusic) && savedPath.equals(selectedMusic)) {

                if (ImageDownloader.getInstance().findCachedMusic(savedPath) != null) {
                    if (challengeLayout != null) {
                        challengeEnabled = true;
                        challengeLayout.setBackgroundResource(R.drawable.selector_more_music_shoot_bg);
                        challengeIcon.setImageResource(R.drawable.mv_pop_challenge);
                    }
                } else {
                    if (challengeLayout != null) {
                        challengeEnabled = false;
                        challengeIcon.setImageResource(R.drawable.challenge_gray);
                        challengeLayout.setBackgroundResource(R.drawable.shape_music_clip_unselector);
                    }

                }
            }

        } catch (Exception e) {
            Logger.error(logTag, "E:" + e.toString());
        }
    }

    private static final int CHECK_MUSIC = 111;

    /**
     * Holds the popup only through a WeakReference, so queued messages do not keep a closed popup
     * reachable.
     */
    private static class WeakHandler extends Handler {
        // WeakReference to the outer class's instance.
        private WeakReference<MvPopupWindow> popupRef;

        private WeakHandler(MvPopupWindow popupWindow) {
            popupRef = new WeakReference<>(popupWindow);
        }

        private void clear() {
            popupRef.clear();
        }

        /**
         * Routing happens after super, and a message is dropped once the popup has been collected
         * or clear was called.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            MvPopupWindow popupWindow = popupRef.get();
            if (popupWindow == null) return;

            switch (msg.what) {
                case CHECK_MUSIC:
                    popupWindow.updateChallengeState(msg);
                    break;
            }
        }
    }

    /**
     * Removes every queued message and callback, then clears the weak reference so a later message
     * is ignored; the handler stays non-null, so the play methods still post after this.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clear();
        }

        videoList.clear();
    }
}
