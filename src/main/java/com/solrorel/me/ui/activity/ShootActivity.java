/*
 * Records a video as a series of camera segments, optionally over a chosen music track, then joins
 * them into one MP4 and hands it to the editor. Click handlers start and stop segments through the
 * recorder. The recorder reports back through onEvent, which is re-posted to the UI thread. A
 * segment's file path is known only when its finish event arrives, so the path is pushed onto
 * mSegments then, and the music position captured when the segment began is pushed onto
 * mSegmentMusicStarts. The progress view keeps the segment boundaries, and mRecordedTime is read
 * back from it after a delete or a failure. mGoNext defers opening the editor until that finish
 * event, and the join runs on a worker thread with MediaExtractor and MediaMuxer.
 */
package com.solrorel.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.melteTec.www.IMagicRecorderEvent;
import com.melteTec.www.MagicRecorder;
import com.solrorel.me.R;
import com.solrorel.me.bean.MoreMusicBean.MoreMusic;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.recorder.VideoRecordManager;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.ui.widgets.MusicMenuPresenter;
import com.solrorel.me.ui.widgets.RecordingProgressView;
import com.solrorel.me.ui.widgets.ShootButton;
import com.solrorel.me.ui.widgets.SpeedSelector;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera recording on the engine's MagicRecorder: each tap of the shoot button records one
 * segment, the last segment can be deleted, and "next" joins the segments into one video for
 * VideoEditActivity. The extra "musicBean" (MusicBean) records over that music.
 */
public class ShootActivity extends FragmentActivity implements IMagicRecorderEvent {
    /** m_id of a shoot music that was inserted into the list rather than downloaded with it. */
    public static final String NEW_INSERT_FLAG = "new_insert";
    /**
     * Below MIN_RECORD_TIME the next button only shows a toast. Once progress reaches
     * MAX_RECORD_TIME the segment stops and the editor opens, and taps to start a new segment are
     * ignored. Both limits are also given to the progress view.
     */
    private static final int MIN_RECORD_TIME = 3000;
    private static final int MAX_RECORD_TIME = 10 * 1000;
    /**
     * Matched in onActivityResult; music from that result is taken only while no segment has been
     * recorded.
     */
    private static final int REQUEST_MORE_MUSIC = 1;

    private MagicRecorder mRecorder;
    private RecordingProgressView mProgressView;
    private ShootButton mShootButton;
    private View mDeleteButton, mNextButton, mMusicButton, mFlashButton, mSpeedSelector;
    private MusicMenuPresenter mMusicMenu;

    /**
     * mSegments and mSegmentMusicStarts are parallel lists with the same index: the path of each
     * finished segment, and the music position when that segment began.
     */
    private final List<String> mSegments = new ArrayList<>();
    private final List<Integer> mSegmentMusicStarts = new ArrayList<>();
    private MusicBean mMusic;
    /**
     * Where the music resumes for the next segment. It starts at the music's start time and is
     * read back from the player on each stop.
     */
    private int mMusicPosition;
    /**
     * Captured in startSegment but pushed only on EVENT_RECORDER_FINISH, when the segment's path
     * is known.
     */
    private int mSegmentMusicStart;
    private boolean mRecording;
    /**
     * When set, the finish event of the current segment opens the editor. It is cleared there or
     * by recordFailed.
     */
    private boolean mGoNext;
    private boolean mFlashOn;
    /**
     * Overwritten from EVENT_CAMERA_OPENED, so the switch button toggles relative to the camera
     * that actually opened.
     */
    private int mCameraId = MagicRecorder.FRONT;
    /**
     * Total length of all kept segments, measured in the progress view's units.
     */
    private int mRecordedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoot);
        mProgressView = (RecordingProgressView) findViewById(R.id.rpv_shoot_progress);
        mProgressView.setTimeLimits(MIN_RECORD_TIME, MAX_RECORD_TIME);
        mShootButton = (ShootButton) findViewById(R.id.sb_shoot_record);
        mDeleteButton = findViewById(R.id.ib_shoot_delete);
        mNextButton = findViewById(R.id.ib_shoot_next);
        mMusicButton = findViewById(R.id.btn_shoot_music);
        mFlashButton = findViewById(R.id.btn_shoot_flash);
        mSpeedSelector = findViewById(R.id.ss_shoot_speed);
        for (int id : new int[]{R.id.ib_shoot_back, R.id.btn_shoot_switch, R.id.btn_shoot_flash, R.id.btn_shoot_music,
                R.id.sb_shoot_record, R.id.ib_shoot_delete, R.id.ib_shoot_next}) {
            findViewById(id).setOnClickListener(mOnClickListener);
        }
        ((SpeedSelector) mSpeedSelector).setSpeedListener(new SpeedSelector.OnSpeedChangeListener() {
            @Override
            public void onSpeedChanged(float speed) {
                // The selector is hidden while recording (see updateButtons), so the speed only
                // changes between segments.
                mRecorder.setSpeed(speed);
            }
        });
        setMusic((MusicBean) getIntent().getSerializableExtra("musicBean"));

        // mkdirs returns false when the directory already exists; the result is ignored. The
        // recorder is pointed at this directory just below.
        new File(StoragePaths.recordCachePath).mkdirs();
        mRecorder = new MagicRecorder();
        mRecorder.setDefaultCamera(mCameraId);
        mRecorder.setPath(StoragePaths.recordCachePath);
        // Only a zero result from init attaches the recorder's preview view; any other value shows
        // a toast.
        if (mRecorder.init(this, this) == 0) {
            ((FrameLayout) findViewById(R.id.fl_shoot_preview)).addView(mRecorder.getRecorderView(),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            Toast.makeText(this, R.string.shoot_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ib_shoot_back) {
                onBackPressed();
            } else if (id == R.id.btn_shoot_switch) {
                // mCameraId is not changed here; it is updated only when EVENT_CAMERA_OPENED
                // reports the new camera.
                mRecorder.setSwitch(mCameraId == MagicRecorder.FRONT ? MagicRecorder.BACK : MagicRecorder.FRONT);
            } else if (id == R.id.btn_shoot_flash) {
                // mFlashOn is likewise updated only from EVENT_CAMERA_FLASH, so repeated taps
                // toggle against the reported state.
                mRecorder.setFlash(!mFlashOn);
            } else if (id == R.id.btn_shoot_music) {
                // The menu is built on the first tap, reused after that, and released in
                // onDestroy.
                if (mMusicMenu == null) {
                    mMusicMenu = new MusicMenuPresenter(ShootActivity.this, findViewById(R.id.rl_shoot_music));
                    mMusicMenu.setListener(new MusicMenuPresenter.OnMusicSelectListener() {
                        @Override
                        public void onMusicSelected(MusicBean musicBean) {
                            setMusic(musicBean);
                        }

                        @Override
                        public void onMoreMusicSelected(MoreMusic musicBean) {
                        }
                    });
                }
                mMusicMenu.show();
            } else if (id == R.id.sb_shoot_record) {
                if (mRecording) {
                    stopSegment();
                } else if (mRecordedTime < MAX_RECORD_TIME) {
                    startSegment();
                }
            } else if (id == R.id.ib_shoot_delete) {
                deleteLastSegment();
            } else if (id == R.id.ib_shoot_next) {
                // Under the minimum, a tap shows the toast even while recording. While recording,
                // goEdit is deferred to the finish event so the segment in progress is included.
                if (mRecordedTime < MIN_RECORD_TIME) {
                    Toast.makeText(ShootActivity.this, R.string.shoot_too_short, Toast.LENGTH_SHORT).show();
                } else if (mRecording) {
                    mGoNext = true;
                    stopSegment();
                } else {
                    goEdit();
                }
            }
        }
    };

    /** The music is chosen before the first segment; null records with the microphone. */
    private void setMusic(MusicBean music) {
        // Music is kept only when it has a path whose file exists. The position resets to the
        // music's start time, so choosing music again rewinds it.
        mMusic = music != null && music.getMusicPath() != null && new File(music.getMusicPath()).exists() ? music : null;
        mMusicPosition = mMusic == null ? 0 : mMusic.getStartTime();
    }

    private void startSegment() {
        // An end time of zero or less is passed to the player as -1.
        if (mMusic != null) {
            // The music goes on where the previous segment stopped it.
            mRecorder.initPlayer(mMusic.getMusicPath(), mMusicPosition, mMusic.getEndTime() > 0 ? mMusic.getEndTime() : -1);
        }
        // Kept so that deleting this segment can rewind the music to this point.
        mSegmentMusicStart = mMusicPosition;
        mRecording = true;
        // The first argument says whether music plays. The second is true only when no segment has
        // been kept yet.
        mRecorder.start(mMusic != null, mSegments.isEmpty());
        mShootButton.setmIsPressed(true);
        mProgressView.setCurrentState(RecordingProgressView.ProgressState.START);
        updateButtons();
    }

    private void stopSegment() {
        if (mMusic != null) {
            // Read before stop, so the next segment continues from where this one's music ended.
            mMusicPosition = (int) mRecorder.getPlayerCurrentPosition();
        }
        mRecording = false;
        // The segment is not added here; EVENT_RECORDER_FINISH adds it and refreshes the buttons.
        mRecorder.stop();
        mShootButton.setmIsPressed(false);
        mProgressView.setCurrentState(RecordingProgressView.ProgressState.PAUSE);
    }

    private void deleteLastSegment() {
        // Ignored while recording, because the segment in progress is not on the list yet.
        if (mRecording || mSegments.isEmpty()) {
            return;
        }
        new File(mSegments.remove(mSegments.size() - 1)).delete();
        // Pops the matching music start, so both lists stay aligned and the next segment replays
        // the deleted part of the music.
        mMusicPosition = mSegmentMusicStarts.remove(mSegmentMusicStarts.size() - 1);
        mProgressView.removeLast();
        // After removeLast, the view's last time is the end of the new last segment. For example,
        // with boundaries at 2000 and 5000, deleting the second leaves 2000.
        mRecordedTime = mProgressView.getLastTime();
        mProgressView.setProgress(mRecordedTime);
        updateButtons();
    }

    private void updateButtons() {
        boolean idle = !mRecording;
        // Delete shows only while idle with segments. Next shows while recording or once any
        // segment exists. Music disappears after the first segment, and speed disappears while
        // recording.
        mDeleteButton.setVisibility(idle && !mSegments.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        mNextButton.setVisibility(mSegments.isEmpty() && idle ? View.INVISIBLE : View.VISIBLE);
        mMusicButton.setVisibility(idle && mSegments.isEmpty() ? View.VISIBLE : View.GONE);
        mSpeedSelector.setVisibility(idle ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onEvent(final int event, final Object param) {
        // Events may arrive off the UI thread. Posting them here makes handleEvent run on the UI
        // thread, like the click handlers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleEvent(event, param);
            }
        });
    }

    private void handleEvent(int event, Object param) {
        switch (event) {
            case EVENT_START:
                // A nonzero start result is handled like a failed segment.
                if ((Integer) param != 0) {
                    recordFailed();
                }
                break;
            case EVENT_RECORDER_PROGRESS:
                // Progress that arrives after a stop is ignored.
                if (mRecording) {
                    // The reported progress is time within the current segment, added to the end
                    // of the last kept one. For example, a last boundary of 4000 plus progress of
                    // 1500 gives 5500.
                    int time = mProgressView.getLastTime() + ((MagicRecorder.RecorderFileInfo) param).progress;
                    mRecordedTime = time;
                    mProgressView.setProgress(time);
                    // Reaching the maximum acts like tapping next while recording.
                    if (time >= MAX_RECORD_TIME) {
                        mGoNext = true;
                        stopSegment();
                    }
                }
                break;
            case EVENT_RECORDER_FINISH:
                // Pairs the path with the music start captured in startSegment, then marks a
                // boundary on the bar at the current total.
                mSegments.add(((MagicRecorder.RecorderVideoInfo) param).filePath);
                mSegmentMusicStarts.add(mSegmentMusicStart);
                mProgressView.addTimeSegment(mRecordedTime);
                updateButtons();
                if (mGoNext) {
                    mGoNext = false;
                    goEdit();
                }
                break;
            case EVENT_RECORDER_ERROR:
                recordFailed();
                break;
            case EVENT_CAMERA_OPENED:
                MagicRecorder.CameraInfo info = (MagicRecorder.CameraInfo) param;
                mCameraId = info.id;
                // The switch button is hidden when the camera reports no front camera.
                findViewById(R.id.btn_shoot_switch).setVisibility(info.hasFrontCamera ? View.VISIBLE : View.GONE);
                break;
            case EVENT_CAMERA_FLASH:
                MagicRecorder.CameraFlashInfo flash = (MagicRecorder.CameraFlashInfo) param;
                mFlashOn = flash.state;
                // The flash button is hidden when the camera reports no flash.
                mFlashButton.setVisibility(flash.flash ? View.VISIBLE : View.GONE);
                break;
            case EVENT_CAMERA_ERROR:
            case EVENT_MICROPHONE_ERROR:
                Toast.makeText(this, R.string.shoot_camera_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /** The segment that failed is dropped: the bar goes back to the end of the last good one. */
    private void recordFailed() {
        // Nothing is added to the segment lists here; the total goes back to the view's last
        // boundary.
        if (mRecording) {
            stopSegment();
        }
        // Cleared so that a later finish event does not open the editor.
        mGoNext = false;
        mRecordedTime = mProgressView.getLastTime();
        mProgressView.setProgress(mRecordedTime);
        updateButtons();
        Toast.makeText(this, R.string.shoot_record_failed, Toast.LENGTH_SHORT).show();
    }

    /** Joins the segments (a single one is taken as it is) and opens the editor on the result. */
    private void goEdit() {
        // The worker thread reads a copy, because the UI thread can still change mSegments.
        final List<String> segments = new ArrayList<>(mSegments);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a single segment, its own file is passed on without copying.
                String path = segments.get(0);
                try {
                    if (segments.size() > 1) {
                        new File(StoragePaths.recordFinishPath).mkdirs();
                        path = StoragePaths.recordFinishPath + "record" + System.currentTimeMillis() + ".mp4";
                        joinSegments(segments, path);
                    }
                } catch (Exception e) {
                    // Any failure, including one inside joinSegments, becomes a null path and a
                    // toast on the UI thread.
                    path = null;
                }
                final String video = path;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (video == null) {
                            Toast.makeText(ShootActivity.this, R.string.shoot_record_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        VideoRecordManager manager = VideoRecordManager.getInstance();
                        // mRecordedTime and the recorder's size are read on the UI thread when the
                        // editor is launched.
                        manager.setVideoRecordInfo(video, mRecordedTime, mRecorder.getVideoWidth(), mRecorder.getVideoHeight());
                        // The video type follows whether music was used while recording.
                        manager.setVideoType(mMusic != null ? VideoRecordManager.VIDEO_FROM_MV_RECORD : VideoRecordManager.VIDEO_FROM_RECORD);
                        manager.setmMusicBean(mMusic);
                        startActivity(new Intent(ShootActivity.this, VideoEditActivity.class));
                    }
                });
            }
        }).start();
    }

    /** Copies the samples of each track of every segment in turn, each segment after the last. */
    private static void joinSegments(List<String> segments, String out) throws IOException {
        // Output tracks come from the first segment's formats, keyed by MIME type. In later
        // segments, a track with a MIME type not in the map is skipped, and two tracks of one type
        // in the first segment leave only the last in the map.
        MediaMuxer muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        Map<String, Integer> tracks = new HashMap<>();
        MediaExtractor first = new MediaExtractor();
        first.setDataSource(segments.get(0));
        for (int i = 0; i < first.getTrackCount(); i++) {
            MediaFormat format = first.getTrackFormat(i);
            tracks.put(format.getString(MediaFormat.KEY_MIME), muxer.addTrack(format));
        }
        first.release();
        muxer.start();
        // Holds one sample at a time. readSampleData returns the sample size, or a negative value
        // when no sample is left.
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // The timestamp where the current segment starts: 0 for the first. If the first segment's
        // last sample is at 2,950,000 µs, the second starts at 3,000,000.
        long offset = 0;
        for (String segment : segments) {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(segment);
            // end tracks the latest timestamp written for this segment across all of its tracks.
            long end = offset;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                Integer track = tracks.get(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME));
                if (track == null) {
                    continue;
                }
                // Tracks are read one after another, each selected alone and then unselected.
                extractor.selectTrack(i);
                while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                    info.offset = 0;
                    // Timestamps are shifted by the offset so this segment plays after the
                    // previous one.
                    info.presentationTimeUs = offset + extractor.getSampleTime();
                    // Only the sync flag is carried over, and it is written as the muxer's
                    // key-frame flag.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(track, buffer, info);
                    end = Math.max(end, info.presentationTimeUs);
                    extractor.advance();
                }
                extractor.unselectTrack(i);
            }
            extractor.release();
            // The next segment starts one frame (the recorder's 20 fps) after this one's last sample.
            offset = end + 1000000 / 20;
        }
        // Stopping the muxer writes out the file; any exception goes up to goEdit.
        muxer.stop();
        muxer.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Music is accepted only with an OK result, a non-null musicBean extra, and no recorded
        // segment.
        if (requestCode == REQUEST_MORE_MUSIC && resultCode == Activity.RESULT_OK && data != null
                && data.getSerializableExtra("musicBean") != null && mSegments.isEmpty()) {
            setMusic((MusicBean) data.getSerializableExtra("musicBean"));
            if (mMusicMenu != null) {
                mMusicMenu.hide();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRecorder.resume();
    }

    @Override
    protected void onPause() {
        // The segment is stopped before the recorder pauses; its finish event adds it as usual.
        if (mRecording) {
            stopSegment();
        }
        mRecorder.pause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // While the music menu is open, back only closes it.
        if (mMusicMenu != null && mMusicMenu.isShowing()) {
            mMusicMenu.hide();
            return;
        }
        if (mRecording) {
            stopSegment();
        }
        // Leaving deletes every kept segment file. A joined file under the finish path is not
        // touched here.
        for (String segment : mSegments) {
            new File(segment).delete();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mMusicMenu != null) {
            mMusicMenu.release();
        }
        // The recorder is released after the menu and before the framework's own teardown.
        mRecorder.release();
        super.onDestroy();
    }
}
