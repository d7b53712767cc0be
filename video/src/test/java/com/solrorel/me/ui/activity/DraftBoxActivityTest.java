/*
 * Creates two drafts directly in the upload manager, each with a zero-filled video and a small
 * JPEG cover in the encode folder, then opens them through the main screen's drafts header. In
 * edit mode the test deletes one draft and checks that its video file is gone. It then sends the
 * other draft again: that finishes the drafts screen, and its intent is handed to the main screen.
 * The main screen's upload must store the video on the backend and leave no upload task for it.
 */
package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.ListView;
import com.solrorel.me.R;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.tools.VideoUploadManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Videos published while their upload did not finish wait in the drafts of the drawer, to be sent again or deleted. */
public class DraftBoxActivityTest extends CreateScreenTest {

    /** A publish as PublishFragment and MainActivity save it, before its upload. */
    private static File draft(String description) throws Exception {
        // Creates the encode folder, which does not exist on a fresh install, so the file writes
        // below can succeed.
        new File(StoragePaths.encodePath).mkdirs();
        // Both files of a draft are named by the description's hashCode, so each description gets
        // its own video and cover pair.
        File video = new File(StoragePaths.encodePath, description.hashCode() + ".mp4");
        Files.write(video.toPath(), new byte[20000]);
        File cover = new File(StoragePaths.encodePath, description.hashCode() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        VideoUploadManager uploads = VideoUploadManager.getInstance();
        // The pending task carries the description, and the publish task that follows attaches the
        // video and cover paths to it, so the two calls must come in this order.
        uploads.createPendingTask(RuntimeEnvironment.getApplication(), description, null, null,
                false, false, false, false, false, null, null, null);
        uploads.createPublishTask(video.getPath(), cover.getPath(), 4000, 480, 640);
        // A short pause separates the two drafts in time. The screen lists the later draft,
        // "Sunset at the pier", above the earlier one.
        Thread.sleep(5);
        return video;
    }

    @Test
    public void draftIsDeletedOrSentAgain() throws Exception {
        logIn();
        File dropped = draft("Rainy street");
        draft("Sunset at the pier");
        MainActivity main = launch();
        main.findViewById(R.id.rl_header_main_drafts).performClick();
        DraftBoxActivity drafts = follow(main, DraftBoxActivity.class);
        ListView list = (ListView) drafts.findViewById(R.id.draftbox_draft_listview);
        assertEquals("Sunset at the pier", texts(drafts).get(2));
        assertEquals("Rainy street", texts(drafts).get(4));

        // Edit mode shows each row's delete button; child 1 is the second row, "Rainy street".
        find(drafts, "Edit").performClick();
        list.getChildAt(1).findViewById(R.id.draftbox_delete_btn).performClick();
        // The video file is removed at once, while the row leaves the list only later, hence the
        // wait on the next line.
        assertFalse(dropped.exists());
        idleUntil(() -> !texts(drafts).contains("Rainy street"));

        // After the deletion the only row left, child 0, is "Sunset at the pier".
        list.getChildAt(0).findViewById(R.id.draftbox_upload_btn).performClick();
        assertTrue(drafts.isFinishing());
        // The upload button finishes the drafts screen and starts the main screen. The test
        // delivers that intent to the existing main activity itself.
        main.onNewIntent(shadowOf(drafts).getNextStartedActivity());
        // Lets the transfers run while it waits for the backend to store a video with this
        // description.
        idleWithTransfers(() -> stored("videos").contains("\"description\":\"Sunset at the pier\""));
        idleUntil(() -> !VideoUploadManager.getInstance().isUploading());
        List<VideoUploadManager.UploadTask> left = VideoUploadManager.getInstance().getValidUploadTasks(false, main);
        // getValidUploadTasks may return null when no task is left. Either way, no task for
        // "Sunset" may remain.
        assertTrue(left == null || left.stream().noneMatch(task -> task.videoDesc.startsWith("Sunset")));
    }
}
