/*
 * Shows a four-column grid of music entries in one of four modes, picked from the "type" argument:
 * local device audio (empty type), a tag header above a catalog ("capture"), search results
 * ("search_music"), or a list fetched by id (any other value). Entries come from a disk cache read
 * on a background executor, from paged network requests through ApiClient, or from a MediaStore
 * query run by MusicQueryHandler. Each source reports by sending a message code to
 * FragmentHandler, whose dispatchMessage calls back into this fragment to hide spinners, merge
 * results and fetch the next step. The adapter renders mList directly, so every change to mList is
 * followed by notifyDataSetChanged. In capture mode mList holds tag entries at its front and music
 * entries after them; refreshMusicTag rebuilds only the tags and refreshUI rebuilds only the
 * music.
 */
package com.solrorel.me.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.bean.MoreMusicBean;
import com.solrorel.me.executor.ExecutorHolder;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.ui.BaseFragment;
import com.solrorel.me.ui.activity.MoreMusicActivity;
import com.solrorel.me.ui.adapter.MoreMusicAdapter2;
import com.solrorel.me.ui.widgets.MusicItemDecoration;
import com.solrorel.me.ui.widgets.ScrollPauseRecyclerView;
import com.solrorel.me.ui.widgets.refresh.SwipeRefreshLoadMoreLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.solrorel.me.json.JsonUtils;

/**
 * Implements the adapter's click listener so that item clicks reach onItemClick, which may scroll
 * a clicked item at the bottom edge into full view.
 */
public class MoreMusicFragment extends BaseFragment implements MoreMusicAdapter2.OnItemClickListener {
    private static final String TAG = MoreMusicFragment.class.getSimpleName();

    /**
     * Holds this fragment only through a WeakReference, so queued messages and callbacks that
     * outlive the fragment are dropped instead of touching destroyed views.
     */
    private FragmentHandler handler = new FragmentHandler(this);
    /**
     * Message codes 0 to 7 drive list loading; FragmentHandler.dispatchMessage maps each one to a
     * fragment method.
     */
    private static final int REFRESH_SUCCESS = 0;
    private static final int LOADMORE_SUCCESS = 1;
    private static final int FALIURE = 2;
    private static final int NO_NETWORK = 3;
    private static final int PAGE_ERROR = 4;
    private static final int LOAD_DATA = 5;
    private static final int LOAD_TAG_DATA = 6;
    private static final int MSG_LOCAL_DATA = 7;

    /**
     * Message codes for the tag header in capture mode; MUSIC_TAG_FAILURE and NO_MORE share one
     * branch in the handler.
     */
    private static final int MUSIC_TAG_CACHE_SUCCESS = 10;
    private static final int MUSIC_TAG_SUCCESS = 11;
    private static final int MUSIC_TAG_FAILURE = 12;
    private static final int NO_MORE = 13;

    private RelativeLayout rl_music_header;
    private TextView tv_music_title;
    private ScrollPauseRecyclerView rv_more_music;
    private ImageButton btn_search_music_backarrow;
    private MusicQueryHandler mAsyncQueryHandler;
    /**
     * Adapter position of the last item view the RecyclerView reported as visible;
     * changeLastVisibleItem compares it with a clicked position.
     */
    private int mLastVisiblePosition;

    private SwipeRefreshLoadMoreLayout swfl_more_music;
    private MoreMusicAdapter2 mAdapter;
    /**
     * Page index sent as "pn". A refresh sets it to 0, and each successful non-empty page adds
     * one. A load more started at 0 moves it to 1 first, so page 0 is never requested twice.
     */
    private int currPn = 0;

    /**
     * Sent as "rn" with every list and search request.
     */
    private static final int pageSize = 30;

    /**
     * The same list instance is handed to MoreMusicAdapter2, so it is the adapter's data; it must
     * only be mutated together with a notify call.
     */
    private ArrayList<MoreMusicBean.MoreMusic> mList = new ArrayList<MoreMusicBean.MoreMusic>();
    private String fromPage;

    /**
     * At most one of these flags becomes true, in onCreateView. When all three are false the
     * fragment is in the by-id list mode.
     */
    private boolean musicPage = false;
    private boolean localMusicPage = false;
    private boolean searchMusicPage = false;

    private View ll_moremusic_search;
    private EditText et_search_music;
    private ImageButton ib_search_music_cancel;
    private View v_moremusic_music_notfound;
    private ProgressBar pb_search_music_loading;
    private View loading_more_music;

    /**
     * Set while a tag request is in flight, so a second fetchMusicTagData call (from the cache
     * path and a pull refresh together) does nothing.
     */
    private boolean headerLoading = false;
    /**
     * Cache key for the raw tag JSON, written only after a response parses with a non-null body.
     */
    private static final String cacheMusicTagKey = "musicTagJson";
    /**
     * The search box's layout listener runs on every layout pass; this flag limits showing the
     * soft keyboard to the first pass.
     */
    private boolean isInit = true;

    /**
     * The last search term accepted by searchMusic; fetchSearchData always reads it, so pull
     * refresh and load more repeat the same query.
     */
    private String content;
    /**
     * Handles kept so in-flight requests can be cancelled: the search call by cancelSearchMusic,
     * the list call in onDestroy.
     */
    private RequestHandle callSearch;
    private RequestHandle call;
    private View musicView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must return a Bundle here, or this line throws.
        fromPage = getArguments().getString("fromPage");
        type = getArguments().getString("type");
        // A null type matches none of these strings and falls through to the by-id mode.
        if ("".equals(type)) {
            localMusicPage = true;
        } else if ("capture".equals(type)) {
            musicPage = true;
        } else if ("search_music".equals(type)) {
            searchMusicPage = true;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Scrolls only when the clicked position is still the last visible one, so an item cut off at
     * the bottom is brought fully into view. For example, with mLastVisiblePosition 11 a click on
     * 11 scrolls, and a click on 10 does nothing.
     */
    private void changeLastVisibleItem(int visible) {
        if(rv_more_music != null && visible == mLastVisiblePosition) {
            rv_more_music.scrollToPosition(visible);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The check runs 150 ms later on handler, so it compares against mLastVisiblePosition as
        // it stands then, not at click time.
        final int visible = position;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeLastVisibleItem(visible);
            }
        }, 150);
    }

    @Override
    public View createSuccessView() {
        // musicTags is created before initViews, because in capture mode initViews reaches
        // loadMusicTagCache, which clears it.
        musicView = View.inflate(getActivity(), R.layout.fragment_more_music, null);
        musicTags = new ArrayList<>();

        // In search mode the inflated view is only returned and not registered with setRootView.
        if (!searchMusicPage) {
            setRootView(musicView);
        }
        if (handler == null) {
            handler = new FragmentHandler(this);
        }

        // initViews must come first: initData relies on mAdapter, cacheKey-independent views and
        // the listeners set there.
        initViews();
        initData();
        return musicView;
    }

    private void initViews() {
        ll_moremusic_search = musicView.findViewById(R.id.ll_moremusic_search);
        swfl_more_music = (SwipeRefreshLoadMoreLayout) musicView.findViewById(R.id.swfl_more_music);
        rv_more_music = (ScrollPauseRecyclerView) musicView.findViewById(R.id.rv_more_music);
        rl_music_header = (RelativeLayout) musicView.findViewById(R.id.rl_music_header);
        ib_search_music_cancel = (ImageButton) musicView.findViewById(R.id.ib_search_music_cancel);
        tv_music_title = (TextView) musicView.findViewById(R.id.tv_music_title);
        btn_search_music_backarrow = (ImageButton) musicView.findViewById(R.id.btn_search_music_backarrow);
        et_search_music = (EditText) musicView.findViewById(R.id.et_search_music);
        pb_search_music_loading = (ProgressBar) musicView.findViewById(R.id.pb_search_music_loading);
        v_moremusic_music_notfound = musicView.findViewById(R.id.v_moremusic_music_notfound);
        loading_more_music = musicView.findViewById(R.id.loading_more_music);

        // Four columns. The span lookup gives view type 1 a single column, so four such items
        // share a row, and every other view type spans the full width. The logged numbers are the
        // reverse of the types.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = rv_more_music.getAdapter().getItemViewType(position);
                int spanSize;
                if (1 == itemViewType) {
                    Logger.debug(TAG, "itemViewType " + 0);
                    spanSize = 1;
                } else {
                    Logger.debug(TAG, "itemViewType " + 1);
                    spanSize = 4;
                }
                return spanSize;
            }
        });

        // 7 dp converted to pixels for the current density, used as item spacing by
        // MusicItemDecoration.
        int space = DensityUtils.dp2px(getActivity(), 7);
        MusicItemDecoration decoration = new MusicItemDecoration(space);
        rv_more_music.addItemDecoration(decoration);
        rv_more_music.setLayoutManager(layoutManager);

        // All animation durations are zero and change animations are off, so the frequent
        // notifyDataSetChanged calls redraw instantly without cross-fades.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        animator.setMoveDuration(0);
        animator.setChangeDuration(0);
        rv_more_music.setItemAnimator(animator);
        // In capture mode this starts the background tag-cache read, which reports back only
        // through handler messages rather than touching views.
        initHeader();

        // The adapter gets mList itself, not a copy, so later additions and removals in this
        // fragment show up after a notify.
        mAdapter = new MoreMusicAdapter2(getActivity(), mList, fromPage);

        // Local mode has nothing to page, so both pull refresh and load more are off. Search mode
        // turns off only pull refresh, and load more still pages through results.
        if (localMusicPage) {
            swfl_more_music.setEnabled(false);
            swfl_more_music.setEnableLoadMore(false);
        } else if (searchMusicPage) {
            swfl_more_music.setEnabled(false);
        }
        // Keeps mLastVisiblePosition current as the list scrolls, for changeLastVisibleItem.
        rv_more_music.setLastItemViewListener(new ScrollPauseRecyclerView.ItemViewListener() {
            @Override
            public void onItemViewVisible(int position, int offset) {
                mLastVisiblePosition = position;
            }
        });


        // Search refreshes page 0 of the current term. Capture mode also refetches the tag header,
        // and every non-search mode reloads page 0 of the list.
        swfl_more_music.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (searchMusicPage) {
                    fetchSearchData(false);
                } else {
                    if (musicPage) {
                        fetchMusicTagData();
                    }
                    fetchMusic(false);
                }
            }
        });

        // Load more requests the page at currPn, via the search API in search mode and the list
        // API otherwise.
        swfl_more_music.setOnLoadMoreListener(new SwipeRefreshLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (searchMusicPage) {
                    fetchSearchData(true);
                } else {
                    fetchMusic(true);
                }
            }
        });

        rv_more_music.setAdapter(mAdapter);

        mAdapter.setItemClickListener(this);
        // The shown indicator stays visible only in the by-id mode, because capture mode hides it
        // again just below. hidePB removes it once data arrive.
        if (!searchMusicPage && !localMusicPage) {
            loading_more_music.setVisibility(View.VISIBLE);
        }

        if (musicPage) {
            loading_more_music.setVisibility(View.GONE);
        }
        initMusicTitleView();

    }

    private void initHeader() {
        if (musicPage) {
            loadMusicTagCache();
        }
    }

    /**
     * Always ends in a network tag fetch. A usable cache sends MUSIC_TAG_CACHE_SUCCESS, whose
     * handler shows the cached tags and then calls fetchMusicTagData. Anything else sends
     * LOAD_TAG_DATA, which fetches directly.
     */
    private void loadMusicTagCache() {
        try {
            // Cleared on the calling thread before the executor task starts filling it again.
            musicTags.clear();
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String result = CacheUtil.read(cacheMusicTagKey);
                    boolean needNetWork = true;
                    // A missing, empty or unparsable cache entry, or one whose body is null,
                    // leaves needNetWork true.
                    if (!TextUtils.isEmpty(result)) {
                        MoreMusicBean musicBean = JsonUtils.fromJson(result, MoreMusicBean.class);
                        if (musicBean != null && musicBean.getBody() != null) {
                            needNetWork = false;
                            for (MoreMusicBean.MoreMusic music : musicBean.getBody()) {
                                music.setMusicTag(true);
                                musicTags.add(music);
                            }
                            handler.sendEmptyMessage(MUSIC_TAG_CACHE_SUCCESS);
                        }
                    }

                    // Exceptions from submitting the task to the executor are caught and ignored
                    // below.
                    if (needNetWork) {
                        handler.sendEmptyMessage(LOAD_TAG_DATA);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Requests up to 102 tags from page 0, with the current time as the "signature" value.
     */
    private void fetchMusicTagData() {
        // Skips the call entirely while a previous tag request has not yet answered.
        if (!headerLoading) {
            // The spinner is started through post, so it runs on the layout's thread after it is
            // attached.
            swfl_more_music.post(new Runnable() {
                @Override
                public void run() {
                    swfl_more_music.setRefreshing(true);
                }
            });
            headerLoading = true;
            Map<String, String> params = new HashMap<>();
            params.put("pn", String.valueOf(0));
            params.put("rn", "102");
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            callMusicTag = ApiClient.get(ApiUrls.musicTagPath, params, true, new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // headerLoading is cleared on both outcomes, so a later refresh can request
                    // tags again.
                    headerLoading = false;
                    handler.sendEmptyMessage(MUSIC_TAG_FAILURE);
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    headerLoading = false;
                    try {
                        Logger.debug(TAG, "response music tag:" + response);
                        MoreMusicBean musicBean = JsonUtils.fromJson(response, MoreMusicBean.class);
                        // The old tags are dropped even when the new body is null, which leaves
                        // the header empty after refreshMusicTag.
                        musicTags.clear();
                        if (musicBean != null && musicBean.getBody() != null) {
                            // Only a response with a body is cached, so a bad reply never replaces
                            // a good cached copy.
                            CacheUtil.write(cacheMusicTagKey, response);
                            for (MoreMusicBean.MoreMusic music : musicBean.getBody()) {
                                music.setMusicTag(true);
                                musicTags.add(music);
                            }
                        }
                        handler.sendEmptyMessage(MUSIC_TAG_SUCCESS);
                    } catch (Exception e) {
                    }
                }
            });
        }

    }

    /**
     * Rebuilds the tag header at the front of mList and leaves the music entries behind it
     * untouched.
     */
    private void refreshMusicTag() {
        // Removes every tag entry first, so calling this twice (once for cache, once for network)
        // never duplicates tags.
        Iterator<MoreMusicBean.MoreMusic> iterator = mList.iterator();
        MoreMusicBean.MoreMusic music;
        while (iterator.hasNext()) {
            music = iterator.next();
            if (music.isMusicTag()) {
                iterator.remove();
            }
        }
        // Caps the header at 8 slots. With 12 tags max is 8: tags 0 to 6 go in and slot 7 becomes
        // a "show more" entry. With 5 tags max is 5: tags 0 to 3 go in and slot 4 becomes "show
        // more". With no tags nothing is inserted.
        int max = musicTags.size() > 7 ? 8 : musicTags.size();
        for (int i = 0; i < max; i++) {
            music = musicTags.get(i);
            // The last slot always holds a new placeholder marked as a tag with showMore, so
            // removing tags later also removes it.
            if (i + 1 == max) {
                music = new MoreMusicBean.MoreMusic();
                music.setMusicTag(true);
                music.setShowMore(true);
            }
            mList.add(i, music);
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * EventBus subscriber, delivered on the main thread and only while the fragment is registered
     * between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMusicAllTag(String event) {
        if ("show_music_all_tag".equals(event)) {
            // Expands only when at least 8 tags exist, which is the only case in which
            // refreshMusicTag put the placeholder at index 7.
            if (musicTags.size() >= 8) {
                // Index 7 must still be the placeholder. With 12 tags, index 7 gets tag 7 and tags
                // 8 to 11 are inserted at indices 8 to 11, ahead of the music entries.
                if (mList.size() > 7 && mList.get(7).isShowMore()) {
                    mList.set(7, musicTags.get(7));//remove more tag
                    for (int i = 8; i < musicTags.size(); i++) {
                        mList.add(i, musicTags.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Starts with the search bar and title hidden and the header shown, then opens up only what
     * the current mode needs.
     */
    private void initMusicTitleView() {
        ll_moremusic_search.setVisibility(View.GONE);
        tv_music_title.setVisibility(View.GONE);
        rl_music_header.setVisibility(View.VISIBLE);

        if (searchMusicPage) {
            ll_moremusic_search.setVisibility(View.VISIBLE);
            et_search_music.addTextChangedListener(new SearchTextWatcher());
            et_search_music.setOnEditorActionListener(new SearchEditorActionListener());
            // The listener is never removed, so focus is requested on every layout pass; isInit
            // restricts the keyboard to the first one.
            et_search_music.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            et_search_music.setFocusable(true);
                            et_search_music.setFocusableInTouchMode(true);
                            et_search_music.requestFocus();
                            // Uses getActivity() when the listener fires, which requires the
                            // fragment to be attached at that time.
                            if (isInit) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(et_search_music, InputMethodManager.SHOW_IMPLICIT);
                                isInit = false;
                            }
                        }
                    });
            ib_search_music_cancel.setOnClickListener(onClickListener);
            btn_search_music_backarrow.setOnClickListener(onClickListener);
        } else {
            // Local and capture modes show no header bar at all.
            if (localMusicPage || musicPage) {
                rl_music_header.setVisibility(View.GONE);
            } else {
                btn_search_music_backarrow.setOnClickListener(onClickListener);
                tv_music_title.setVisibility(View.VISIBLE);
                // The by-id mode shows the "tagName" argument as its title; any exception while
                // reading it is ignored and leaves the title unchanged.
                try {
                    tv_music_title.setText(getArguments().getString("tagName"));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Handles the back arrow and the search cancel button; any other view id falls through the
     * switch with no effect.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Search mode hides the keyboard before leaving. Both paths reset the adapter's
                // status and then run the activity's back handling.
                case R.id.btn_search_music_backarrow:
                    if (searchMusicPage && getActivity() instanceof MoreMusicActivity) {
                        if (et_search_music != null) {
                            hideSoftInput(et_search_music.getWindowToken());
                        }

                        resetStatus();
                        ((MoreMusicActivity) getActivity()).onBackPressed();
                    } else {
                        resetStatus();
                        getActivity().onBackPressed();
                    }

                    break;
                // Clears the term and the results, hides the not-found tip and restores the hint.
                // content is not cleared, so a later load more would still use the previous term.
                case R.id.ib_search_music_cancel:
                    resetStatus();
                    showNotMusicTip(false);
                    et_search_music.setText("");
                    et_search_music.setHint(R.string.hotuser_searchuser);
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private String type;
    private List<MoreMusicBean.MoreMusic> musicTags;

    /**
     * Mirrors the search progress bar: showLoadingView sets it, and searchMusic uses it to cancel
     * a request still in flight.
     */
    private boolean mIsSearchingMusic = false;

    /**
     * Handles only IME_ACTION_SEARCH and returns false for other actions, so the system's default
     * handling applies to them.
     */
    private class SearchEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean actionHandled = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    searchMusic(et_search_music.getText().toString().trim());
                    actionHandled = true;
                    break;
            }
            return actionHandled;
        }
    }

    /**
     * Toggles the cancel button on both callbacks. It becomes INVISIBLE, keeping its space, when
     * the trimmed text is empty, for example "   ".
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the EditText itself rather than the CharSequence passed in; both hold the same
            // text here.
            if (et_search_music.getText().toString().trim().length() == 0) {
                ib_search_music_cancel.setVisibility(View.INVISIBLE);
            } else {
                ib_search_music_cancel.setVisibility(View.VISIBLE);
            }
        }

        public void afterTextChanged(Editable s) {
            if (et_search_music.getText().toString().trim().length() == 0) {
                ib_search_music_cancel.setVisibility(View.INVISIBLE);
            } else {
                ib_search_music_cancel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks run in order: an empty term shows a toast, no network sends NO_NETWORK, and only then
     * does a request start.
     */
    private void searchMusic(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getActivity(), getResources().getString(R.string.please_input));
        } else if (!NetworkUtils.isNetworkAvailable()) {
            showLoadingView(false);
            handler.sendEmptyMessage(NO_NETWORK);
        } else {
            // A running search is cancelled first, so a slower earlier reply cannot be posted
            // after the new one.
            if (mIsSearchingMusic) {
                cancelSearchMusic();
            }
            // content is stored only on this valid path, so a rejected term leaves the previous
            // query in place for refresh and load more.
            this.content = content;
            showLoadingView(true);
            hideSoftInput(et_search_music.getWindowToken());
            fetchSearchData(false);
        }
    }

    /**
     * Also the single place that updates mIsSearchingMusic.
     */
    private void showLoadingView(boolean isLoading) {
        mIsSearchingMusic = isLoading;
        if (pb_search_music_loading != null) {
            if (isLoading) {
                pb_search_music_loading.setVisibility(View.VISIBLE);
            } else {
                pb_search_music_loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skips a null window token, which getWindowToken returns for a view not attached to a window.
     */
    private void hideSoftInput(IBinder ib) {
        if (ib != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(ib, 0);
            }
        }
    }

    /**
     * Paging follows currPn. The first search sends pn 0 and a success moves currPn to 1. The next
     * load more sends pn 1 and a success moves it to 2. A refresh sets it back to 0.
     */
    private void fetchSearchData(final boolean load) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getActivity(), getResources().getString(R.string.please_input));
            showLoadingView(false);
        } else if (!NetworkUtils.isNetworkAvailable()) {
            showLoadingView(false);
            handler.sendEmptyMessage(NO_NETWORK);
        } else {
            // A load more before any successful page would otherwise resend page 0, so it starts
            // from 1.
            if (load) {
                if (currPn == 0) {
                    currPn++;
                }
            } else {
                currPn = 0;
            }
            // "wd" carries the term; the timestamp makes each request's "signature" differ.
            Map<String, String> params = new HashMap<String, String>();
            params.put("wd", content);
            params.put("pn", String.valueOf(currPn));
            params.put("rn", String.valueOf(pageSize));
            params.put("signature", String.valueOf(System.currentTimeMillis()));
            callSearch = ApiClient.get(ApiUrls.searchMusicPath, params, new ResponseCallback() {

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    Logger.debug(TAG, statusCode + "moremusic search err:");
                    showLoadingView(false);
                    handler.sendEmptyMessage(FALIURE);
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    Logger.debug(TAG, "" + response);
                    showLoadingView(false);
                    // The parsed bean may be null; refreshUI then changes only the page state.
                    MoreMusicBean bean = JsonUtils.fromJson(response, MoreMusicBean.class);
                    Message msg = Message.obtain();
                    msg.obj = bean;
                    if (load) {
                        msg.what = LOADMORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Safe to call with no search started, since callSearch is null until the first request.
     */
    private void cancelSearchMusic() {
        if (callSearch != null) {
            callSearch.cancel();
        }
    }

    /**
     * Null-checked because the view field is only set in initViews.
     */
    private void showNotMusicTip(boolean isShow) {
        if (v_moremusic_music_notfound != null) {
            if (isShow) {
                v_moremusic_music_notfound.setVisibility(View.VISIBLE);
            } else {
                v_moremusic_music_notfound.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registration lasts exactly while the fragment is resumed, so "show_music_all_tag" events
     * sent while it is paused are not received.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBusHolder.getEventBus().register(this);
    }

    /**
     * Unregisters on every pause, keeping each register call in onResume matched.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBusHolder.getEventBus().unregister(this);
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
    }

    /**
     * Local mode queries MediaStore. Search mode loads nothing until a term is entered. The other
     * two modes read the cache and then the network.
     */
    private void initData() {
        if (localMusicPage) {
            getLocalData();
        } else {
            if (!searchMusicPage) {
                loadMusicCache();
            }
        }
    }

    private String cacheKey;

    /**
     * Cache first, network next. Every branch except the detached early return ends with
     * LOAD_DATA, which calls fetchMusic(false). That also overwrites any cached entries added here
     * on success.
     */
    private void loadMusicCache() {
        // One cache entry per type or id; type "capture" uses the key "capturemoreMusic".
        // fetchMusic writes under cacheKey, and only this method sets it, so it must run before
        // any fetchMusic call.
        cacheKey = type + "moreMusic";
        ExecutorHolder.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                String result = CacheUtil.read(cacheKey);

                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(LOAD_DATA);
                } else {
                    final MoreMusicBean bean = com.solrorel.me.json.JsonUtils.fromJson(result, MoreMusicBean.class);
                    if (bean != null) {
                        final List<MoreMusicBean.MoreMusic> musics = bean.getBody();
                        if (musics != null && !musics.isEmpty()) {
                            // A fragment detached while the read ran gets no UI update and no
                            // network fetch.
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // In capture mode the first music entry is flagged to show a
                                    // title above the music section.
                                    if (!musics.isEmpty() && musicPage) {
                                        musics.get(0).setShowTitle(true);
                                    }
                                    if (mList.isEmpty()) {
                                        mList.addAll(musics);
                                    } else {
                                        mList.addAll(musics);
                                    }

                                    mAdapter.notifyDataSetChanged();
                                    hidePB();
                                    // Sent after the cached entries are shown, so the network page
                                    // replaces them during refreshUI.
                                    handler.sendEmptyMessage(LOAD_DATA);
                                }
                            });

                        } else {
                            handler.sendEmptyMessage(LOAD_DATA);
                        }
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA);
                    }
                }
            }
        });

    }

    /**
     * Appends the MediaStore results and then shows either the list or an empty page with the
     * local-music tip. A message without data still settles the page state.
     */
    private void handleLocalMusicData(Message msg) {
        if (msg != null && msg.obj != null) {
            try {
                // Unchecked cast of the list built in MusicQueryHandler; any exception skips the
                // UI update.
                ArrayList<MoreMusicBean.MoreMusic> moreMusicList = (ArrayList<MoreMusicBean.MoreMusic>) msg.obj;
                mList.addAll(moreMusicList);
                if (isAdded()) {
                    // Checked after appending, so an empty query on an empty list shows the tip.
                    if (mList.isEmpty()) {
                        setPageEmpty();
                        setPageTip(R.string.no_local_music_tip);
                    } else {
                        setPageNormal();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }

        } else if (isAdded()) {
            if (mList.isEmpty()) {
                setPageEmpty();
                setPageTip(R.string.no_local_music_tip);
            } else {
                setPageNormal();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The query runs through AsyncQueryHandler off the calling thread; the cursor arrives in
     * MusicQueryHandler.onQueryComplete.
     */
    private void getLocalData() {
        mAsyncQueryHandler = new MusicQueryHandler(getActivity().getContentResolver(), handler);
        String[] mMediaProjection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.ALBUM_ID
        };
        // Token 1 and a null cookie; no selection, and rows are sorted newest first by DATE_ADDED.
        mAsyncQueryHandler.startQuery(1,
                null,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mMediaProjection,
                null, // 筛选条件
                null, // 筛选条件
                MediaStore.Audio.Media.DATE_ADDED + " desc");
    }

    /**
     * Offline, this sends NO_NETWORK, and on a refresh outside capture mode also PAGE_ERROR, which
     * shows an error page only if nothing is listed yet.
     */
    private void fetchMusic(final boolean load) {
        if (!NetworkUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(NO_NETWORK);
            if (!load && !musicPage) {
                handler.sendEmptyMessage(PAGE_ERROR);
            }
        } else {
            // Same paging rule as fetchSearchData: a refresh sends pn 0, and a load more from 0
            // sends pn 1.
            if (load) {
                if (currPn == 0) {
                    currPn++;
                }
            } else {
                currPn = 0;
            }
            String url = ApiUrls.baseUrl + ApiUrls.musicListPath;
            HashMap<String, String> params = new HashMap<String, String>();
            // Capture mode sends the type to the base list path. Every other mode sends the type
            // value as "id" to musicByIdPath.
            if (musicPage) {
                params.put("type", type);
            } else {
                params.put("id", type);
                url = ApiUrls.musicByIdPath;
            }
            params.put("pn", String.valueOf(currPn));
            params.put("rn", String.valueOf(pageSize));
            call = ApiClient.get(url, params, true, new ResponseCallback() {

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    handler.sendEmptyMessage(FALIURE);
                    if (!load && !musicPage) {
                        handler.sendEmptyMessage(PAGE_ERROR);
                    }
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    Message msg = Message.obtain();
                    MoreMusicBean bean = com.solrorel.me.json.JsonUtils.fromJson(response, MoreMusicBean.class);
                    Logger.debug(TAG, "onSuccess moremusic: " + response);
                    msg.obj = bean;
                    if (load) {
                        msg.what = LOADMORE_SUCCESS;
                    } else {
                        msg.what = REFRESH_SUCCESS;
                    }
                    // Only a successful refresh with a parsed bean is cached, so the cache always
                    // holds a first page, never a later one.
                    if (!load && bean != null) {
                        CacheUtil.write(cacheKey, response);
                    }
                    handler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public Object loadData() {
        return 1;
    }

    /**
     * Shows the error page only when nothing is listed, so cached or earlier results stay visible
     * on failure.
     */
    private void showPageError() {
        if (mList.isEmpty() && isAdded()) {
            setPageError();
            setPullToRefreshTip();
        }
    }

    /**
     * Same rule as showPageError: an empty page is shown only over an empty list.
     */
    private void showPageEmpty() {
        if (mList.isEmpty() && isAdded()) {
            setPageEmpty();
        }
    }

    /**
     * Static and holding FragmentHandler only weakly, so a pending MediaStore query keeps neither
     * the fragment nor its handler alive.
     */
    static class MusicQueryHandler extends AsyncQueryHandler {

        private WeakReference<FragmentHandler> handlerRef;

        /**
         * Must be built with the handler of a live fragment; the reference is the only path for
         * results back to the UI.
         */
        MusicQueryHandler(ContentResolver cr, FragmentHandler handler) {
            super(cr);
            handlerRef = new WeakReference<FragmentHandler>(handler);
        }

        /**
         * Called from onDestroy, after which a finishing query closes its cursor and sends
         * nothing.
         */
        public void clearReference() {
            if (handlerRef != null) {
                handlerRef.clear();
            }
        }

        /**
         * Builds the local music list from the cursor and hands it to the fragment as
         * MSG_LOCAL_DATA.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // With the fragment gone, the cursor is still closed so it is not leaked.
            if (handlerRef == null || handlerRef.get() == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            ArrayList<MoreMusicBean.MoreMusic> moreMusicList = new ArrayList<MoreMusicBean.MoreMusic>();
            try {
                // A null cursor skips the loop, and an empty list is still sent.
                while (cursor != null && cursor.moveToNext()) {
                    String localPath = StoragePaths.resourcePath;
                    String _data = cursor.getString(cursor.getColumnIndex("_data"));
                    String duration = cursor.getString(cursor.getColumnIndex("duration"));
                    String artist = cursor.getString(cursor.getColumnIndex("artist"));
                    String _size = cursor.getString(cursor.getColumnIndex("_size"));
                    String date_added = cursor.getString(cursor.getColumnIndex("date_added"));
                    // A cursor without an _id column skips every row.
                    int column_id = cursor.getColumnIndex("_id");
                    if (column_id < 0) {
                        continue;
                    }
                    Long _id = cursor.getLong(column_id);
                    Long album_id = cursor.getLong(cursor.getColumnIndex("album_id"));

                    // A row is kept only if it has a path outside StoragePaths.resourcePath, a
                    // non-empty duration, and a path ending in "mp3" regardless of case, such as
                    // "/music/Song.MP3".
                    if (_data != null && !_data.contains(localPath) && !TextUtils.isEmpty(duration) && !_data.toLowerCase().endsWith("aac") && _data.toLowerCase().endsWith("mp3")) {
                        // An unparsable duration stays 0 and so fails the length check below.
                        float durationf = 0;
                        try {
                            durationf = Float.parseFloat(duration);
                        } catch (Exception e) {
                            Logger.error(TAG, "e:" + e.toString());
                        }
                        // A non-numeric date_added or _size throws to the outer catch, which ends
                        // the scan; rows collected before it are still sent.
                        long createTime = Long.parseLong(date_added);
                        // MediaStore durations are milliseconds, so only tracks longer than 5
                        // seconds are kept: "9000" passes and "4200" does not.
                        if (5000 < durationf) {
                            MoreMusicBean.MoreMusic musicModel = new MoreMusicBean.MoreMusic();
                            musicModel.setCreate_time(createTime);
                            musicModel.setLocal(true);
                            musicModel.setFilename(cursor.getString(cursor.getColumnIndex("title")));
                            // Size is set only when it parses to a positive number; otherwise the
                            // model keeps its default.
                            if (!TextUtils.isEmpty(_size)) {
                                long _sizel = Long.parseLong(_size);
                                if (0 < _sizel) {
                                    musicModel.setSize(_sizel);
                                }
                            }
                            musicModel.setDuration(duration);
                            musicModel.setSource_url(_data);
                            musicModel.setAuthor(artist);
                            musicModel.set_id(_id);
                            musicModel.setAlbum_id(album_id);
                            moreMusicList.add(musicModel);
                        }
                    }
                }

            } catch (Exception e) {
            } finally {
                // The cursor is closed whether or not the scan threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Checked again because the fragment may have been destroyed while the cursor was
            // being read.
            if (handlerRef == null || handlerRef.get() == null) {
                return;
            }
            FragmentHandler handler = handlerRef.get();
            Message msg = new Message();
            msg.what = MSG_LOCAL_DATA;
            msg.obj = moreMusicList;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Stops every loading indicator: the initial progress view, the pull-refresh spinner and the
     * load-more footer.
     */
    private void hideLoading() {
        hidePB();
        if (swfl_more_music != null) {
            swfl_more_music.setRefreshing(false);
            swfl_more_music.setLoadingMore(false);
        }
    }

    /**
     * Null after onDestroy, hence the check.
     */
    private void hidePB() {
        if (loading_more_music != null) {
            loading_more_music.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a page result to mList. A null message, a bean of another type or a null body
     * changes nothing beyond setPageNormal.
     */
    private void refreshUI(Message msg, boolean load) {
        // Runs before any checks, so even a reply without a body clears an error or empty page.
        setPageNormal();
        if (msg != null && msg.obj != null && msg.obj instanceof MoreMusicBean) {
            MoreMusicBean bean = (MoreMusicBean) msg.obj;
            List<MoreMusicBean.MoreMusic> list = bean.getBody();
            if (list != null && isAdded()) {
                // A refresh replaces the music entries and resets the adapter's status. A load
                // more only appends.
                if (!load) {
                    resetStatus();
                    // Capture mode keeps the tag entries at the front and swaps out only the music
                    // entries, including any loaded from cache.
                    if (musicPage) {
                        Iterator<MoreMusicBean.MoreMusic> iterator = mList.iterator();
                        MoreMusicBean.MoreMusic music;
                        while (iterator.hasNext()) {
                            music = iterator.next();
                            if (!music.isMusicTag()) {
                                iterator.remove();
                            }
                        }
                        // Marks the first new music entry to show the section title, as
                        // loadMusicCache does for cached entries.
                        if (!list.isEmpty()) {
                            list.get(0).setShowTitle(true);
                            for (MoreMusicBean.MoreMusic more : list) {
                                mList.add(more);
                            }
                            Logger.debug(TAG, "refresh dataSize:" + mList.size());
                        }

                    } else {
                        mList.clear();
                        mList.addAll(list);
                    }
                    // After a refresh of page 0, currPn becomes 1, so the next load more requests
                    // page 1.
                    currPn++;
                    // Search mode toggles the not-found tip. The other modes show the empty page,
                    // which appears only if mList ended up empty; in capture mode the tag entries
                    // prevent that.
                    if (searchMusicPage) {
                        if (list.size() == 0) {
                            showNotMusicTip(true);
                        } else {
                            showNotMusicTip(false);
                        }
                    } else {
                        // An empty refresh in the by-id mode leaves mList cleared and shows the
                        // empty page.
                        if (list.isEmpty()) {
                            showPageEmpty();
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else { // load more
                    // An empty page adds nothing and leaves currPn unchanged, so the next load
                    // more asks for the same page again.
                    if (list.size() > 0) {
                        mList.addAll(list);
                        currPn++;
                        Logger.debug(TAG, "loadmore dataSize:" + mList.size());
                        if (searchMusicPage) {
                            showNotMusicTip(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Delegates to the adapter; a no-op before initViews creates it.
     */
    public void resetStatus() {
        if (mAdapter != null) {
            mAdapter.resetStatus();
        }

    }

    /**
     * Stops the list and tag requests, drops queued messages and delayed runnables, and clears the
     * weak references, so late callbacks find no fragment and return.
     */
    @Override
    public void onDestroy() {

        if (call != null) {
            call.cancel();
        }
        if (callMusicTag != null) {
            callMusicTag.cancel();
        }
        // removeCallbacksAndMessages(null) removes every pending item on this handler, including
        // the 150 ms scroll runnable.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.clearReference();
        }

        // Stops a MediaStore query still running from delivering results to this fragment.
        if(mAsyncQueryHandler != null) {
            mAsyncQueryHandler.clearReference();
        }

        if (mAdapter != null) {
            mAdapter.release();
        }
        if (loading_more_music != null) {
            loading_more_music.setVisibility(View.GONE);
            loading_more_music = null;
        }
        super.onDestroy();
    }

    private RequestHandle callMusicTag;
    /**
     * Static with a WeakReference to the fragment, so queued messages do not keep a destroyed
     * fragment alive.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<MoreMusicFragment> fragmentRef;

        private FragmentHandler(MoreMusicFragment fragment) {
            fragmentRef = new WeakReference<MoreMusicFragment>(fragment);
        }

        /**
         * Once cleared, dispatchMessage ignores every message that still arrives.
         */
        private void clearReference() {
            fragmentRef.clear();
        }

        /**
         * The base dispatch runs first, then the switch below maps each message code to a fragment
         * method.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            MoreMusicFragment fragment = fragmentRef.get();
            // The fragment was destroyed or collected, so nothing is updated.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {

                // Both list outcomes stop the spinners before merging the page, so indicators
                // clear even when refreshUI changes nothing.
                case REFRESH_SUCCESS:
                    fragment.hideLoading();
                    fragment.refreshUI(msg, false);
                    break;
                case LOADMORE_SUCCESS:
                    fragment.hideLoading();
                    fragment.refreshUI(msg, true);
                    break;
                case FALIURE:
                    fragment.hideLoading();
                    break;
                case NO_NETWORK:
                    fragment.hideLoading();
                    fragment.showNoNetwrok();
                    break;
                case PAGE_ERROR:
                    fragment.showPageError();
                    break;
                // Sent by loadMusicCache on every completed path, starting the network fetch of
                // page 0.
                case LOAD_DATA:
                    fragment.fetchMusic(false);
                    break;
                case LOAD_TAG_DATA:
                    fragment.fetchMusicTagData();
                    break;
                case MSG_LOCAL_DATA:
                    fragment.handleLocalMusicData(msg);
                    break;
                // Shows the cached tags at once, then refreshes them from the network; the later
                // MUSIC_TAG_SUCCESS rebuilds the header again.
                case MUSIC_TAG_CACHE_SUCCESS:
                    fragment.refreshMusicTag();
                    fragment.fetchMusicTagData();
                    break;
                // refreshMusicTag removes the old tag entries first, so the network tags replace
                // the cached ones.
                case MUSIC_TAG_SUCCESS:
                    fragment.hideLoading();
                    fragment.refreshMusicTag();
                    break;
                // Rebuilds the header from whatever musicTags holds, which after a failed fetch is
                // the cached tags or nothing.
                case MUSIC_TAG_FAILURE:
                case NO_MORE:
                    fragment.hideLoading();
                    fragment.refreshMusicTag();
                    break;
            }
        }
    }

}
