/*
 * Shows a strip of video frame thumbnails with a larger image above it, and the image's horizontal
 * position picks the cover frame. Frames come either from a list passed to setCovers or, after
 * configure, from VideoFrameExtractor, whose progress callbacks go through a Handler that fills
 * the shared covers list and refreshes the adapter. refresh must follow configure or setCovers,
 * since it builds the adapter and starts extraction. Taps on the strip and drags on the big image
 * both clamp the image's left margin and pass it to setImage. setImage maps the margin to a frame
 * index and tells the listener when that index changes.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrorel.me.R;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.tools.VideoFrameExtractor;
import com.solrorel.me.ui.adapter.SelectCoverAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar that shows the frames of a video and lets the user drag a cover over them.
 */
public class SelectCoverBar extends RelativeLayout {

    private final String logTag = "SelectCoverBar";
    /**
     * Message code that loadListener sends and the handler's switch matches.
     */
    private final int coverMessageId = 1;

    private HorizontalListView coversView;
    private ImageView selectedImage;
    private SelectCoverAdapter coverAdapter;
    private OnCoverChangeListener coverListener;
    /**
     * viewWidth and viewHeight stay zero until onSizeChanged runs; coverWidth is the big image's
     * width in pixels, used to keep it inside the bar.
     */
    private int viewWidth, viewHeight, coverWidth;

    /**
     * -1 means nothing is selected yet, which lets the handler auto-select the first extracted
     * frame.
     */
    private int selectedIndex = -1;
    private List<SelectCoverAdapter.CoverItem> covers;
    private String videoPath, outputDir;
    /**
     * coverCount is the number of slots the strip is divided into, set to 13 by configure or to
     * the list size by setCovers. It is the divisor in the margin-to-index mapping.
     */
    private int rangeStart, rangeEnd, coverCount = 0;

    public SelectCoverBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // load layout and draw the views
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.select_cover_bar, this);

        coversView = (HorizontalListView) view.findViewById(R.id.lv_covers);
        selectedImage = (ImageView) view.findViewById(R.id.iv_cover_selected);

        selectedImage.setOnTouchListener(new CoverTouchListener());
        coversView.setOnTapListener(tapListener);

        // getDimension returns pixels as a float, and the cast drops the fraction.
        coverWidth = (int) context.getResources().getDimension(R.dimen.select_cover_bar_big_heigtht);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log("XXX", "onSizeChanged  " + w + "  " + h + "  " + oldw + "  " + oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * 初始化
     *
     * @param videoPath  视频路径
     * @param rangeStart 范围开始位置
     * @param rangeEnd   范围结束位置
     */
    public void configure(String videoPath, int rangeStart, int rangeEnd, OnCoverChangeListener listener) {
        this.videoPath = videoPath;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.coverListener = listener;
        // Each configure call gets its own directory, so frame paths built by the handler as
        // outputDir + index + ".bmp" from separate calls never collide.
        this.outputDir = StoragePaths.sampleImagePath + System.currentTimeMillis() + "/";
        this.coverCount = 13;
    }

    /**
     * 初始化
     *
     * @param covers   封面列表
     * @param listener 回调
     */
    public void setCovers(List<SelectCoverAdapter.CoverItem> covers, OnCoverChangeListener listener) {
        this.covers = covers;
        // The list must hold at least one item, because index 0 is read right away to show the
        // first cover.
        this.coverCount = this.covers.size();
        this.selectedIndex = 0;

        this.coverListener = listener;
        ImageLoader.getInstance().displayImage("file://" + this.covers.get(selectedIndex).getPath(), selectedImage);
    }


    public void refresh() {
        if (covers == null) {
            covers = new ArrayList<>();
        }

        if (coverAdapter == null) {
            // The adapter is built once and holds the same covers list that the handler later
            // mutates. It is sized from viewWidth as it stands at this call.
            coverAdapter = new SelectCoverAdapter(getContext(), covers, viewWidth, coverCount);
            coversView.setAdapter(coverAdapter);
        }
        // if no videoPath was set, don't extract the covers
        if (videoPath != null) {
            // Extraction starts only while fewer than six covers exist, so a later refresh after
            // frames have arrived does not request them again.
            if (covers.size() < 6) {
                startExtraction();
            }
        }

    }


    /**
     * Runs on the thread whose looper the Handler was bound to when the view was built, so list
     * changes and adapter notifications happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case coverMessageId:
                    int index = msg.arg1;
                    // A frame index already in range replaces that slot, and otherwise the frame
                    // is appended. For example, with 3 covers, index 1 replaces the second item
                    // and index 3 adds a fourth.
                    if (covers.size() - 1 >= index) {
                        covers.set(index, new SelectCoverAdapter.CoverItem(outputDir + index + ".bmp", msg.arg2));
                    } else {
                        covers.add(new SelectCoverAdapter.CoverItem(outputDir + index + ".bmp", msg.arg2));
                    }
                    coverAdapter.notifyDataSetChanged();

                    // Auto-selection happens only for the first frame and only when nothing is
                    // selected. After setCovers, selectedIndex is already 0, so this is skipped.
                    if (index == 0 && selectedIndex == -1) {
                        selectedIndex = 0;
                        ImageLoader.getInstance().displayImage("file://" + covers.get(selectedIndex).getPath(), selectedImage);
                        if (coverListener != null) {
                            coverListener.onCoverSelected(covers.get(selectedIndex).getPath());
                        }
                    }
                    break;
            }
        }
    };
    // 加载列表
    private VideoFrameExtractor.FrameCallback loadListener = new VideoFrameExtractor.FrameCallback() {
        @Override
        public void onProgress(int index, int timeMs) {
            // Packs the frame index into arg1 and its time in milliseconds into arg2, so all list
            // work happens in the handler.
            Message msg = new Message();
            msg.what = coverMessageId;
            msg.arg1 = index;
            msg.arg2 = timeMs;
            handler.sendMessage(msg);
        }
    };

    /**
     * 停止封面的抽取
     */
    public void stopExtraction() {
        cancelExtraction();
    }

    /**
     * 获取选中的封面
     */
    public SelectCoverAdapter.CoverItem getSelectedCover() {
        // Returns null when no list exists, nothing is selected, or the index no longer fits the
        // list.
        if (covers == null || selectedIndex == -1 || selectedIndex >= covers.size()) {
            return null;
        } else {
            return covers.get(selectedIndex);
        }
    }


    private HorizontalListView.OnTapListener tapListener = new HorizontalListView.OnTapListener() {
        @Override
        public void onSingleTap(int startX) {
            // 显示选中封面
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedImage.getLayoutParams();
            // Centres the big image on the tap. For example, startX 100 with coverWidth 60 gives
            // margin 70, and a tap near the left edge clamps to 0.
            int leftMargin = startX - coverWidth / 2;
            if (leftMargin < 0) {
                leftMargin = 0;
            }
            int leftDistance = viewWidth - coverWidth;
            // 如果视频封面是初始化的，不是省略号,将不超过最后一张
            if (videoPath != null) {
                // With a video, the right limit shrinks to the last loaded frame. For example,
                // viewWidth 720 and coverWidth 60 give 660, and with 5 of 13 frames loaded the
                // limit becomes 660*4/12 = 220.
                leftDistance = leftDistance * (covers.size() - 1) / (coverCount - 1);
            }
            if (leftMargin > leftDistance) {
                leftMargin = leftDistance;
            }

            params.leftMargin = leftMargin;
            selectedImage.setLayoutParams(params);
            setImage(leftMargin);

            Logger.log(logTag, "onSingleTap " + startX + "   " + leftMargin);
        }

        @Override
        public void onTapEnd(int endX) {

        }
    };

    /**
     * Uses raw screen X because the image itself moves during the drag. Each move passes only the
     * change since the previous event.
     */
    public class CoverTouchListener implements OnTouchListener {
        private float lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == selectedImage) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.log(logTag, "ACTION_DOWN");
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.log(logTag, "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.log(logTag, "ACTION_MOVE");
                        moveCover(event.getRawX() - lastX);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                }
                // Consuming every event on the image keeps the move events arriving for the whole
                // drag.
                return true;
            } else {
                Log.d(logTag, "ONTOUCH  NOT COVER VIEW  ");
                return false;
            }
        }
    }


    /**
     * Same clamping as a tap on the strip, but applied to the current margin plus the drag delta.
     * Nothing moves before a covers list exists.
     */
    private void moveCover(float diffX) {
        if (covers == null) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedImage.getLayoutParams();
        int leftMargin = params.leftMargin + Math.round(diffX);
        if (leftMargin < 0) {
            leftMargin = 0;
        }

        int leftDistance = viewWidth - coverWidth;
        // 如果视频封面是初始化的，不是省略号,将不超过最后一张
        if (videoPath != null) {
            leftDistance = leftDistance * (covers.size() - 1) / (coverCount - 1);
        }
        if (leftMargin > leftDistance) {
            leftMargin = leftDistance;
        }

        params.leftMargin = leftMargin;
        selectedImage.setLayoutParams(params);
        setImage(leftMargin);

        Logger.log(logTag, "moveImageCover   " + diffX + "   " + leftMargin + "  " + viewWidth + "    " + coverWidth + "  " + leftDistance);
    }

    private void setImage(int leftMargin) {
        // 更新大图
        int currentIndex = Math.round((coverCount - 1) * leftMargin * 1.0f / (viewWidth - coverWidth));
        if (covers != null && currentIndex < covers.size()) {
            if (selectedIndex != currentIndex) {
                selectedIndex = currentIndex;
                ImageLoader.getInstance().displayImage("file://" + covers.get(selectedIndex).getPath(), selectedImage);
                if (coverListener != null) {
                    coverListener.onCoverSelected(covers.get(selectedIndex).getPath());
                }
            }
        }
    }

    private void startExtraction() {
        // Asks the shared extractor for coverCount frames between rangeStart and rangeEnd, written
        // into outputDir. Progress arrives through loadListener.
        VideoFrameExtractor.getInstance().requestFrames(videoPath, outputDir, rangeStart, rangeEnd, coverCount, loadListener);
    }

    private void cancelExtraction() {
        // Stops whatever the shared extractor instance is doing, not just this bar's request.
        VideoFrameExtractor.getInstance().stop();
    }

    public interface OnCoverChangeListener {
        void onCoverSelected(String path);
    }
}
