package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import com.solrorel.me.R;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.VideoUploadManager;
import com.solrorel.me.ui.widgets.HorizontalListView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A tall video of the phone is picked from the video tab, clipped to
 * 3:4 in VideoClipActivity over its frame timeline, and opened in the editor; photos of the phone
 * are picked from the photo tab and published as a video.
 */
public class UploadActivityTest extends CreateScreenTest {

    /**
     * A 6000 ms, 720×1280 portrait video goes through the clip screen without a trim, so the whole
     * length and the full-width 3:4 crop should reach the editor.
     */
    @Test
    public void phoneVideoIsPickedClippedAndEdited() throws Exception {
        File movie = addPhoneVideo("beach.mp4", 6000, 720, 1280);
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class)).setup().get();
        GridView grid = (GridView) upload.findViewById(R.id.select_file_gridview);
        // The grid fills asynchronously. Exactly one child means only the video added above is
        // listed.
        idleUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        VideoClipActivity clip = follow(upload, VideoClipActivity.class);
        videoPrepared(clip);
        // the phone's display draws the screen, and the clip bar reports its range as it is drawn
        View root = clip.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("6.0s", ((TextView) clip.findViewById(R.id.video_clip_duration_textview)).getText().toString());
        // the user taps "sure" once the timeline shows the video's frames
        ListAdapter frames = ((HorizontalListView) clip.findViewById(R.id.lv_timeline_frames)).getAdapter();
        // Waits for the timeline's frames to load before confirming. The index getCount() - 2
        // needs at least two items in the adapter, or the lookup fails.
        idleUntil(() -> frames.getItem(frames.getCount() - 2) != null);
        // The assertions below read this shared instance, which the clip screen fills when "sure"
        // is tapped.
        VideoRecordManager manager = VideoRecordManager.getInstance();
        clip.findViewById(R.id.video_clip_header_sure_btn).performClick();
        follow(clip, VideoEditActivity.class);

        assertEquals(VideoRecordManager.VIDEO_FROM_LOCAL_EDIT, manager.getVideoType());
        assertEquals(movie.getPath(), manager.getLocalVideo().getPath());
        // No trim was made, so the clip spans the whole 6000 ms.
        assertEquals(6000, manager.getClipEndTime() - manager.getClipStartTime());
        assertEquals(1, manager.getClipScaleMode());
        // A 3:4 crop of a 720-wide frame is 720 × 960 (720 / 3 × 4). The full width is kept and
        // 320 of the 1280 rows are cut.
        assertEquals(720, manager.getmCropWidth());
        assertEquals(960, manager.getmCropHeight());
        assertTrue(new File(manager.getLocalVideoFrame()).isFile());
    }

    /**
     * The arrow cell of the follow tab's local-video panel opens the import screen; three photos of
     * the phone's camera folder (the encoder takes no fewer) are picked on the photo tab, gathered
     * on the board, edited and published as one video of two seconds a photo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo loader reads each picture's type from its header
    public void phonePhotosArePickedAndPublished() throws Exception {
        addPhoneVideo("beach.mp4", 6000, 720, 1280);
        File[] photos = {addPhonePhoto("sunset.jpg", Color.RED), addPhonePhoto("harbour.jpg", Color.BLUE),
                addPhonePhoto("market.jpg", Color.GREEN)};
        logIn();
        MainActivity main = launch();
        main.findViewById(R.id.rl_main_follow).performClick();
        // The list may not be inflated yet, hence the null check. Child 1 is the arrow cell.
        idleUntil(() -> main.findViewById(R.id.recycle_view_video_recommend) != null
                && ((RecyclerView) main.findViewById(R.id.recycle_view_video_recommend)).getChildCount() == 2);
        ((RecyclerView) main.findViewById(R.id.recycle_view_video_recommend)).getChildAt(1)
                .findViewById(R.id.iv_video_recommend_cover).performClick();

        UploadActivity upload = follow(main, UploadActivity.class);
        upload.findViewById(R.id.upload_tab_layout_1).performClick();
        // "(3)" shows once the three photos are listed on the photo tab.
        idleUntil(() -> texts(upload).contains("(3)"));
        tap(upload.getWindow().getDecorView(), "Camera");
        GridView grid = (GridView) upload.findViewById(R.id.select_picture_file_fragment).findViewById(R.id.select_file_gridview);
        for (int i = 0; i < photos.length; i++) {
            // The photos are picked in the array's order. The byte comparison at the end depends
            // on that order.
            grid.performItemClick(grid.getChildAt(i), i, 0);
        }
        click(upload, "OK");
        VideoEditActivity edit = follow(upload, VideoEditActivity.class);
        ((EditText) edit.findViewById(R.id.publish_decription_et)).setText("Harbour day");
        edit.findViewById(R.id.publish_publish_layout).performClick();
        // Publishing starts the main screen again. The test hands that intent to onNewIntent
        // itself so the upload carries on there.
        main.onNewIntent(shadowOf(edit).getNextStartedActivity());
        // The transfer service has to run for the upload to finish and the record to be stored.
        idleWithTransfers(() -> stored("videos").contains("\"description\":\"Harbour day"));
        // Waits for the upload flag to clear before reading the final record.
        idleUntil(() -> !VideoUploadManager.getInstance().isUploading());
        String stored = stored("videos");
        // The duration "6" is three photos × two seconds each.
        Matcher published = Pattern.compile("\"description\":\"Harbour day\"[^}]*\"duration\":\"6\",\"img_url\":\"http[^\"]*\\.jpg\","
                + "\"source_url\":\"(http[^\"]*\\.mp4)\"").matcher(stored);
        assertTrue(stored, published.find());
        // the engine's stand-in makes the video of its inputs one after another: the photos in the order picked
        ByteArrayOutputStream picked = new ByteArrayOutputStream();
        for (File photo : photos) {
            picked.write(Files.readAllBytes(photo.toPath()));
        }
        try (InputStream video = new URL(published.group(1)).openStream()) {
            assertArrayEquals(picked.toByteArray(), video.readAllBytes());
        }
    }

    /** A photo of the phone's camera folder, listed in the media store: a JPEG that the phone took. */
    private File addPhonePhoto(String name, int color) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // Each photo gets its own colour and its name drawn on it, so the files' bytes differ. A
        // reordered or repeated photo would then fail the comparison.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setTextSize(40);
        canvas.drawText(name, 20, 120, paint);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registering the file in the media store lets the picker list it.
        addCameraMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        return photo;
    }
}
