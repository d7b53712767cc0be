/*
 * Reads video rows from the external MediaStore and turns them into LocalMediaBean objects. Each
 * bean gets its thumbnail path from a separate thumbnail query keyed by video id. getBuckets
 * groups videos into per-folder MediaBucketBean lists and caches them unless a reload is
 * requested. getVideos returns a fresh, newest-first, filtered list. getRecommendedVideos returns
 * up to ten newest videos, tracking the last one it reported in SharedPreferences. Every video
 * query calls loadThumbnails first, and the shared thumbnail map is only ever added to.
 */
package com.solrorel.me.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import com.solrorel.me.MainApplication;
import com.solrorel.me.bean.LocalMediaBean;
import com.solrorel.me.bean.MediaBucketBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通过 mediaStore 接口访问本地视频资源
 *
 *
 */
public class LocalVideoRepository {
    /**
     * Shared instance created on the first getInstance call; the Context passed there is ignored,
     * since the constructor takes the application context.
     */
    private static LocalVideoRepository instance;
    //key 是 mediaId , val 是 thumb 路径
    private HashMap<String, String> thumbnailPaths = new HashMap<>();
    //key 是 bucket id
    private HashMap<String, MediaBucketBean> mediaBuckets = new HashMap<>();
    /**
     * Set once loadBuckets has run; getBuckets uses it to skip the query on later calls that pass
     * reload false.
     */
    private boolean loaded = false;
    /**
     * Taken from the application context, so the singleton keeps no reference to a caller's
     * Context.
     */
    private ContentResolver resolver;

    private LocalVideoRepository() {
        resolver = MainApplication.getAppContext().getContentResolver();
    }

    // Singleton
    public static LocalVideoRepository getInstance(Context context) {
        if (instance == null) {
            instance = new LocalVideoRepository();
        }
        return instance;
    }


    private void loadThumbnails() {

        final String[] columns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        // No selection or sort order, so every thumbnail row on external storage is read.
        Cursor cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);

        readThumbnails(cursor);
    }

    /**
     * A null or empty cursor leaves the map unchanged; the cursor is closed here.
     */
    private void readThumbnails(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int mediaIdColumn = cursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID);
            int mediaDataColumn = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
            do {
                String id = cursor.getString(mediaIdColumn);
                String data = cursor.getString(mediaDataColumn);
                // A repeated video id overwrites the earlier path, so the last row for an id wins;
                // entries from earlier loads stay in the map.
                thumbnailPaths.put(id, data);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }


    private void loadBuckets() {
        long start = System.currentTimeMillis();
        // The bucket map is rebuilt on each load so that removed videos drop out; bucket objects
        // returned by earlier getBuckets calls are not updated.
        mediaBuckets.clear();
        // Thumbnails are loaded before the row loop because the loop looks up each video id in
        // thumbnailPaths.
        loadThumbnails();
        final String[] mediaColumns = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.DATE_ADDED
        };
        Cursor c = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                mediaColumns,
                null,
                null,
                null);

        // A missing or empty cursor leaves the bucket map empty but still marks the repository as
        // loaded.
        if (c != null && c.moveToFirst()) {
            int COLUMN_ID = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
            int COLUMN_DATA = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            int COLUMN_TITLE = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
            int COLUMN_SIZE = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
            int COLUMN_DURATION = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
            int COLUMN_BUCKET_DISPLAY_NAME =
                    c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int COLUMN_BUCKET_ID = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_ID);
            int COLUMN_ADD_TIME = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED);
            int total = c.getCount();
            do {
                String id = c.getString(COLUMN_ID);
                String title = c.getString(COLUMN_TITLE);
                String path = c.getString(COLUMN_DATA);
                long size = c.getLong(COLUMN_SIZE);
                long duration = c.getLong(COLUMN_DURATION);
                String bucket = c.getString(COLUMN_BUCKET_DISPLAY_NAME);
                String bucketId = c.getString(COLUMN_BUCKET_ID);
                long addTime = c.getLong(COLUMN_ADD_TIME);

                // The first video of a folder creates its bucket and fixes its display name; later
                // rows only append to mediaList and raise count by one.
                MediaBucketBean mediaBucket = mediaBuckets.get(bucketId);
                if (mediaBucket == null) {
                    mediaBucket = new MediaBucketBean();
                    mediaBuckets.put(bucketId, mediaBucket);
                    mediaBucket.mediaList = new ArrayList<>();
                    mediaBucket.bucketName = bucket;
                }
                // A video with no thumbnail row gets a null thumbnail path.
                LocalMediaBean mediaBean = new LocalMediaBean(id, title, path, thumbnailPaths.get(id), size, duration, addTime);
                mediaBucket.count++;
                mediaBucket.mediaList.add(mediaBean);


            } while (c.moveToNext());

            c.close();
        }
        loaded = true;

    }

    public List<MediaBucketBean> getBuckets(boolean reload) {
        // The condition reduces to: reload requested, or buckets not loaded yet.
        if (reload || (!reload && !loaded)) {
            loadBuckets();
        }
        List<MediaBucketBean> result = new ArrayList<>();
        // HashMap iteration order, so buckets are returned in no defined order.
        Iterator iterator = mediaBuckets.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            // A bucket is created only when its first video is added, so every stored bucket has
            // an element at index 0.
            LocalMediaBean media = (LocalMediaBean) ((MediaBucketBean) pair.getValue()).getMediaList().get(0);
            // The whole folder is judged by its first video only: if that video lies under
            // StoragePaths.rootPath, the folder is left out.
            if (!media.getPath().startsWith(StoragePaths.rootPath)) { //过滤内部文件夹
                LocalMediaBean.MediaComparator comparator = new LocalMediaBean.MediaComparator();
                // Sorts the cached list in place, so the order persists for later calls that reuse
                // the cache.
                Collections.sort(((MediaBucketBean) pair.getValue()).mediaList, comparator);
                result.add((MediaBucketBean) pair.getValue());
            }
        }
        return result;
    }


    public List<LocalMediaBean> getVideos() {
        List<LocalMediaBean> result = new ArrayList<>();
        loadThumbnails();
        final String[] mediaColumns = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.DATE_ADDED
        };
        // Newest first by DATE_ADDED, which fixes the order of the returned list.
        Cursor c = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                mediaColumns,
                null,
                null,
                MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");

        if (c != null && c.moveToFirst()) {
            int COLUMN_ID = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
            int COLUMN_DATA = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            int COLUMN_TITLE = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
            int COLUMN_SIZE = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
            int COLUMN_DURATION = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
            int COLUMN_BUCKET_DISPLAY_NAME =
                    c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int COLUMN_BUCKET_ID = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_ID);
            int COLUMN_ADD_TIME = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED);
            int total = c.getCount();
            do {
                String id = c.getString(COLUMN_ID);
                String title = c.getString(COLUMN_TITLE);
                String path = c.getString(COLUMN_DATA);
                long size = c.getLong(COLUMN_SIZE);
                long duration = c.getLong(COLUMN_DURATION);
                String bucket = c.getString(COLUMN_BUCKET_DISPLAY_NAME);
                String bucketId = c.getString(COLUMN_BUCKET_ID);
                long addTime = c.getLong(COLUMN_ADD_TIME);

                // Keeps only rows whose file exists on disk, lies outside StoragePaths.rootPath
                // and lasts over 3000 ms (MediaStore durations are in milliseconds). A 3000 ms
                // clip is dropped; a 3001 ms clip is kept.
                if (path != null && new File(path).exists() && !path.startsWith(StoragePaths.rootPath) && duration > 3000) {
                    result.add(new LocalMediaBean(id, title, path, thumbnailPaths.get(id), size, duration, addTime));
                }

            } while (c.moveToNext());
            c.close();
        } else {
            // A missing or empty cursor gives null, while a cursor whose rows are all filtered out
            // gives an empty list, so callers must handle both.
            result = null;
        }
        return result;
    }

    /**
     * Returns up to ten of the newest qualifying videos, but only when a query is due and its
     * newest video is later than the one recorded before; otherwise returns null.
     */
    public List<LocalMediaBean> getRecommendedVideos() {

        SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences("videoRecommend", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        long lastTimeToCheck = prefs.getLong("lastCheckTime", 0);
        long lastVideoTime = prefs.getLong("lastVideoTime", 0);

        // A query is due when nothing has been checked yet, the last check fell on another day
        // according to CommonTools.isSameDay, or no video time is stored. lastCheckTime is written
        // only when something new is found, so a day with no new video reruns the query on every
        // call.
        if (lastTimeToCheck == 0 || !CommonTools.isSameDay(currentTime, lastTimeToCheck) || lastVideoTime == 0) {//今天还没检查过

            List<LocalMediaBean> result = new ArrayList<>();
            loadThumbnails();
            final String[] mediaColumns = {
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.DATE_ADDED
            };
            Cursor c = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mediaColumns,
                    null,
                    null,
                    MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");

            if (c != null && c.moveToFirst()) {
                int COLUMN_ID = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
                int COLUMN_DATA = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                int COLUMN_TITLE = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                int COLUMN_SIZE = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
                int COLUMN_DURATION = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
                int COLUMN_BUCKET_DISPLAY_NAME =
                        c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                int COLUMN_BUCKET_ID = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_ID);
                int COLUMN_ADD_TIME = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED);
                int total = c.getCount();
                do {
                    String id = c.getString(COLUMN_ID);
                    String title = c.getString(COLUMN_TITLE);
                    String path = c.getString(COLUMN_DATA);
                    long size = c.getLong(COLUMN_SIZE);
                    long duration = c.getLong(COLUMN_DURATION);
                    String bucket = c.getString(COLUMN_BUCKET_DISPLAY_NAME);
                    String bucketId = c.getString(COLUMN_BUCKET_ID);
                    long addTime = c.getLong(COLUMN_ADD_TIME);

                    if (path != null && new File(path).exists() && !path.startsWith(StoragePaths.rootPath) && duration > 3000) {
                        result.add(new LocalMediaBean(id, title, path, thumbnailPaths.get(id), size, duration, addTime));
                        // The cursor is newest first, so stopping at ten keeps the ten most recent
                        // qualifying videos. break only leaves the loop, and the cursor is still
                        // closed below.
                        if (result.size() >= 10) {
                            break;
                        }
                    }

                } while (c.moveToNext());
                c.close();

                if (result.size() > 0) {
                    // Element 0 is the newest because of the DESC sort. Example: with stored
                    // lastVideoTime 1000, a newest value of 1200 returns the list and saves 1200.
                    // A newest value of 1000 saves nothing and falls through to null.
                    long latestVideoTime = result.get(0).getDateModified();
                    if (latestVideoTime > lastVideoTime) { //有最新视频
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("lastCheckTime", currentTime);
                        editor.putLong("lastVideoTime", latestVideoTime);
                        editor.apply();
                        Logger.i("FollowFragment", "new latestVideoTime  " + latestVideoTime + "  " + lastVideoTime);
                        return result;
                    }
                }
            }
        }
        // Reached when no query was due, the cursor was missing or empty, nothing qualified, or
        // the newest video is not later than the stored one.
        return null;


    }


}
