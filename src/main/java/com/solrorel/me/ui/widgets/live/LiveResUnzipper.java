/*
 * Extracts downloaded live-gift resource archives on one background worker, then searches the
 * extracted tree for data.json and reports the folder holding it on the main thread. unzip queues
 * the job. The worker extracts into a folder named after the gift identifier and passes that
 * folder to findDataFile. Each match goes to postUnzipResult, which posts a LiveKeyValue pairing
 * the identifier with the folder path to event-bus subscribers.
 */
package com.solrorel.me.ui.widgets.live;

import com.solrorel.me.bean.LiveGiftInfoBean;
import com.solrorel.me.global.EventBusHolder;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.Decompression;
import com.solrorel.me.tools.StoragePaths;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LiveResUnzipper {

    private String tag = "LiveResUnZipUtil";

    /**
     * One core thread, one maximum thread and an unbounded queue, so archives are extracted one at
     * a time in the order unzip was called.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MINUTES, new LinkedBlockingQueue());

    public void unzip(final String zipPath, final LiveGiftInfoBean.LiveGiftInfo info) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String identifier = info.getIdentifier();
                    Logger.info(tag, "解压文件路径：" + zipPath);
                    // 文件解压到的目录
                    String destPath = StoragePaths.liveSourcePath + identifier + File.separator;
                    boolean isUnziped = new Decompression(zipPath, destPath).UnZip();
                    if (isUnziped) {
                        // 解压成功
                        File destFile = new File(destPath);
                        findDataFile(info, destFile, "data.json");
                    } else {
                        // 解压失败
                        Logger.error(tag, "解压失败:" + zipPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Depth-first search: a directory recurses into every child, and a file counts only when its
     * name equals name exactly. Each match posts its own event, so two data.json files in one
     * archive give two events.
     */
    private void findDataFile(LiveGiftInfoBean.LiveGiftInfo info, File searchFilePath, String name) {
        Logger.info(tag, "searchFilePath:" + searchFilePath);
        if (searchFilePath.isDirectory()) {
            for (String fileName : searchFilePath.list()) {
                findDataFile(info, new File(searchFilePath, fileName), name);
            }
        } else if (searchFilePath.isFile()) {
            if (searchFilePath.getName().equals(name)) {
                Logger.info(tag, "查到文件：" + searchFilePath.getName() + "##" + searchFilePath.getParent());
                // The event carries the directory that holds data.json, not the file itself, so
                // subscribers can resolve sibling assets against it.
                String destFilePath = searchFilePath.getParent();
                if (destFilePath != null) {
                    String identifier = info.getIdentifier();
                    postUnzipResult(identifier, destFilePath);
                }
            }
        }
    }

    /**
     * Switches to the main thread before posting, so subscribers run there and not on the
     * extraction worker.
     */
    private void postUnzipResult(final String identifier, final String path) {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                LiveKeyValue liveKeyValue = new LiveKeyValue();
                liveKeyValue.setKey(identifier);
                liveKeyValue.setValue(path);
                EventBusHolder.getEventBus().post(liveKeyValue);
            }
        });
    }

}
