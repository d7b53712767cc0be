/*
 * Builds a horizontal RecyclerView inside the container, seeded with two tag entries, and appends
 * tracks fetched from the music list API. Adapter callbacks pass through to the listener set by
 * setListener. show and hide only toggle the container's visibility, and show starts a fetch until
 * one succeeds. release cancels the stored request and drops the listener.
 */
package com.solrorel.me.ui.widgets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrorel.me.R;
import com.solrorel.me.bean.MoreMusicBean;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.ui.adapter.MusicMenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The music menu of the editor: a sideways list in the given container with "none", "more" (the
 * music library) and the most used tracks, which are downloaded when picked.
 */
public class MusicMenuPresenter {

    public interface OnMusicSelectListener {
        /** A track is ready at musicBean's path; null means no music. */
        void onMusicSelected(MusicBean musicBean);

        /** A track of the list was picked (before it is downloaded). */
        default void onMoreMusicSelected(MoreMusicBean.MoreMusic music) {
        }

        /** Any entry was tapped. */
        default void onMusicItemClick(MoreMusicBean.MoreMusic music) {
        }
    }

    private final View container;
    private final List<MoreMusicBean.MoreMusic> musicList = new ArrayList<>();
    private final MusicMenuAdapter adapter;
    private OnMusicSelectListener listener;
    private RequestHandle request;
    private boolean loaded;

    /**
     * container must be a ViewGroup because the list is added to it by a cast.
     */
    public MusicMenuPresenter(Activity activity, View container) {
        this.container = container;
        // The two tag entries always come first, and fetched tracks are appended after them.
        musicList.add(tag(activity.getString(R.string.music_menu_none), R.drawable.edit_fragment_music_img_white));
        musicList.add(tag(activity.getString(R.string.music_menu_more), R.drawable.recommend_more));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MusicMenuAdapter(activity, musicList);
        // Each callback checks listener at call time, since it may be set later or cleared by
        // release.
        adapter.setOnMusicSelectListener(new OnMusicSelectListener() {
            @Override
            public void onMusicSelected(MusicBean musicBean) {
                if (listener != null) {
                    listener.onMusicSelected(musicBean);
                }
            }

            @Override
            public void onMusicItemClick(MoreMusicBean.MoreMusic music) {
                if (listener != null) {
                    listener.onMusicItemClick(music);
                    // Tag entries reach only onMusicItemClick; track entries also reach
                    // onMoreMusicSelected.
                    if (!music.isMusicTag()) {
                        listener.onMoreMusicSelected(music);
                    }
                }
            }
        });
        list.setAdapter(adapter);
        ((ViewGroup) container).addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static MoreMusicBean.MoreMusic tag(String name, int imageRes) {
        MoreMusicBean.MoreMusic music = new MoreMusicBean.MoreMusic();
        music.setMusicTag(true);
        music.setName(name);
        // A tag entry keeps its drawable resource id, as a string, in the music id field.
        music.setMusic_id(String.valueOf(imageRes));
        return music;
    }

    public void setListener(OnMusicSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        // loaded is set only after a parsed body, so a failed or empty response makes the next
        // show try again.
        if (!loaded) {
            loadMusic();
        }
    }

    private void loadMusic() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pn", "0");
        params.put("rn", "20");
        request = ApiClient.get(ApiUrls.baseUrl + ApiUrls.musicListPath, params, false, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                MoreMusicBean bean = JsonUtils.fromJson(response, MoreMusicBean.class);
                if (bean != null && bean.getBody() != null) {
                    loaded = true;
                    musicList.addAll(bean.getBody());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
            }
        });
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * Only the request from the latest loadMusic call is held and cancelled here.
     */
    public void release() {
        if (request != null) {
            request.cancel();
        }
        listener = null;
    }
}
