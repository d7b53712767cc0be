/*
 * Keeps one shared instance that stores two JSON lists in the "play" preferences file, under the
 * keys histories and favorites. Each public call reads the whole list fresh from preferences,
 * changes it in memory and writes the whole list back, so no copy is held between calls. The
 * preferences are opened from the context that AppConfig holds under APPLICATION_CONTEXT. Writes
 * go through apply, which queues the disk write and does not wait for it.
 */
package fm.pogo.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.pogo.app.bean.common.AlbumBean;
import fm.pogo.app.bean.common.AudioBean;
import fm.pogo.app.bean.common.PlayHistoryBean;
import fm.pogo.app.module.common.config.AppConfig;
import fm.pogo.app.module.common.config.ConfigKeys;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The listener's own data, kept on the device as JSON in preferences: the play history (one entry
 * per album, the track last played in it, newest first) and the favourite albums (newest first).
 */
public final class PlayManager {
    private static final String HISTORIES = "histories";
    private static final String FAVORITES = "favorites";
    private static final PlayManager INSTANCE = new PlayManager();

    private final Gson gson = new Gson();

    private PlayManager() {
    }

    public static PlayManager getInstance() {
        return INSTANCE;
    }

    /** The last entry saved, or null with no history. */
    public PlayHistoryBean getPlayHistory() {
        List<PlayHistoryBean> histories = getPlayHistories();
        return histories.isEmpty() ? null : histories.get(0);
    }

    public List<PlayHistoryBean> getPlayHistories() {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds PlayHistoryBean
        // objects rather than generic maps.
        return read(HISTORIES, new TypeToken<List<PlayHistoryBean>>() {}.getType());
    }

    /** Records that the album's track is playing now; the album's older entry goes. */
    public void save(String albumId, String albumName, String albumPic, AudioBean audio) {
        List<PlayHistoryBean> histories = getPlayHistories();
        for (Iterator<PlayHistoryBean> it = histories.iterator(); it.hasNext(); ) {
            // TextUtils.equals treats two nulls as equal, so a null albumId matches entries that
            // were saved with a null id.
            if (TextUtils.equals(it.next().getAlbumId(), albumId)) {
                it.remove();
            }
        }
        // The new entry goes to index 0, so getPlayHistory returns the latest; for example,
        // histories [B, A] followed by save for A gives [A new, B].
        histories.add(0, new PlayHistoryBean(albumId, albumName, albumPic, audio, System.currentTimeMillis()));
        write(HISTORIES, histories);
    }

    public List<AlbumBean> getFavAlbums() {
        return read(FAVORITES, new TypeToken<List<AlbumBean>>() {}.getType());
    }

    public boolean isFavorite(String albumId) {
        for (AlbumBean album : getFavAlbums()) {
            if (TextUtils.equals(album.getId(), albumId)) {
                return true;
            }
        }
        return false;
    }

    public void addFavorite(AlbumBean album) {
        // A repeated add is ignored, so an album already in the list keeps its place instead of
        // moving to the front.
        if (isFavorite(album.getId())) {
            return;
        }
        List<AlbumBean> albums = getFavAlbums();
        albums.add(0, album);
        write(FAVORITES, albums);
    }

    public void removeFavorite(String albumId) {
        List<AlbumBean> albums = getFavAlbums();
        for (Iterator<AlbumBean> it = albums.iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().getId(), albumId)) {
                it.remove();
            }
        }
        // The list is written even when no album matched, which stores the same list again.
        write(FAVORITES, albums);
    }

    private SharedPreferences preferences() {
        Context context = AppConfig.get(ConfigKeys.APPLICATION_CONTEXT);
        return context.getSharedPreferences("play", Context.MODE_PRIVATE);
    }

    private <T> List<T> read(String key, Type type) {
        String json = preferences().getString(key, null);
        // A missing key, or JSON that Gson reads as null (such as the text null), both give a new
        // empty mutable list, so callers can add to the result.
        List<T> list = json == null ? null : gson.<List<T>>fromJson(json, type);
        return list == null ? new ArrayList<T>() : list;
    }

    private void write(String key, List<?> list) {
        preferences().edit().putString(key, gson.toJson(list)).apply();
    }
}
