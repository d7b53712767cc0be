/*
 * Runs a live room in one of two roles, fixed at creation by the isHost extra. A host previews
 * through LiveRecordFragment and waits for the IM socket's first "init" message, whose client id
 * starts createRoom; that reply brings the room id and publish URL, and only then are the three
 * pages built. A viewer builds the pages at once with the intent's room id, shows the room
 * picture, and plays the stream in IjkMediaPlayer when go2PlayLive gets the room's source URL. The
 * player's first rendered frame comes back over the event bus as "LIVE_START" and hides the
 * picture.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.LiveCreateInfoBean;
import com.solrorel.me.bean.LiveDataBean;
import com.solrorel.me.bean.LiveHostInfoBean;
import com.solrorel.me.bean.LiveMsgInfo;
import com.solrorel.me.bean.LiveRoomInfoBean;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.BaseActivity;
import com.solrorel.me.ui.fragment.LiveHostInfoFragment;
import com.solrorel.me.ui.fragment.LiveInfoFragment;
import com.solrorel.me.ui.fragment.LiveRecordFragment;
import com.solrorel.me.ui.fragment.LiveViewersInfoFragment;
import com.solrorel.me.ui.widgets.BeautyEditBoard;
import com.solrorel.me.ui.widgets.GestureStickerBoard;
import com.solrorel.me.ui.widgets.StickerEditBoard;
import com.solrorel.me.ui.widgets.live.im.ImListener;
import com.solrorel.me.ui.widgets.live.im.ImSocketClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直播间: the host publishes through LiveRecordFragment, a viewer plays the room's stream. Three pages
 * lie over the video: host info, the room (chat, gifts) and the viewers. The IM socket's messages go
 * to the room page over the event bus.
 */
public class LiveActivity extends BaseActivity {

    private static final String TAG = "LiveActivity";
    /**
     * Indexes into pages, whose order initPages fixes: 0 is host info, 1 is the room, 2 is the
     * viewers.
     */
    private static final int PAGE_ROOM = 1;
    private static final int PAGE_VIEWERS = 2;

    private boolean isHost;
    /**
     * Comes from the intent for a viewer and is replaced by onNewIntent; for a host it stays null
     * until createRoom succeeds, which endLive checks.
     */
    private String roomId;
    /**
     * Null until the socket's first init message; the change from null is what makes a host create
     * its room.
     */
    private String mClientId;
    /**
     * The URL the player was started with, so repeated room info does not restart the stream;
     * releasePlayer clears it.
     */
    private String mPlayUrl;

    private ViewPager vp_live;
    private ImageView iv_live_cover;
    private SurfaceView sv_live_player;
    private IjkMediaPlayer mPlayer;
    /**
     * The last keyboard state told to the room page, so the page hears only changes.
     */
    private boolean keyboardShown;

    private LiveRecordFragment recordFragment;
    private LiveHostInfoFragment hostInfoFragment;
    private LiveInfoFragment liveInfoFragment;
    private LiveViewersInfoFragment viewersInfoFragment;
    /**
     * Null until initPages runs, which for a host waits for createRoom; until then isVisible
     * answers false.
     */
    private List<Fragment> pages;
    private ImSocketClient imClient;

    /**
     * Opens a room as a viewer; its picture shows until the stream starts.
     */
    public static void start(Context context, String roomId, String livePic) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("isHost", false);
        intent.putExtra("roomId", roomId);
        intent.putExtra("livePic", livePic);
        // Starting an activity from a non-activity context needs NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_live;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHost = getIntent().getBooleanExtra("isHost", false);
        roomId = getIntent().getStringExtra("roomId");
        vp_live = (ViewPager) findViewById(R.id.vp_live);
        iv_live_cover = (ImageView) findViewById(R.id.iv_live_cover);
        sv_live_player = (SurfaceView) findViewById(R.id.sv_live_player);
        watchKeyboard(findViewById(R.id.rl_live_root));
        // Undone in onDestroy; until then onLiveEnd and onMessageEvent receive bus events on the
        // main thread.
        EventBusHolder.getEventBus().register(this);

        imClient = new ImSocketClient();
        // The listener is set before start so that the first init message, which carries the
        // client id, reaches ImEvents.
        imClient.setListener(new ImEvents());
        if (isHost) {
            // The camera previews at once; the room is created once the IM socket has a client id.
            sv_live_player.setVisibility(View.GONE);
            iv_live_cover.setVisibility(View.GONE);
            Bundle args = new Bundle();
            // The room does not exist yet; createRoom later passes its id through setRoomId.
            args.putString("room_id", "");
            recordFragment = new LiveRecordFragment();
            recordFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_live_record, recordFragment).commit();
        } else {
            ImageLoader.getInstance().displayImage(getIntent().getStringExtra("livePic"), iv_live_cover);
            sv_live_player.getHolder().addCallback(new PlayerSurface());
            // A viewer's pages start without a client id, which deliverClientId hands to the room
            // page once the socket sends one.
            initPages(null);
        }
        imClient.start();
    }

    private void initPages(String greenLive) {
        Bundle args = new Bundle();
        args.putBoolean("isHost", isHost);
        args.putString("room_id", roomId);
        // Null for a viewer at this point; for a host, the id the room was created with.
        args.putString("client_id", mClientId);
        args.putString("green_live", greenLive);
        liveInfoFragment = new LiveInfoFragment();
        liveInfoFragment.setArguments(args);
        hostInfoFragment = new LiveHostInfoFragment();
        // These two pages take their data through initData, while the room page takes it through
        // its arguments.
        hostInfoFragment.initData(isHost, roomId);
        viewersInfoFragment = new LiveViewersInfoFragment();
        viewersInfoFragment.initData(isHost, roomId);
        pages = Arrays.asList(hostInfoFragment, liveInfoFragment, viewersInfoFragment);
        vp_live.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // A limit of 2 keeps all three pages alive even from either end page, so the room page's
        // view is not destroyed when the user swipes to a side page.
        vp_live.setOffscreenPageLimit(2);
        vp_live.setCurrentItem(PAGE_ROOM);
        vp_live.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The side pages are told through resume each time they are selected; the room
                // page gets no call.
                if (position == 0) {
                    hostInfoFragment.resume();
                } else if (position == PAGE_VIEWERS) {
                    viewersInfoFragment.resume();
                }
            }
        });
    }

    /**
     * The host's room: created on the server, then published to and joined by the IM client.
     */
    private void createRoom() {
        HashMap<String, String> map = new HashMap<>();
        map.put("clientId", mClientId);
        ApiClient.post(ApiUrls.baseUrl + "/live/create", map, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                LiveCreateInfoBean bean = JsonUtils.fromJson(content, LiveCreateInfoBean.class);
                // The reply may come after the user has left; a reply that does not parse, or has
                // no head, is dropped without a message.
                if (isFinishing() || bean == null || bean.getHead() == null) {
                    return;
                }
                // Status 100 calls go2Login; any other non-zero status, or a reply without a body,
                // shows the server's message; both cases close the screen.
                if (bean.getHead().getStatus() == 100) {
                    go2Login();
                    finish();
                } else if (bean.getHead().getStatus() != 0 || bean.getBody() == null) {
                    ToastUtils.show(LiveActivity.this, bean.getHead().getMsg());
                    finish();
                } else {
                    // Order matters: the room id and client id reach the record fragment before
                    // publishing starts, and the pages are built last so they get the new room id
                    // and the reply's green_live value.
                    roomId = bean.getBody().getRoom_id();
                    recordFragment.setRoomId(roomId);
                    recordFragment.onReceivedClientId(mClientId);
                    recordFragment.startPublish(bean.getBody().getPublis_url());
                    initPages(bean.getBody().getGreen_live());
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // A failure closes a host's screen, as no room exists without this call.
                if (!isFinishing()) {
                    showNetErrorTip();
                    finish();
                }
            }
        });
    }

    private void onReceivedClientId(String clientId) {
        Logger.debug(TAG, "client id " + clientId);
        // Only the first id creates a host's room; createRoom hands it to the record fragment and
        // the pages itself, hence the early return. A later init message forwards the new id to
        // the record fragment, if there is one, and to the room page.
        boolean first = mClientId == null;
        mClientId = clientId;
        if (isHost && first) {
            createRoom();
            return;
        }
        if (recordFragment != null) {
            recordFragment.onReceivedClientId(clientId);
        }
        deliverClientId();
    }

    /**
     * The room page takes the client id once its view exists (the pager creates it on layout).
     */
    private void deliverClientId() {
        // For a host whose room is not yet created, the room page does not exist; the id reaches
        // it through initPages' arguments instead.
        if (liveInfoFragment == null || isFinishing()) {
            return;
        }
        if (liveInfoFragment.getView() != null) {
            liveInfoFragment.onReceivedClientId(mClientId);
        } else {
            // Retries on the next message-queue turn until the pager has created the room page's
            // view, or the screen is finishing.
            vp_live.post(new Runnable() {
                @Override
                public void run() {
                    deliverClientId();
                }
            });
        }
    }

    private class ImEvents implements ImListener {
        @Override
        public void onMessage(String text) {
            String type = JsonUtils.getValue(text, "type");
            if ("init".equals(type)) {
                final String clientId = JsonUtils.getValue(text, "client_id");
                // Handled on the main thread because it touches fragments and may start a network
                // call; an empty client id is ignored.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !TextUtils.isEmpty(clientId)) {
                            onReceivedClientId(clientId);
                        }
                    }
                });
            } else if (type != null && !"ping".equals(type)) {
                LiveMsgInfo info = JsonUtils.fromJson(text, LiveMsgInfo.class);
                if (info != null) {
                    EventBusHolder.getEventBus().post(info);
                }
            }
        }

        @Override
        public void onResponse(int code, String text) {
        }

        @Override
        public void onError(Throwable error, int code, String text) {
            Logger.error(TAG, "im error " + code + " " + text);
        }

        @Override
        public void onClosed(int code, String reason) {
        }
    }

    public boolean isVisible(Fragment fragment) {
        // indexOf gives -1 for a fragment not among the pages, so such a fragment never counts as
        // visible.
        return pages != null && pages.indexOf(fragment) == vp_live.getCurrentItem();
    }

    public void switchBeautyFilter(boolean isChecked) {
        // Only a host has a record fragment, so for a viewer these camera and beauty calls do
        // nothing.
        if (recordFragment != null) {
            recordFragment.switchBeautyFilter(isChecked);
        }
    }

    public void initFaceppEditBoard(BeautyEditBoard beautyBoard, StickerEditBoard stickerBoard, GestureStickerBoard gestureBoard) {
        if (recordFragment != null) {
            recordFragment.initFaceppEditBoard(beautyBoard, stickerBoard, gestureBoard);
        }
    }

    public boolean isBeautyOn() {
        return recordFragment != null && recordFragment.ismBeautyOn();
    }

    public void switchCamera() {
        if (recordFragment != null) {
            recordFragment.switchCamera();
        }
    }

    /**
     * The stream failed for good: the host's show ends.
     */
    public void showCloseTip() {
        showWarningDialog(getString(R.string.live_interrupted), true);
    }

    public void showNetErrorTip() {
        ToastUtils.show(this, getString(R.string.network_error));
    }

    /**
     * The host asks before ending the show; ending closes the room, whose summary then shows.
     */
    public void showDiscardPopwindow() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.live_end_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endLive();
                    }
                })
                .show();
    }

    /**
     * A message from the server; with closeLive, OK ends the show (the host's) or leaves it.
     */
    public void showWarningDialog(String msg, final boolean closeLive) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(!closeLive)
                .setPositiveButton(R.string.ok, closeLive ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endLive();
                    }
                } : null)
                .show();
    }

    private void endLive() {
        // A host whose room exists stops publishing and stays, because the end summary arrives
        // later through onLiveEnd; a host without a room, or a viewer, just leaves.
        if (isHost && roomId != null) {
            recordFragment.stopPublish();
        } else {
            finish();
        }
    }

    /**
     * A viewer's room is online: its stream plays under the pages and the host's name shows.
     */
    public void go2PlayLive(LiveRoomInfoBean.LiveRoomInfo info) {
        if (isHost || info == null) {
            return;
        }
        // The host's name and icon are refreshed on every call, even when the stream stays the
        // same.
        hostInfoFragment.setHostInfo(info.getAnchor_icon(), info.getAnchor_name());
        viewersInfoFragment.setHostInfo(info.getAnchor_icon(), info.getAnchor_name());
        // An empty URL, or the one already playing, leaves the player as it is.
        if (TextUtils.isEmpty(info.getSource_url()) || info.getSource_url().equals(mPlayUrl)) {
            return;
        }
        // The old player goes first; mPlayUrl is set afterwards because releasePlayer clears it.
        releasePlayer();
        mPlayUrl = info.getSource_url();
        mPlayer = new IjkMediaPlayer();
        mPlayer.setScreenOnWhilePlaying(true);
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.start();
            }
        });
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Rendering start and buffering changes go out on the event bus; LIVE_START also
                // hides the room picture in onMessageEvent.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    EventBusHolder.getEventBus().post("LIVE_START");
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    EventBusHolder.getEventBus().post("LIVE_BUFFERING_START");
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    EventBusHolder.getEventBus().post("LIVE_BUFFERING_END");
                }
                return false;
            }
        });
        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Logger.error(TAG, "play error " + what + " " + extra);
                showNetErrorTip();
                return true;
            }
        });
        try {
            mPlayer.setDataSource(this, Uri.parse(mPlayUrl));
            // The surface may not exist yet when this runs; PlayerSurface attaches it in
            // surfaceCreated.
            if (sv_live_player.getHolder().getSurface() != null && sv_live_player.getHolder().getSurface().isValid()) {
                mPlayer.setSurface(sv_live_player.getHolder().getSurface());
            }
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // A bad data source only writes a log line and the room picture stays; mPlayUrl
            // remains set, so the same URL is not tried again until releasePlayer runs.
            Logger.error(TAG, "play " + mPlayUrl + ": " + e);
        }
    }

    /**
     * The surface comes and goes with the window, for example when the app goes to the background;
     * the player is detached when the surface is destroyed and attached again when a new one is
     * created.
     */
    private class PlayerSurface implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mPlayer != null) {
                mPlayer.setSurface(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mPlayer != null) {
                mPlayer.setSurface(null);
            }
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Cleared even when there is no player, so a later go2PlayLive with the same URL starts
        // playback again.
        mPlayUrl = null;
    }

    /**
     * The show has ended (the server's summary, or the room's finish message): the host info page
     * shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveEnd(LiveHostInfoBean.LiveHostInfo hostInfo) {
        // Playback stops first; when the pages do not exist yet, as for a host before its room is
        // created, nothing more happens.
        releasePlayer();
        if (hostInfoFragment != null) {
            hostInfoFragment.showEnd(hostInfo);
            vp_live.setCurrentItem(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if ("LIVE_JUMP_PAGE3".equals(message)) {
            vp_live.setCurrentItem(PAGE_VIEWERS);
        } else if ("LIVE_START".equals(message)) {
            iv_live_cover.setVisibility(View.GONE);
        } else if ("force_show_dialog".equals(message)) {
            // The IM socket gave up reconnecting: the show cannot go on.
            if (recordFragment != null) {
                // Only a host has a record fragment to check; both roles then get a dialog whose
                // OK ends the show.
                recordFragment.checkVideoStream();
            }
            showWarningDialog(getString(R.string.message_checknet), true);
        }
    }

    /**
     * Another room opened over this one (push, link): the pages switch to it as a viewer.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newRoom = intent.getStringExtra("roomId");
        // A host's room is never switched, and reopening the current room changes nothing.
        if (isHost || TextUtils.isEmpty(newRoom) || newRoom.equals(roomId)) {
            return;
        }
        setIntent(intent);
        roomId = newRoom;
        releasePlayer();
        iv_live_cover.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(intent.getStringExtra("livePic"), iv_live_cover);
        // The pages were built with the old room id; this event carries the new one to its
        // subscribers.
        EventBusHolder.getEventBus().post(new LiveDataBean(roomId));
        vp_live.setCurrentItem(PAGE_ROOM);
        // The socket's id stays valid across rooms, so it is handed to the room page again; if
        // none has arrived yet, the init message delivers it.
        if (mClientId != null) {
            deliverClientId();
        }
    }

    /**
     * Tells the room page when the soft keyboard shows or hides, and its height.
     */
    private void watchKeyboard(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                // Keyboard height is the root view's height minus the bottom of the visible frame.
                int keyboardHeight = screenHeight - visible.bottom;
                // A quarter of the screen separates a keyboard from system bars: with a 1920px
                // root and a visible bottom at 1100, 820 > 480 counts as shown, while a 130px
                // navigation bar does not.
                boolean shown = keyboardHeight > screenHeight / 4;
                // The state is stored only once the room page can be told, so a change that
                // happens before its view exists is still reported later.
                if (shown != keyboardShown && liveInfoFragment != null && liveInfoFragment.getView() != null) {
                    keyboardShown = shown;
                    liveInfoFragment.onKeyboardChange(shown, keyboardHeight);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once the end summary shows, back leaves at once, after the record fragment has handled
        // it.
        if (hostInfoFragment != null && hostInfoFragment.isShowEnd()) {
            if (recordFragment != null) {
                recordFragment.onBackPressed();
            }
            finish();
        } else if (liveInfoFragment == null || !liveInfoFragment.onBackPressed()) {
            // A host whose room exists must confirm before ending; a viewer, or a host still
            // waiting for its room, leaves directly.
            if (isHost && liveInfoFragment != null) {
                showDiscardPopwindow();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBusHolder.getEventBus().unregister(this);
        // Stopping the socket here means ImEvents gets no messages after the activity is
        // destroyed.
        imClient.stop();
        releasePlayer();
        super.onDestroy();
    }
}
