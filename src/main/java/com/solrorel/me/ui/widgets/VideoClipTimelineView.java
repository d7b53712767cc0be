/*
 * Shows a scrollable strip of video frames under a clip bar and turns both into an absolute clip
 * range in milliseconds. load must run after onSizeChanged has given the view a width. It sets the
 * scale, builds the adapter and starts frame extraction, whose results are appended to coverFrames
 * on the UI thread. Clip bar callbacks and list scrolls share listStartTime and the clip bar
 * offsets, and each recomputes clipStartTime and clipEndTime from them before notifying the
 * TimelineRangeListener. setCurrentPosition reads those same values to place the seek marker.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.tools.VideoFrameExtractor;
import com.solrorel.me.ui.adapter.SelectCoverAdapter;
import com.solrorel.me.ui.adapter.VideoClipAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoClipTimelineView extends RelativeLayout {
    private HorizontalListView frameList;
    private ClipBarView clipBar;
    private View seekView;
    private String videoPath;
    private int videoDuration;
    private final long minClipDuration = 3000;
    private final long maxClipDuration = 60000;
    private final long maxTimelineDuration = 60000;
    private float pixelsPerMs;
    private VideoClipAdapter adapter;
    private float msPerPixel;
    private String TAG = "VideoClipTimelineView";
    private List<SelectCoverAdapter.CoverItem> coverFrames = new ArrayList<>();
    /**
     * Time at the left edge of the frame list, derived from the scroll offset; the clip bar
     * offsets are measured from it.
     */
    private long listStartTime = 0;
    /**
     * Clip bar start and end, relative to listStartTime rather than to the start of the video.
     */
    private long clipBarStartTime = 0;
    private long clipBarEndTime = 0;
    private long clipStartTime = 0;
    private long clipEndTime = 0;
    private String frameDirectory;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Last scrollX handled, so repeated scroll reports at the same offset are ignored.
     */
    private int scrollIndex = 0;
    private int currentPosition = 0;
    private int frameTotal;
    private int totalWidth;
    private TimelineRangeListener timelineListener;
    private float halfSeekWidth;
    /**
     * Last limit state reported by the clip bar; a toast is shown only when this changes.
     */
    private int limitState = 0;

    public VideoClipTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.video_clip_timeline, this);
        frameList = (HorizontalListView) rootView.findViewById(R.id.lv_timeline_frames);
        seekView = rootView.findViewById(R.id.view_timeline_seek);
        clipBar = (ClipBarView) rootView.findViewById(R.id.clipbar_timeline_clip);
        // A timestamped folder per instance keeps frames from separate timelines apart. onProgress
        // rebuilds each file name from this folder and the frame index.
        frameDirectory = StoragePaths.sampleImagePath + System.currentTimeMillis() + "/";
        // The margin below is 20 dp less half the marker's width, so the marker's middle, not its
        // left side, sits 20 dp from the left edge.
        halfSeekWidth = 0.5f * seekView.getLayoutParams().width;
        int margin = (int) (DensityUtils.dp2px(context, 20) - halfSeekWidth);
        RelativeLayout.LayoutParams seekParam = (RelativeLayout.LayoutParams) seekView.getLayoutParams();
        seekParam.leftMargin = margin;
    }

    /**
     * load reads viewWidth, so it must run after the first size change. With width 0
     * the scale is zero or negative.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        Log.d("XXX", "onSizeChanged  " + w + "  " + h + "  " + oldW + "  " + oldH);
        viewWidth = w;
        viewHeight = h;
    }

    public void load(String video, int duration, TimelineRangeListener listener) {
        videoPath = video;
        videoDuration = duration;
        // Pixels per millisecond across the clip bar's inner width, which spans at most
        // maxTimelineDuration. For example, width 1080 with padding 40 leaves 1000; a 30000 ms
        // video gives about 0.033, and any video of 60000 ms or more gives about 0.0167.
        pixelsPerMs = 1f * (viewWidth - clipBar.getPadding() * 2) / (maxTimelineDuration > videoDuration ? videoDuration : maxTimelineDuration);
        Logger.info(TAG, "load  " + duration);
        // The clip bar covers the whole video when it is shorter than maxTimelineDuration, and
        // otherwise one window of that length.
        clipBar.setRange(videoDuration > maxTimelineDuration ? maxTimelineDuration : videoDuration, minClipDuration, maxClipDuration, maxTimelineDuration);
        clipBar.setClipBarRangeChangedListener(clipBarListener);
        adapter = new VideoClipAdapter(getContext(), coverFrames, videoDuration, maxTimelineDuration, viewWidth);
        frameTotal = adapter.getThumbCount();
        totalWidth = adapter.getTotalWidth();
        // msPerPixel is milliseconds per unit of scrollX. For example, 120000 ms over a width of
        // 2000 gives 60, and scrollX 500 gives listStartTime 30000.
        msPerPixel = 1f * videoDuration / totalWidth;
        frameList.setAdapter(adapter);
        frameList.setOnScrollListener(scrollListener);
        timelineListener = listener;
        // Needs videoPath and frameTotal set above, so it comes last.
        startExtractFrames();
    }

    private ClipBarView.RangeChangedListener clipBarListener = new ClipBarView.RangeChangedListener() {
        @Override
        public void onRangeChanged(long start, long end, int hitArea, int state) {
            clipBarStartTime = start;
            clipBarEndTime = end;
            // Turns the bar's relative offsets into video times: bar 5000 to 15000 over
            // listStartTime 30000 gives 35000 to 45000.
            clipStartTime = clipBarStartTime + listStartTime;
            clipEndTime = clipBarEndTime + listStartTime;
            Logger.debug(TAG, "mClipBarStartTime  " + clipBarStartTime + "  mClipBarEndTime  " + clipBarEndTime + "  mListStartTime  " + listStartTime + "  mClipStartTime    " + clipStartTime + "  mClipEndTime  " + clipEndTime);
            long duration = end - start;
            Logger.info("advanceEdit", "rangeChanged  " + start + "  " + end + "   " + hitArea);
            if (timelineListener != null) {
                // hitArea is a flag word. With the bit of value 4 set, fromScroll is
                // false.
                timelineListener.onTimelineRangeChanged(clipStartTime, clipEndTime, (hitArea & 4) == 0);
            }
            // A limit that persists across callbacks shows one toast, not one per drag step; the
            // upper-limit toast appears only for videos at least maxTimelineDuration long.
            if(limitState != state){
                limitState = state;
                if(limitState < 0){
                    Toast.makeText(getContext(), "At least 3 s", Toast.LENGTH_SHORT).show();
                }else if(limitState > 0 && videoDuration >= maxTimelineDuration){
                    Toast.makeText(getContext(), "At most 60 s", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public void setCurrentPosition(long position) {
        // Clamps into the clip range, start first, so the marker moves only within the selected
        // clip.
        if (position < clipStartTime) {
            position = clipStartTime;
        }
        currentPosition = (int) (position > clipEndTime ? clipEndTime : position);
        // Converts to a pixel offset from the list's left edge, centres the marker and adds the
        // bar padding. For example, position 40000, listStartTime 30000, about 0.0167 pixels per
        // ms, half width 5 and padding 40 give about 167 - 5 + 40 = 202.
        int offset = Math.round((currentPosition - listStartTime) * pixelsPerMs - halfSeekWidth + clipBar.getPadding());
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) seekView.getLayoutParams();
        param.leftMargin = offset;
        seekView.setLayoutParams(param);
    }

    private VideoFrameExtractor.FrameCallback frameListener = new VideoFrameExtractor.FrameCallback() {
        @Override
        public void onProgress(final int index, final int timeMs) {
            Logger.debug(TAG, "videoFrame   " + index + "   " + timeMs);
            // The list change and notifyDataSetChanged are posted so they run on the UI thread,
            // where the adapter reads coverFrames.
            post(new Runnable() {
                @Override
                public void run() {
                    coverFrames.add(new SelectCoverAdapter.CoverItem(frameDirectory + index + ".bmp", timeMs));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    public void release() {
        // Stops the extractor reached through getInstance; frames already posted still reach
        // coverFrames.
        VideoFrameExtractor.getInstance().stop();
    }

    public void startExtractFrames() {
        // Asks for frameTotal frames written into frameDirectory, each reported through
        // frameListener; videoPath and frameTotal come from load.
        VideoFrameExtractor.getInstance().requestFrames(videoPath, frameDirectory, 0, -1, frameTotal, frameListener);
    }

    private HorizontalListView.OnScrollListener scrollListener = new HorizontalListView.OnScrollListener() {
        @Override
        public void onScrollIdle() {

        }

        @Override
        public void onScroll(int scrollX, boolean backward) {
            if (scrollIndex != scrollX) {
                scrollIndex = scrollX;
                // Moves the window by the scroll while the clip bar offsets stay put, so the clip
                // keeps its length; fromScroll is always true here.
                listStartTime = (long) (scrollX * msPerPixel);
                clipStartTime = listStartTime + clipBarStartTime;
                clipEndTime = listStartTime + clipBarEndTime;
                Logger.debug(TAG, "OnScrollListener  " + clipStartTime + "  " + clipEndTime + "   " + listStartTime);
                if (timelineListener != null) {
                    timelineListener.onTimelineRangeChanged(clipStartTime, clipEndTime, true);
                }
            }
        }
    };

    public String getFirstClipFrame() {
        // Returns the first frame, in arrival order, whose getIndex is at least clipStartTime, or
        // the first frame when none is; returns null when no frames have arrived.
        if (coverFrames != null && coverFrames.size() > 0) {
            String firstFrame = coverFrames.get(0).getPath();
            for (SelectCoverAdapter.CoverItem item : coverFrames) {
                if (item.getIndex() >= clipStartTime) {
                    firstFrame = item.getPath();
                    break;
                }
            }
            return firstFrame;
        }
        return null;
    }

    /**
     * Receives absolute clip start and end in milliseconds; fromScroll is false only for clip bar
     * moves where the hit-area bit of value 4 is set.
     */
    public interface TimelineRangeListener {
        void onTimelineRangeChanged(long startTime, long endTime, boolean fromScroll);
    }
}
