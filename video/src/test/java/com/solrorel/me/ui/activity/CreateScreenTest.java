package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import com.melteTec.www.TestDevice;
import com.solrorel.me.R;
import com.solrorel.me.TestBackend;
import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.recorder.RecordCameraTools;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests of shooting, importing, editing and publishing: a phone with an H.264 encoder,
 * a microphone that gives sound at real-time pace and a media store that lists the files a test
 * puts in it; the camera screen that a test opens is left after it.
 */
public abstract class CreateScreenTest extends UserScreenTest {
    /**
     * One store per test instance, so rows never carry over between tests.
     */
    private final MediaStoreProvider mediaStore = new MediaStoreProvider();
    /**
     * Every camera screen a test opens, so leaveCamera can close each one.
     */
    private final List<ActivityController<ShootActivity>> cameras = new ArrayList<>();

    @Before
    public void phone() {
        // each test starts the app anew: no earlier tap makes the next one a double tap
        ReflectionHelpers.setStaticField(RecordCameraTools.class, "lastClickTime", 0L);
        // Registered under the platform authority, so the app's MediaStore queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        TestDevice.addH264Encoder();
        // The source is static and may be read from recorder threads, hence the synchronized read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int mRead = 0;

            /** Sound comes as it is spoken: a read waits for the time its samples take (44.1 kHz 16-bit stereo). */
            @Override
            public synchronized int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // 176400 bytes per second; a 4096-byte read, for example, waits about 23.2 ms.
                LockSupport.parkNanos(size * 1_000_000_000L / (44100 * 2 * 2));
                for (int i = 0; i < size; i++) {
                    // A counter that runs on across reads gives varying, repeatable samples rather
                    // than silence.
                    buffer[offset + i] = (byte) (mRead++ * 7 + 3);
                }
                return size;
            }
        });
    }

    /** Opens the camera screen from the main screen's shoot button. */
    protected ShootActivity shoot(MainActivity main) {
        main.findViewById(R.id.btn_shoot).performClick();
        // Taking the intent also removes it, so each shoot needs a fresh click.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShootActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is live when returned.
        ActivityController<ShootActivity> camera = Robolectric.buildActivity(ShootActivity.class, intent).setup();
        cameras.add(camera);
        return camera.get();
    }

    /**
     * Waits until the picked music of the given id is downloaded and the downloader has handed the
     * file over on the main thread (where a picked track starts playing).
     */
    protected static void musicDownloaded(String musicId) throws IOException, InterruptedException {
        // Must match the URL the downloader caches the track under, which is built from the
        // backend's host.
        String track = "http://" + TestBackend.get().host() + "/media/music/" + musicId + ".wav";
        idleUntil(() -> ImageDownloader.getInstance().findCachedMusic(track) != null);
        // A cached entry can appear before the file reaches the main thread; both pauses leave
        // time for that hand-over.
        Thread.sleep(300);
        waitFor(Duration.ofMillis(400));
    }

    /**
     * The user goes back from the camera screen (the first back closes an open music menu), which
     * deletes its parts and releases the camera and the microphone, which later tests use.
     */
    @After
    public void leaveCamera() {
        for (ActivityController<ShootActivity> camera : cameras) {
            // At least one back press; repeated because the first may only close an open music
            // menu.
            do {
                camera.get().onBackPressed();
            } while (!camera.get().isFinishing());
            // Runs the rest of the lifecycle, which releases the camera and the microphone for
            // later tests.
            camera.pause().stop().destroy();
        }
    }

    /**
     * Lists a file of the phone's camera folder in the media store under the given table (such as
     * MediaStore.Video.Media.EXTERNAL_CONTENT_URI); its row, which takes further columns.
     */
    protected ContentValues addCameraMedia(Uri table, File file) {
        ContentValues row = new ContentValues();
        // The id is the file name; the provider returns whatever value was put.
        row.put(MediaStore.MediaColumns._ID, file.getName());
        // Every row shares one bucket, so all files appear in a single "Camera" album.
        row.put(MediaStore.MediaColumns.BUCKET_ID, "1");
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_ADDED, 1700000000L);
        // Keyed by the table's path, so video and image tables stay apart; rows keep the order
        // they were added in.
        mediaStore.rows.computeIfAbsent(table.getPath(), k -> new ArrayList<>()).add(row);
        // The stored row itself is returned, so columns put on it later also show up in queries.
        return row;
    }

    /** A video of the phone's camera folder, listed in the media store, that the media player plays at its size. */
    protected File addPhoneVideo(String name, int duration, int width, int height) throws IOException {
        File movie = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // The content is never decoded; the shadow player answers from the media info registered
        // below.
        Files.write(movie.toPath(), new byte[5000]);
        addCameraMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, movie).put(MediaStore.Video.VideoColumns.DURATION, (long) duration);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        // The listener is global and replaces any earlier one: every player created afterwards
        // reports this video's size.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                for (String size : new String[]{"videoWidth", "videoHeight"}) {
                    // The shadow exposes no setter for the video size, so its fields are set by
                    // reflection.
                    Field field = ShadowMediaPlayer.class.getDeclaredField(size);
                    field.setAccessible(true);
                    field.setInt(shadow, size.equals("videoWidth") ? width : height);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return movie;
    }

    /** The phone's player has opened the video of the activity's VideoView, which Robolectric only records. */
    protected static void videoPrepared(Activity activity) throws IOException {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // Breadth-first over a list that grows during the walk; an index loop avoids the failure a
        // for-each would hit on modification.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
            if (view instanceof VideoView) {
                ShadowVideoView video = shadowOf((VideoView) view);
                // Robolectric's VideoView never prepares a player, so one is opened on its path
                // and its prepared callback is called by hand.
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(video.getVideoPath());
                player.prepare();
                video.getOnPreparedListener().onPrepared(player);
            }
        }
        // Runs the work the prepared callbacks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's media store: each table answers its rows with the asked columns. */
    private static class MediaStoreProvider extends HomeScreenTest.NoMedia {
        final Map<String, List<ContentValues>> rows = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the requested projection; a null projection fails at
            // projection.length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // An unknown table yields an empty cursor; selection, arguments and sort order are
            // ignored, so rows come in insertion order.
            for (ContentValues row : rows.getOrDefault(uri.getPath(), new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row lacks comes back as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }
}
