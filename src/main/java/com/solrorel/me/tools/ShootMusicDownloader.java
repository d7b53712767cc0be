/*
 * Keeps a local table of shoot-music entries in step with a server list, and downloads the cover
 * and music file for each entry. downloadShootMusicList fetches the list, then, on a background
 * thread, reconciles it with the MusicDBManager rows and the files on disk. checkFile then fetches
 * missing files one after another through the shared HttpFileDownloader. Separately, download
 * queues a single-track DownloadRunnable on a one-thread executor, tracks it in mDownloadHashMap
 * by music id, and reports start, success and failure to a weakly held listener. Starting a
 * single-track download, or calling stopDownload, first stops the shared downloader and drops any
 * queued tasks.
 */
package com.solrorel.me.tools;

import android.content.ContentValues;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.MoreMusicBean;
import com.solrorel.me.bean.ShootMusicInfo;
import com.solrorel.me.db.MusicDBManager;
import com.solrorel.me.db.ShootMusicTable;
import com.solrorel.me.download.HttpFileDownloader;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.http.SimpleNetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.solrorel.me.json.JsonUtils;

public class ShootMusicDownloader
{
    /**
     * The single instance, created lazily by getInstance.
     */
    private static ShootMusicDownloader mInstance;

    private static final int STATE_NORMAL = 0;
    /**
     * A DownloadRunnable is in this state only while its HttpFileDownloader call is in progress.
     */
    private static final int STATE_DOWNLOADING = 1;

    private ThreadPoolExecutor mThreadPoolExecutor;
    /**
     * Maps a music id to its queued or running DownloadRunnable. The map uses a raw type, so every
     * lookup casts.
     */
    private HashMap mDownloadHashMap = new HashMap();

    /**
     * Held weakly so that this long-lived singleton does not keep the listener object alive. Each
     * callback checks get() for null first.
     */
    private WeakReference<OnDownloadListener> mOnDownloadListener;

    private ShootMusicDownloader()
    {
        // Core and maximum pool size are both one, so single-track tasks wait on the unbounded
        // deque and run one at a time in the order they were submitted.
        mThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static ShootMusicDownloader getInstance()
    {
        if (mInstance == null)
        {
            // Double-checked creation: the second null test inside the lock stops two threads that
            // both passed the first test from creating two instances.
            synchronized (Object.class)
            {
                if (mInstance == null)
                {
                    mInstance = new ShootMusicDownloader();
                }
            }
        }
        return mInstance;
    }

    private ShootMusicInfo mCurrentDownloadingMusicInfo;
    /**
     * Shared by checkFile, downloadCover, downloadMusic and DownloadRunnable, and created lazily
     * by whichever runs first, so stop() is always called on the same object every path downloads
     * through.
     */
    private HttpFileDownloader httpDownloader;

    public void downloadShootMusicList()
    {
        // With no network, nothing happens at all, not even a check of the local files.
        if (NetWorkTypeUtils.isNetAvailable())
        {
            if (httpDownloader == null)
            {
                httpDownloader = new HttpFileDownloader();
            }
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "capture");
            params.put("pn", "0");
            params.put("rn", "100");
            SimpleNetWorkManager.getWithParams(HttpUrl.host + HttpUrl.musicListPath, params, new TextHttpResponseHandler()
            {

                // A failed request leaves the database and the files unchanged.
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable)
                {
                }

                @Override
                public void onSuccess(int i, Header[] headers, final String response)
                {
                    // All database and file work, including the blocking downloads inside
                    // checkFile, runs on a new thread instead of the HTTP callback thread.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Read before parsing, so every fallback branch can still check the
                            // files of the rows that already exist.
                            List<ShootMusicInfo> originList = MusicDBManager.getInstance().getAllShootMusic();
                            if (!TextUtils.isEmpty(response))
                            {
                                BaseBean.Head head = HeadParser.parseHead(response);
                                // If the head cannot be parsed, or later the body bean is null,
                                // neither reconciliation nor any file check takes place.
                                if (head != null)
                                {
                                    // Only status 0 leads to reconciliation. Any other status only
                                    // checks the files of the existing rows.
                                    if (head.getStatus() == 0)
                                    {
                                        MoreMusicBean moreMusicBean = JsonUtils.fromJson(response, MoreMusicBean.class);
                                        if (moreMusicBean != null)
                                        {
                                            List<MoreMusicBean.MoreMusic> musicList = moreMusicBean.getBody();
                                            List<ShootMusicInfo> shootMusicInfoList = new ArrayList<ShootMusicInfo>();
                                            if (musicList != null)
                                            {
                                                for (MoreMusicBean.MoreMusic music : musicList)
                                                {
                                                    shootMusicInfoList.add(ShootMusicInfo.createMusicInfoByMoreMusic(music));
                                                }
                                            }
                                            // A missing or empty body is handled like a failure:
                                            // the stored rows are kept and only their files are
                                            // checked.
                                            if (musicList != null && musicList.size() > 0)
                                            {
                                                // When rows already exist, three steps follow: drop
                                                // rows missing from the new list, insert entries
                                                // that are new, and rewrite the index column of the
                                                // rows that match.
                                                if (originList != null && originList.size() > 0)
                                                {
                                                    //delete the old data
                                                    for (ShootMusicInfo info : originList)
                                                    {
                                                        // contains uses ShootMusicInfo.equals to match a
                                                        // stored row against a server entry.
                                                        if (!shootMusicInfoList.contains(info))
                                                        {
                                                            // A row no longer on the server loses its database
                                                            // record as well as its cover and music files.
                                                            MusicDBManager.getInstance().deleteByMid(info.getM_id());
                                                            //delete the cover and music files
                                                            File coverFile = new File(info.getM_cover_path());
                                                            File musicFile = new File(info.getM_path());
                                                            if (coverFile.exists())
                                                            {
                                                                coverFile.delete();
                                                            }
                                                            if (musicFile.exists())
                                                            {
                                                                musicFile.delete();
                                                            }

                                                        } else
                                                        {
                                                            ContentValues values = new ContentValues();
                                                            // Writes the row's position in the new list. For
                                                            // example, the third server entry gets 2.
                                                            values.put(ShootMusicTable.mIndexColumn, shootMusicInfoList.indexOf(info));
                                                            MusicDBManager.getInstance().updateByMid(info.getM_id(), values);
                                                        }
                                                    }
                                                    for (ShootMusicInfo info : shootMusicInfoList)
                                                    {
                                                        // Counting by id stops rows kept in the first pass
                                                        // from being inserted a second time.
                                                        if (MusicDBManager.getInstance().countByMid(info.getM_id()) == 0)
                                                        {
                                                            MusicDBManager.getInstance().insertShootMusic(info);
                                                        } else
                                                        {
                                                            ContentValues values = new ContentValues();
                                                            // Rows that already exist then get the server's own
                                                            // m_index value, which overwrites the position
                                                            // written in the first pass.
                                                            values.put(ShootMusicTable.mIndexColumn, Integer.parseInt(info.getM_index()));
                                                            MusicDBManager.getInstance().updateByMid(info.getM_id(), values);
                                                        }
                                                    }
                                                    // Re-reading the table gives checkFile the stored
                                                    // download flags and paths, not the objects just
                                                    // built from the response.
                                                    shootMusicInfoList = MusicDBManager.getInstance().getAllShootMusic();
                                                } else
                                                {
                                                    // With an empty table, every server entry is
                                                    // inserted as it comes.
                                                    for (MoreMusicBean.MoreMusic music : musicList)
                                                    {
                                                        ShootMusicInfo musicInfo = ShootMusicInfo.createMusicInfoByMoreMusic(music);
                                                        MusicDBManager.getInstance().insertShootMusic(musicInfo);
                                                        shootMusicInfoList.add(musicInfo);
                                                    }
                                                }
                                                checkFile(shootMusicInfoList);
                                            } else
                                            {
                                                checkFile(originList);
                                            }
                                        }
                                    } else
                                    {
                                        checkFile(originList);
                                    }
                                }
                            } else
                            {
                                checkFile(originList);
                            }
                        }
                    }).start();

                }
            });
        }
    }


    /**
     * check the file
     */
    final void checkFile(List<ShootMusicInfo> shootMusicInfoList)
    {
        // Runs on the caller's thread and downloads one file at a time, so it blocks until every
        // needed cover and music file has been tried.
        for (ShootMusicInfo info : shootMusicInfoList)
        {
            // A cover flag of "0" means the cover is not downloaded. Any other value is trusted
            // only while the cover file still exists.
            if ("0".equals(info.getM_cover_download()))
            {
                downloadCover(info);
            } else
            {
                //judge the cover file
                File file = new File(info.getM_cover_path());
                try
                {
                    // A cover that is flagged as present but has no file is reset to "0" before it
                    // is fetched again, so a failed retry leaves the row marked as missing.
                    if (!file.exists())
                    {
                        ContentValues values = new ContentValues();
                        values.put(ShootMusicTable.mCoverDownloadColumn, "0");
                        MusicDBManager.getInstance().updateByMid(info.getM_id(), values);
                        downloadCover(info);
                    }
                } catch (Exception e)
                {

                }

            }
            //judge the music file
            if ("0".equals(info.getM_music_download()))
            {
                File file = new File(info.getM_path());
                // A music file counts as complete only when its length equals m_size exactly. In
                // that case the flag is set to "1" without any download.
                if (file.exists() && file.length() == Long.parseLong(info.getM_size()))
                {
                    ContentValues values = new ContentValues();
                    values.put(ShootMusicTable.mMusicDownloadColumn, "1");
                    MusicDBManager.getInstance().updateByMid(info.getM_id(), values);
                } else
                {
                    // Only entries in the first five positions of the list are downloaded here.
                    // Later entries are left undownloaded by this method.
                    if (shootMusicInfoList.indexOf(info) < 5)
                    {
                        downloadMusic(info);
                    }


                }
            } else
            {
                File file = new File(info.getM_path());
                try
                {
                    // For a flagged track, a missing file or one shorter than m_size resets the
                    // flag to "0". A file longer than m_size is accepted.
                    if (!file.exists() || file.length() < Long.parseLong(info.getM_size()))
                    {
                        ContentValues values = new ContentValues();
                        values.put(ShootMusicTable.mMusicDownloadColumn, "0");
                        MusicDBManager.getInstance().updateByMid(info.getM_id(), values);
                        if (shootMusicInfoList.indexOf(info) < 5)
                        {
                            downloadMusic(info);
                        }
                    }

                } catch (Exception e)
                {

                }

            }
        }
    }

    /**
     * A result of 0 from HttpFileDownloader.download counts as success and sets the cover flag to
     * "1". Any other result deletes the file at the cover path, so the next check sees the cover
     * as missing.
     */
    private void downloadCover(ShootMusicInfo info)
    {
        // download the cover
        int result = httpDownloader.download(info.getM_cover_url(), ExternalStorageTool.ShootMusicCoverPath, info.getM_id());
        if (result == 0)
        {
            ContentValues values = new ContentValues();
            values.put(ShootMusicTable.mCoverDownloadColumn, "1");
            MusicDBManager.getInstance().updateByMid(info.getM_id(), values);
        } else
        {
            // delete the cover file
            File coverFile = new File(info.getM_cover_path());
            if (coverFile.exists())
            {
                coverFile.delete();
            }
        }
    }

    /**
     * Follows the same pattern as downloadCover, but for the music file and its flag. Unlike
     * DownloadRunnable, it does not compare the file size after a successful result.
     */
    private void downloadMusic(ShootMusicInfo info)
    {
        // download the music
        int result = httpDownloader.download(info.getM_url(), ExternalStorageTool.ShootMusicFilePath, info.getM_id());
        //if download success
        if (result == 0)
        {
            ContentValues values = new ContentValues();
            values.put(ShootMusicTable.mMusicDownloadColumn, "1");
            MusicDBManager.getInstance().updateByMid(info.getM_id(), values);

        } else
        {
            //  delete the music file
            File musicFile = new File(info.getM_path());
            if (musicFile.exists())
            {
                musicFile.delete();
            }
        }
    }

    public void download(ShootMusicInfo musicInfo)
    {
        // Any tracked work is cancelled first: the shared downloader is stopped, removeTasks drops
        // queued runnables from the executor, and the map is cleared. At most one tracked task
        // exists after this call.
        if (mDownloadHashMap.size() > 0)
        {
            // stop downloading the current info
            if (httpDownloader != null)
            {
                httpDownloader.stop();
            }
            removeTasks();
            mDownloadHashMap.clear();
        }
        // With no network, the cancellation above still takes place but nothing new is queued.
        if (NetWorkTypeUtils.isNetAvailable())
        {
            if (!mDownloadHashMap.containsKey(musicInfo.getM_id()))
            {
                // Tracks whose music flag is already "1" are not queued again.
                if (!"1".equals(musicInfo.getM_music_download()))
                {
                    DownloadRunnable runnable = new DownloadRunnable(musicInfo);
                    mDownloadHashMap.put(musicInfo.getM_id(), runnable);
                    // execute returns at once, and the file is fetched later on the executor
                    // thread.
                    mThreadPoolExecutor.execute(runnable);
                }
            } else
            {
                DownloadRunnable runnable = (DownloadRunnable) mDownloadHashMap.get(musicInfo.getM_id());
                if (runnable.getDownloadState() != STATE_DOWNLOADING)
                {

                }
            }
        }
    }

    /**
     * remove all the task
     */
    private void removeTasks()
    {
        // Removes only tasks still waiting in the queue. A task that is already running stays,
        // which is why download and stopDownload also call stop on httpDownloader.
        for (String urlKey : (Set<String>) mDownloadHashMap.keySet())
        {
            Runnable runnable = (Runnable) mDownloadHashMap.get(urlKey);
            if (runnable != null)
            {
                mThreadPoolExecutor.remove(runnable);
            }
        }
    }

    /**
     * Downloads one track, reports to the listener, and removes its own map entry at the end,
     * whether the download succeeds or fails.
     */
    class DownloadRunnable implements Runnable
    {
        private ShootMusicInfo shootMusicInfo;
        private int downloadState = STATE_NORMAL;

        public DownloadRunnable(ShootMusicInfo info)
        {
            shootMusicInfo = info;
        }

        public int getDownloadState()
        {
            return downloadState;
        }

        @Override
        public void run()
        {
            if (httpDownloader == null)
            {
                httpDownloader = new HttpFileDownloader();
            }
            // setOnDownloadListener must have been called before a task runs, because
            // mOnDownloadListener itself is dereferenced here.
            if (mOnDownloadListener.get() != null)
            {
                mOnDownloadListener.get().onDownloadStart();
            }
            // The state changes only after onDownloadStart has returned, and goes back to
            // STATE_NORMAL at the end of run.
            downloadState = STATE_DOWNLOADING;
            // Success needs both a result of 0 and a file at least m_size bytes long. For example,
            // with m_size 4000000 a 3999000-byte file counts as a failure and is deleted.
            if (httpDownloader.download(shootMusicInfo.getM_url(), ExternalStorageTool.ShootMusicFilePath, shootMusicInfo.getM_id()) == 0
                    && Long.parseLong(shootMusicInfo.getM_size()) <= new File(shootMusicInfo.getM_path()).length())
            {
                ContentValues values = new ContentValues();
                values.put(ShootMusicTable.mMusicDownloadColumn, "1");
                MusicDBManager.getInstance().updateByMid(shootMusicInfo.getM_id(), values);
                // Removing the entry lets a later download call for the same id queue a new task.
                mDownloadHashMap.remove(shootMusicInfo.getM_id());

                if (mOnDownloadListener.get() != null)
                {
                    mOnDownloadListener.get().onDownloadSuccess();
                }
            } else
            {
                //  delete the music file
                File musicFile = new File(shootMusicInfo.getM_path());
                if (musicFile.exists())
                {
                    musicFile.delete();
                }
                if (mOnDownloadListener.get() != null)
                {
                    mOnDownloadListener.get().onDownloadFailed();
                }
                mDownloadHashMap.remove(shootMusicInfo.getM_id());

            }
            downloadState = STATE_NORMAL;
        }
    }


    /**
     * Performs the same cancellation as the start of download: stop the shared downloader, drop
     * queued tasks, and forget the tracked ids. This method itself calls no listener.
     */
    public void stopDownload()
    {
        if (httpDownloader != null)
        {
            httpDownloader.stop();
        }
        removeTasks();
        mDownloadHashMap.clear();
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener)
    {
        // Each call replaces the previous listener. Only a weak reference is kept, so the caller
        // must hold its own reference for callbacks to keep arriving.
        mOnDownloadListener = new WeakReference<OnDownloadListener>(onDownloadListener);
    }


    public interface OnDownloadListener
    {
        void onDownloadStart();

        void onDownloadSuccess();

        void onDownloadFailed();
    }
}
