package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.widget.GridView;
import com.solrorel.me.R;
import com.solrorel.me.recorder.VideoRecordManager;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * V16 (E5 frame thumbnails): a tall video of the phone is picked from the video tab, clipped to
 * 3:4 in VideoClipActivity over its frame timeline, and opened in the editor.
 */
public class UploadActivityTest extends CreateScreenTest {

    @Test
    public void phoneVideoIsPickedClippedAndEdited() throws Exception {
        File movie = addPhoneVideo("beach.mp4", 6000, 720, 1280);
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class)).setup().get();
        GridView grid = (GridView) upload.findViewById(R.id.select_file_gridview);
        idleUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        VideoClipActivity clip = follow(upload, VideoClipActivity.class);
        videoPrepared(clip);
        // the phone's display draws the screen, and the clip bar reports its range as it is drawn
        View root = clip.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("6.0s", ((TextView) clip.findViewById(R.id.video_clip_duration_textview)).getText().toString());
        VideoRecordManager manager = VideoRecordManager.getInstance();
        clip.findViewById(R.id.video_clip_header_sure_btn).performClick();
        follow(clip, VideoEditActivity.class);

        assertEquals(VideoRecordManager.VIDEO_FROM_LOCAL_EDIT, manager.getVideoType());
        assertEquals(movie.getPath(), manager.getLocalVideo().getPath());
        assertEquals(6000, manager.getClipEndTime() - manager.getClipStartTime());
        assertEquals(1, manager.getClipScaleMode());
        assertEquals(720, manager.getmCropWidth());
        assertEquals(960, manager.getmCropHeight());
        assertTrue(new File(manager.getLocalVideoFrame()).isFile());
    }
}
