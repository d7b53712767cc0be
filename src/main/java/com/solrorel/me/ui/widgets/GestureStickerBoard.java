/*
 * A horizontal picker of face stickers that lets the user select up to three at a time and reports
 * each choice to a StickerBoardListener as the sticker's download path. The list starts with a
 * placeholder at index 0, which clears all selections. It is filled first from cached JSON on an
 * executor thread, then from a network request whose successful response replaces the list and
 * refreshes the cache. StickerHandler moves list changes, the request and parsing onto the thread
 * that built the view. Stickers not yet on disk are downloaded on selection, and the download
 * listener reports them once finished if they are still selected.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.bean.StickerBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.DownloadManager;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.StoragePaths;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import com.solrorel.me.json.JsonUtils;

public class GestureStickerBoard extends RelativeLayout {

    private RecyclerView stickerRecycler;
    private StickerAdapter adapter;
    private TextView tipText;
    private View divider;

    /**
     * Adapter positions of the chosen stickers, at most three; position 0 is never added, since
     * clicking it clears the set.
     */
    private Set<Integer> selectedPositions = new HashSet<Integer>();
    private List<StickerBean.StickerModel> stickers = new ArrayList<StickerBean.StickerModel>();
    private String stickerDir = StoragePaths.faceStickerPath;
    private LinearLayout rootLayout;
    private final String logTag = getClass().getSimpleName();

    private Context context;
    private StickerBoardListener listener;
    private RequestHandle stickerRequest;
    /**
     * Key under which the last successful list response is stored and read back at startup.
     */
    private String cacheKey = "gestureStickerKey";
    /**
     * Set only by a successful network parse, so a list shown from cache alone still lets a
     * network change trigger a new request.
     */
    private boolean loaded = false;
    private StickerHandler handler;

    /**
     * Matches finished or failed downloads to models by source URL, sets their status and redraws
     * the list.
     */
    private DownloadManager.StickerDownloadListener downloadListener = new DownloadManager.StickerDownloadListener() {

        @Override
        public void onSuccess(String path, final File file, StickerBean.BeautyBean beautyBean) {
            Logger.d(logTag, "mDownloadLister onSuccess " + path);
            if (stickers != null) {
                for (StickerBean.StickerModel model : stickers) {
                    if (path.equals(model.getSource_url())) {
                        model.setStatus(2);
                        Logger.d(logTag, "mDownloadLister  onSuccess " + path);

                        // Selections are kept by position, so the index is looked up again; a
                        // sticker picked while its download ran is reported only now, once its
                        // file exists.
                        if (selectedPositions.contains(stickers.indexOf(model)) && listener != null) {
                            listener.onStickerSelected(model.getDownload_path());
                        }
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(String path) {
            for (StickerBean.StickerModel model : stickers) {
                if (path.equals(model.getSource_url())) {
                    // Status 0 brings back the download icon, and a later click on the item starts
                    // the download again.
                    model.setStatus(0);
                    adapter.notifyDataSetChanged();
                    Logger.d(logTag, "mDownloadLister  onFailure " + path);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

    };

    public GestureStickerBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
    }

    public GestureStickerBoard(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        this.context = context;
        // The handler binds to the looper of the constructing thread, where all later list changes
        // are made.
        handler = new StickerHandler(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.sticker_edit_board, this);
        stickerRecycler = (RecyclerView) rootView.findViewById(R.id.rev_stciker_edit);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(linearLayoutManager);
        // position 0 is the empty "no sticker" entry
        stickers.add(new StickerBean.StickerModel(null));
        adapter = new StickerAdapter();
        // The stable ids are the positions themselves, as getItemId returns them.
        adapter.setHasStableIds(true);
        stickerRecycler.setAdapter(adapter);
        tipText = (TextView) rootView.findViewById(R.id.tv_sticker_board_tip);
        divider = rootView.findViewById(R.id.sticker_board_line);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_sticker_board_root);
        tipText.setVisibility(VISIBLE);
        divider.setVisibility(VISIBLE);
        // The download listener and the event bus both hold this view until it leaves its window,
        // and again once it is attached again.
        DownloadManager.getInstance().addDownloadListener(downloadListener);
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already registered, so this check keeps a first attach from registering
        // twice and re-registers only after a detach.
        if (!EventBusHolder.getEventBus().isRegistered(this)) {
            DownloadManager.getInstance().addDownloadListener(downloadListener);
            EventBusHolder.getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        DownloadManager.getInstance().removeDownloadListener(downloadListener);
        EventBusHolder.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Holds the board weakly so pending messages do not keep a discarded view alive; once it is
     * collected, messages are ignored.
     */
    private static class StickerHandler extends Handler {
        private WeakReference<GestureStickerBoard> boardRef;

        private static final int REFRESH_ADAPTER = 100;
        private static final int STICKER_REQUEST = 101;
        private static final int STICKER_RESPONSE = 102;

        private StickerHandler(GestureStickerBoard board) {
            boardRef = new WeakReference<GestureStickerBoard>(board);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Posted Runnables run in the base dispatch and carry what 0, so the switch below
            // ignores them.
            super.dispatchMessage(msg);
            GestureStickerBoard board = boardRef.get();
            if (board != null) {
                switch (msg.what) {
                    case REFRESH_ADAPTER:
                        board.refreshAdapter();
                        break;
                    case STICKER_REQUEST:
                        board.requestStickerList();
                        break;
                    case STICKER_RESPONSE:
                        // The response body arrives as the message object sent from
                        // requestStickerList's callback.
                        try {
                            board.parseStickerResponse((String) msg.obj);
                        } catch (Exception e) {
                        }
                        break;
                }
            }

        }
    }

    /**
     * Runs on the executor thread: shows the cached list if it parses with a success head, then
     * asks the handler to fetch a fresh list, even when the cache is empty or unreadable, unless
     * context is null.
     */
    private void loadCachedStickers() {
        String cache = CacheUtil.readCache(cacheKey);
        String threadName = Thread.currentThread().getName();
        Logger.d(logTag, "displayCacheData  " + cache + "  " + threadName);
        if (!TextUtils.isEmpty(cache)) {
            try {
                StickerBean bean = JsonUtils.fromJson(cache,
                        StickerBean.class);
                if (bean.getHead().isSuccess()) {
                    final List<StickerBean.StickerModel> beans = bean.getBody();
                    if (beans != null) {
                        DownloadManager.getInstance().preloadStickers(beans, 0);
                        // Returning here also skips the network request at the end.
                        if (context == null) {
                            return;
                        }
                        // The adapter's backing list is changed and notified on the handler's
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stickers.clear();
                                // The placeholder is re-added first so real stickers keep
                                // positions from 1 upward.
                                stickers.add(new StickerBean.StickerModel(null));
                                stickers.addAll(beans);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger.e(logTag, e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        // Sent even after a cache hit, so the cached list is replaced once the network answers.
        handler.sendEmptyMessage(StickerHandler.STICKER_REQUEST);
    }

    private void initData() {
        // Cache reading and parsing happen off the constructing thread.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String threadName = Thread.currentThread().getName();
                Logger.d(logTag, "initData  " + threadName);
                loadCachedStickers();
            }
        });

    }

    /**
     * Receives the download path of each sticker as it is selected or deselected.
     */
    public interface StickerBoardListener {

        void onStickerSelected(String downloadPath);

        void onStickerDeselected(String downloadPath);
    }

    public void setStickerBoardListener(StickerBoardListener listener) {
        this.listener = listener;
    }

    private class StickerAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_edit, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Logger.d(logTag, "onBindViewHolder " + position);
            StickerViewHolder viewHolder = (StickerViewHolder) holder;
            // The holder keeps its position for onClick, which looks stickers up by index.
            viewHolder.setPosition(position);
            if (selectedPositions.contains(position)) {
                viewHolder.itemRoot.setSelected(true);
                viewHolder.selectedIcon.setVisibility(VISIBLE);
            } else {
                viewHolder.itemRoot.setSelected(false);
                viewHolder.selectedIcon.setVisibility(GONE);
            }
            // The placeholder has no model, so it only shows the fixed empty drawable.
            if (position == 0) {
                viewHolder.stickerImage.setImageResource(R.drawable.face_sticker_null);
                viewHolder.downloadIcon.setVisibility(GONE);
            } else {
                if (position < stickers.size()) {
                    StickerBean.StickerModel model = stickers.get(position);
                    ImageLoader.getInstance().displayImage(model.getImg_url(), viewHolder.stickerImage, ImageOptions.displayOptions);
                    int status = model.getStatus();
                    // Status 2 is what a finished download sets, 0 what a failed one sets and 3
                    // what a click that starts a download sets; any status other than 2 or 0 shows
                    // the progress bar.
                    if (status == 2) {
                        viewHolder.downloadIcon.setVisibility(GONE);
                        viewHolder.progressBar.setVisibility(GONE);
                    } else if (status == 0) {
                        viewHolder.downloadIcon.setVisibility(VISIBLE);
                        viewHolder.progressBar.setVisibility(GONE);
                    } else {
                        viewHolder.downloadIcon.setVisibility(VISIBLE);
                        viewHolder.progressBar.setVisibility(VISIBLE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return stickers == null ? 0 : stickers.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private boolean liveMode = false;

    private class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView stickerImage;
        public ProgressBar progressBar;
        public RelativeLayout itemRoot;
        private int position;
        public ImageView downloadIcon;
        public RelativeLayout centerViews;
        public ImageView selectedIcon;

        public StickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.iv_item_sticker);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_itme_sticker);
            itemRoot = (RelativeLayout) itemView.findViewById(R.id.rl_sticker_item_root);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download_icon);
            centerViews = (RelativeLayout) itemView.findViewById(R.id.rl_center_views);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_sticker_selected);
            itemRoot.setOnClickListener(this);
            if (liveMode) {
                itemRoot.setBackgroundResource(R.drawable.selector_sticker_bg_live);
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_sticker_item_root:

                    // Position 0 deselects everything: the listener hears a deselect for each
                    // chosen sticker before the set is cleared.
                    if (position == 0) {
                        if (selectedPositions.size() > 0) {
                            for (Integer integer : selectedPositions) {
                                if (listener != null) {
                                    listener.onStickerDeselected(stickers.get(integer).getDownload_path());
                                }
                            }
                            selectedPositions.clear();
                        }
                    } else if (position < stickers.size()) {
                        if (selectedPositions.contains(position)) {
                            // position is autoboxed, so Set.remove(Object) drops that index from
                            // the set.
                            selectedPositions.remove(position);
                            if (listener != null) {
                                listener.onStickerDeselected(stickers.get(position).getDownload_path());
                            }
                        } else if (selectedPositions.size() < 3) {
                            selectedPositions.add(position);
                            final StickerBean.StickerModel model = stickers.get(position);
                            // Only a sticker already on disk is reported now; one at status 0 is
                            // marked 3 and downloaded, and the download listener reports it on
                            // success if it is still selected.
                            if (model.getStatus() == 2) {

                                if (listener != null) {
                                    String downloadPath = null;
                                    if (position < stickers.size()) {
                                        downloadPath = stickers.get(position).getDownload_path();
                                    }
                                    listener.onStickerSelected(downloadPath);
                                }
                            } else if (model.getStatus() == 0) {
                                model.setStatus(3);
                                DownloadManager.getInstance().startDownload(model);
                            }
                        }
                    }
                    // Redraws every item so selection marks and status icons match the new state.
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts the fixed face sticker parameters; without a network nothing is sent, and
     * onNetworkChange may call this again later.
     */
    private void requestStickerList() {
        if (NetworkUtils.isNetworkAvailable()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "face");
            params.put("pn", "0");
            params.put("rn", "50");
            stickerRequest = ApiClient.postRequest(ApiUrls.videoStickerList, params, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    String threadName = Thread.currentThread().getName();
                    Logger.d(logTag, "VIDEO_STICKER_LIST  response: " + response + "    " + threadName);
                    Message message = Message.obtain();
                    message.obj = response;
                    message.what = StickerHandler.STICKER_RESPONSE;
                    // The body is handed to the handler so parsing and list changes run on the
                    // handler's thread.
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    error.printStackTrace();
                    Logger.e(logTag, error.getLocalizedMessage());
                }
            });
        }
    }

    private void parseStickerResponse(String response) {
        try {
            StickerBean bean = JsonUtils.fromJson(response, StickerBean.class);
            // Only a response with a success head is cached and replaces the list; a parse error
            // is logged and leaves the list as it was.
            if (bean.getHead().isSuccess()) {
                loaded = true;
                CacheUtil.saveCache(cacheKey, response);
                List<StickerBean.StickerModel> beans = bean.getBody();
                if (beans != null) {
                    DownloadManager.getInstance().preloadStickers(beans, 1);
                    stickers.clear();
                    stickers.add(new StickerBean.StickerModel(null));
                    stickers.addAll(beans);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Logger.e(logTag, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    @Subscribe
    public void onNetworkChange(String string) {
        if ("NETWORK_CHANGE".equals(string)) {
            if (NetworkUtils.isNetworkAvailable()) {
                // Requests again only if no network list has loaded yet or the list holds just the
                // placeholder.
                if (!loaded || stickers == null || stickers.size() <= 1) {
                    requestStickerList();
                }
            }
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
