/*
 * Shows a horizontal strip of face stickers with a fixed "no sticker" placeholder in the first
 * slot. The strip is filled first from a cached server response and then from a fresh one, and the
 * user's choice is reported through StickerBoardListener. Construction reads the cache on an
 * executor thread; the handler swaps the models in, then HANDLER_INITED starts the server request,
 * whose response comes back through the same handler and replaces both the list and the cache.
 * Tapping a sticker that is not downloaded starts a download through the shared DownloadManager,
 * and this class's download listener marks the model ready and reports it if that slot is still
 * selected. A NETWORK_CHANGE event retries the request, and release() cancels the request, drops
 * queued messages and unregisters both listeners.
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
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import com.solrorel.me.json.JsonUtils;

public class StickerEditBoard extends RelativeLayout {
    /**
     * Position in stickers of the highlighted slot, where 0 is the placeholder. It is set on every
     * tap and is not reset when the list is replaced.
     */
    private int selectedIndex = 0;
    private RecyclerView recyclerView;
    private StickerAdapter stickerAdapter;
    /**
     * Slot 0 is always a placeholder built from null, and server models start at slot 1, so
     * sticker n of a response sits at position n + 1. The adapter reads this list directly, so
     * every change must be followed by notifyDataSetChanged.
     */
    private List<StickerBean.StickerModel> stickers = new ArrayList<>();
    private Context context;
    private String defaultDir = StoragePaths.faceStickerPath;
    private StickerBoardListener boardListener;
    private RequestHandle requestHandle;
    private BoardHandler handler;
    private final String logTag = getClass().getSimpleName();
    /**
     * Key under which the raw JSON of the last accepted server response is saved, and from which
     * it is read back on the next construction.
     */
    private String cacheKey = "faceStickerKey";
    /**
     * Becomes true only after a server response parses with a success head and a non-null body;
     * cached data never sets it.
     */
    private boolean hasServerData = false;
    private LinearLayout rootLayout;
    /**
     * Matches each download result back to a model by source URL, so only the first model with an
     * equal URL is updated.
     */
    private DownloadManager.StickerDownloadListener mDownloadLister = new DownloadManager.StickerDownloadListener() {
        @Override
        public void onSuccess(String videoUrl, File destFile, StickerBean.BeautyBean cpuFaceId) {
            Logger.debug(logTag, "mDownloadLister onSuccess " + videoUrl);
            if (stickers == null) {
                return;
            }
            for (StickerBean.StickerModel sticker : stickers) {
                if (!videoUrl.equals(sticker.getSource_url())) {
                    continue;
                }
                sticker.setStatus(STICKER_SUCCESS);
                sticker.setBeautyBean(cpuFaceId);
                Logger.debug(logTag, "mDownloadLister  onSuccess " + videoUrl);
                // The result is reported only if that slot is still selected. For example, tapping
                // slot 3 and waiting reports its path, but tapping slot 5 before slot 3 finishes
                // leaves slot 3 ready with no callback.
                if (selectedIndex == stickers.indexOf(sticker) && boardListener != null) {
                    boardListener.onStickerSelected(sticker.getDownload_path(), sticker.getBeautyBean());
                }
                break;
            }
            stickerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String videoUrl) {
            for (StickerBean.StickerModel sticker : stickers) {
                if (videoUrl.equals(sticker.getSource_url())) {
                    // Goes back to not-downloaded, so the next tap on this slot starts the
                    // download again.
                    sticker.setStatus(STICKER_NO_DOWNLOAD);
                    stickerAdapter.notifyDataSetChanged();
                    Logger.debug(logTag, "mDownloadLister  onFailure " + videoUrl);
                    break;
                }
            }
            stickerAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Read in the StickerViewHolder constructor, so only holders created after applyLiveStyle get
     * the live item background.
     */
    private boolean liveMode = false;

    public StickerEditBoard(Context ctx) {
        this(ctx, null);
    }

    public StickerEditBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run first, because the background load posts to the handler and fills the
        // adapter that it creates.
        initView(context);
        initData();
    }

    private void initView(Context ctx) {
        this.context = ctx;
        handler = new BoardHandler(this);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.sticker_edit_board, this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rev_stciker_edit);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_sticker_board_root);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        // The placeholder exists before any data arrives, so the strip always shows at least the
        // "no sticker" item.
        stickers.add(new StickerBean.StickerModel(null));
        stickerAdapter = new StickerAdapter();
        // Item ids are the positions themselves; see getItemId.
        stickerAdapter.setHasStableIds(true);
        recyclerView.setAdapter(stickerAdapter);
        // Takes the shared DownloadManager's listener slot; release() sets it back to null.
        DownloadManager.getInstance().setListener(mDownloadLister);
        // Needed for onNetworkChange to receive events; release() unregisters.
        EventBusHolder.getEventBus().register(this);
    }

    /**
     * Runs on an executor thread. The cached stickers fill the list on the handler's thread, where
     * the adapter is told. It always posts HANDLER_INITED at the end, even on empty or bad cache,
     * so the server request still happens.
     */
    private void loadCachedStickers() {
        String str = CacheUtil.getCache(cacheKey);
        Logger.debug(logTag, "displayCacheData  " + str + "  " + Thread.currentThread().getName());
        if (!TextUtils.isEmpty(str)) {
            try {
                StickerBean bean = JsonUtils.fromJson(str, StickerBean.class);
                if (bean.getHead().isSuccess()) {
                    final List<StickerBean.StickerModel> models = bean.getBody();
                    if (models != null) {
                        // Cached models go to DownloadManager.preloadStickers before they are
                        // shown, the same way a server response does.
                        DownloadManager.getInstance().preloadStickers(models, 0);
                        if (context == null) {
                            return;
                        }
                        // The adapter's backing list is changed and notified on the handler's
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stickers.clear();
                                stickers.add(new StickerBean.StickerModel(null));
                                stickers.addAll(models);
                                stickerAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger.error(logTag, e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        handler.sendEmptyMessage(HANDLER_INITED);
    }

    private void initData() {
        // Runs the cache read off the caller's thread, so the constructor returns before any data
        // is shown.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(logTag, "initData  " + Thread.currentThread().getName());
                loadCachedStickers();
            }
        });
    }

    public void setStickerBoardListener(StickerBoardListener listener) {
        this.boardListener = listener;
    }

    /**
     * Sends nothing when NetworkUtils reports no network; in that case only a later NETWORK_CHANGE
     * event starts the request.
     */
    private void requestStickerList() {
        if (NetworkUtils.isNetworkAvailable()) {
            HashMap<String, String> baseParams = new HashMap<>();
            baseParams.put("type", "face");
            baseParams.put("pn", "0");
            baseParams.put("rn", "50");
            // The handle is kept so that release() can cancel a request that is still in flight.
            requestHandle = ApiClient.getStickerList(ApiUrls.stickerListUrl, baseParams, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    Logger.debug(logTag, "VIDEO_STICKER_LIST  response: " + responseString + "    " + Thread.currentThread().getName());
                    Message msg = Message.obtain();
                    msg.obj = responseString;
                    msg.what = HANDLER_DISPLAY_STICKER;
                    // The body travels to the handler as HANDLER_DISPLAY_STICKER, so it is parsed
                    // and shown on the handler's thread rather than on the callback's thread.
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    error.printStackTrace();
                    Logger.error(logTag, error.getLocalizedMessage());

                }
            });
        }
    }

    /**
     * Replaces both the list and the cached JSON with a server response. If parsing throws, the
     * head is not a success or the body is null, then the list, the cache and hasServerData all
     * stay as they were.
     */
    private void applyStickerJson(String response) {
        try {
            StickerBean stickerResult = JsonUtils.fromJson(response, StickerBean.class);
            if (stickerResult.getHead().isSuccess()) {
                List<StickerBean.StickerModel> stickerList = stickerResult.getBody();
                if (stickerList != null) {
                    hasServerData = true;
                    // Only a response that passed these checks is cached, so loadCachedStickers
                    // later reads back a body that has already parsed once.
                    CacheUtil.saveCache(cacheKey, response);
                    DownloadManager.getInstance().preloadStickers(stickerList, 0);
                    stickers.clear();
                    stickers.add(new StickerBean.StickerModel(null));
                    stickers.addAll(stickerList);
                    stickerAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    /**
     * Message codes handled by BoardHandler. INITED starts the server request after the cache has
     * been read, DISPLAY_STICKER carries a response body in msg.obj, and ADAPTER_NOTIFY refreshes
     * the adapter.
     */
    private static final int HANDLER_INITED = 101;
    private static final int HANDLER_DISPLAY_STICKER = 102;
    private static final int HANDLER_ADAPTER_NOTIFY = 100;

    /**
     * Holds the board weakly so queued messages do not keep a released view alive; after clearRef,
     * every later message finds no board and does nothing.
     */
    private static class BoardHandler extends Handler {
        private WeakReference<StickerEditBoard> boardRef;

        private BoardHandler(StickerEditBoard board) {
            this.boardRef = new WeakReference<>(board);
        }

        private void clearRef() {
            this.boardRef.clear();
        }

        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs posted Runnables, such as the cache swap from
            // loadCachedStickers. Those messages carry what 0, which matches no case below.
            super.dispatchMessage(msg);
            StickerEditBoard board = boardRef.get();
            if (board != null) {
                switch (msg.what) {
                    case HANDLER_DISPLAY_STICKER: {
                        // An exception from applyStickerJson is dropped here, and the strip keeps
                        // its current items.
                        try {
                            board.applyStickerJson((String) msg.obj);//更新UI
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case HANDLER_ADAPTER_NOTIFY:
                        board.notifyAdapter();
                        break;
                    case HANDLER_INITED:
                        board.requestStickerList();//请求新数据
                        break;
                }
            }
        }
    }

    /**
     * Status values stored on each model: 0 means not downloaded, 2 means ready to use, and 3
     * means a download was started by a tap. onBindViewHolder treats any other value like 3.
     */
    private final int STICKER_NO_DOWNLOAD = 0;
    private final int STICKER_DOWNLOADING = 3;
    private final int STICKER_SUCCESS = 2;

    private class StickerAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_sticker_edit, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Logger.debug(logTag, "onBindViewHolder " + position);
            StickerViewHolder onLineHolder = (StickerViewHolder) holder;
            onLineHolder.setPosition(position);
            // The selected state drives the item background, so the full refresh after each tap
            // moves the highlight.
            if (position == selectedIndex) {
                onLineHolder.itemRoot.setSelected(true);
            } else {
                onLineHolder.itemRoot.setSelected(false);
            }
            // The placeholder shows its fixed drawable and no download icon.
            if (position == 0) {
                onLineHolder.icon.setImageResource(R.drawable.face_sticker_null);
                onLineHolder.downloadIcon.setVisibility(View.GONE);
            } else if (position < stickers.size()) {
                StickerBean.StickerModel model = stickers.get(position);
                ImageLoader.getInstance().displayImage(model.getImg_url(), onLineHolder.icon, ImageOptions.stickerOptions);
                int status = model.getStatus();
                if (status == STICKER_SUCCESS) {
                    onLineHolder.downloadIcon.setVisibility(View.GONE);
                    onLineHolder.progressBar.setVisibility(View.GONE);
                } else if (status == STICKER_NO_DOWNLOAD) {
                    onLineHolder.downloadIcon.setVisibility(View.VISIBLE);
                    onLineHolder.progressBar.setVisibility(View.GONE);
                } else {
                    onLineHolder.downloadIcon.setVisibility(View.VISIBLE);
                    onLineHolder.progressBar.setVisibility(View.VISIBLE);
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

    public interface StickerBoardListener {
        /**
         * @param path  下载后的路径，选中第一项时为null
         * @param bean  下载后的贴纸参数，选中第一项时为null
         */
        void onStickerSelected(String path, StickerBean.BeautyBean bean);
    }

    private class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public ProgressBar progressBar;
        public RelativeLayout itemRoot;
        public ImageView downloadIcon;
        public RelativeLayout centerLayout;
        /**
         * Set on every bind and read on click, so a tap acts on whichever slot the holder is
         * currently showing.
         */
        private int position;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_item_sticker);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_itme_sticker);
            this.itemRoot = (RelativeLayout) itemView.findViewById(R.id.rl_sticker_item_root);
            this.downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download_icon);
            this.centerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_center_views);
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
                case R.id.rl_sticker_item_root: {
                    // The tap selects the slot even before it is downloaded, which lets the
                    // download listener report it once the file is ready.
                    selectedIndex = position;
                    if (position == 0) {
                        if (boardListener != null) {
                            boardListener.onStickerSelected(null, null);
                        }
                    } else if (position < stickers.size()) {
                        StickerBean.StickerModel sticker = stickers.get(position);
                        // Only a ready sticker is reported; a tap on a sticker with status 3 just
                        // moves the highlight.
                        if (sticker.getStatus() == STICKER_SUCCESS) {
                            if (boardListener != null) {
                                boardListener.onStickerSelected(
                                        position < stickers.size() ? stickers.get(position).getDownload_path() : null,
                                        stickers.get(position).getBeautyBean());
                            }
                        } else if (sticker.getStatus() == STICKER_NO_DOWNLOAD) {
                            // Marked as downloading before the call, so a second tap while the
                            // download runs matches neither branch and does not start another
                            // download.
                            sticker.setStatus(STICKER_DOWNLOADING);
                            DownloadManager.getInstance().download(sticker);
                        }
                    }
                    // The full refresh moves the highlight and shows the new download state.
                    stickerAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    /**
     * 使用时应注意调用。
     */
    public void release() {
        if (requestHandle != null) {
            // Cancels only the most recent request, the one whose handle is stored.
            requestHandle.cancel();
        }
        if (handler != null) {
            // Removes queued messages and runnables, including the cache swap if it has not run
            // yet.
            handler.removeCallbacksAndMessages(null);
            handler.clearRef();
        }
        EventBusHolder.getEventBus().unregister(this);
        // Clears the shared DownloadManager listener, so downloads that finish later update no
        // models here.
        DownloadManager.getInstance().setListener(null);
    }

    @Subscribe
    public void onNetworkChange(String event) {
        if ("NETWORK_CHANGE".equals(event) && NetworkUtils.isNetworkAvailable()) {
            if (!hasServerData || stickers == null || stickers.size() <= 1) {//如果有网络但是无贴纸数据则进行请求
                requestStickerList();
            }
        }
    }

    /**
     * Refreshes every visible item; this is what HANDLER_ADAPTER_NOTIFY runs.
     */
    private void notifyAdapter() {
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Call this before the strip creates its holders, because liveMode is read only when a holder
     * is constructed; the root background changes at once.
     */
    public void applyLiveStyle() {
        rootLayout.setBackgroundColor(getContext().getResources().getColor(R.color.c_cc000000));
        liveMode = true;
    }
}
