/*
 * Builds a video editing timeline: a scrolling strip of thumbnails, a TimeSelectionMaskView
 * shading chosen ranges, a draggable seek marker and a TimeSeekBarView for resizing one range.
 * loadVideo sets the pixel and time scale from duration and screen width, then requests thumbnails
 * whose arrival is posted through a Handler into thumbnailPaths. Scrolling moves the visible
 * window (startTime, endTime), which feeds the mask and the marker and bar positions.
 * editTimeRange lifts a range out of the mask into the seek bar, and confirmSeekBar turns the bar
 * back into a range in the mask.
 */
package com.solrorel.me.editing.advance;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.editing.advance.TimeSelectionMaskView.TimeRange;
import com.solrorel.me.tools.ViewUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.tools.VideoFrameExtractor;
import com.solrorel.me.ui.widgets.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoTimeLineView extends FrameLayout {

	private AdvanceTimelineAdapter timelineAdapter;
	/**
	 * Full strip width in pixels, a whole number of screen widths chosen by duration.
	 */
	private int totalWidth;
	private int durationMs;
	private TimeSelectionMaskView maskView;
	private HorizontalListView timelineList;
	private List<String> thumbnailPaths = new ArrayList<String>();
	private String currentPath = null;
	/**
	 * Visible window and playback position in ms relative to baseTime; startTime is negative while
	 * the left padding is on screen.
	 */
	private int startTime;
	private int currentTime;
	private int endTime;
	/**
	 * Last scroll position reported by the list, used to clamp the marker and the seek bar at the
	 * strip ends.
	 */
	private int scrollX = 0;
	/**
	 * Inverse scales over the content width, which is totalWidth minus leftPadding on both sides;
	 * both stay zero until loadVideo runs.
	 */
	private float msPerPixel = 0;
	private float pixelsPerMs = 0;
	/**
	 * Makes the scroll listener skip its first smooth-scroll notification.
	 */
	private boolean firstScroll = true;
	/**
	 * Scroll position at the previous window change, so the seek bar can be shifted by the
	 * difference.
	 */
	private int lastScrollX = 0;
	private Context context;

	private View seekView;
	private int screenWidth = ViewUtils.getScreenWidth(MainApplication.getAppContext());
	private int screenDurationMs;
	private TimeSeekBarView seekBar;
	/**
	 * Half a seek bar handle width; the bar reaches this far beyond its time span at each end.
	 */
	private int slideBarHalfWidth = getResources()
			.getDimensionPixelSize(R.dimen.advance_timeline_slidebar_width) / 2;
	/**
	 * Absolute start of the loaded clip in ms, added to relative times when talking to the mask or
	 * listeners.
	 */
	private int baseTime = 0;
	private int leftPadding = 0;
	private String logTag = "VideoTimeLineView";

	private int itemCount;
	private SeekViewChangedListener seekViewListener;

	/**
	 * Folder prefix for this load's thumbnails, named by load time so each new clip gets its own
	 * folder; list entries are prefix plus index plus ".bmp".
	 */
	String thumbPrefix = null;
	/**
	 * Runs on the looper of the thread that created this view, so thumbnailPaths and the adapter
	 * are changed only there.
	 */
	private Handler thumbHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int index = msg.arg1;
				// Thumbnails can arrive in any order. A known index replaces its slot, while slots
				// before a new index are held empty, so the list position matches the frame index.
				if (thumbnailPaths.size() - 1 >= index) {
					thumbnailPaths.set(index, thumbPrefix + index + ".bmp");
				} else {
					while (thumbnailPaths.size() < index) {
						thumbnailPaths.add(null);
					}
					thumbnailPaths.add(thumbPrefix + index + ".bmp");
				}
				timelineAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};
	private String lastPath;
	private boolean ready = true;
	/**
	 * Forwards each finished frame index to thumbHandler instead of touching the list directly.
	 */
	private VideoFrameExtractor.FrameCallback thumbCallback = new VideoFrameExtractor.FrameCallback() {

		@Override
		public void onProgress(int index, int timeMs) {
			Message message = new Message();
			message.what = 1;
			message.arg1 = index;
			thumbHandler.sendMessage(message);
		};
	};
	private float lastTouchX;

	public VideoTimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.advanced_edit_timeline_view_layout, this);

		timelineList = (HorizontalListView) findViewById(R.id.advanced_edit_timeline_horlistview);
		maskView = (TimeSelectionMaskView) findViewById(R.id.advanced_edit_timeline_maskview);
		seekBar = (TimeSeekBarView) findViewById(R.id.advanced_edit_timeline_seekbar);
		seekView = findViewById(R.id.advanced_edit_timeline_seek_view);
		seekBar.setOnSeekBarMovedListener(seekBarListener);
		seekView.setOnTouchListener(seekViewTouchListener);
	}

	/**
	 * After validating input, returns early when the same clip, start and duration are loaded and
	 * every thumbnail is present, meaning no null gaps and at least the adapter's item count. A
	 * new clip clears the list and gets a fresh folder. The same clip with gaps keeps its list and
	 * folder and asks for extraction again. Either way the scale, window, adapter and mask window
	 * are recomputed.
	 */
	public void loadVideo(int startTime, long durationMills, int leftPadding,
			String videoPath) {
		if (durationMills <= 0) {
			Toast.makeText(context, "duration  is  0 ", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (videoPath == null || !new File(videoPath).exists()) {
			Toast.makeText(context, "video not exist ", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		boolean hasNewFile = false;
		if (videoPath.equals(currentPath) && startTime == baseTime && durationMills == durationMs
				&& timelineAdapter != null && thumbnailPaths != null) {
			if (timelineAdapter.getItemNumber() <= thumbnailPaths.size()
					&& !thumbnailPaths.contains(null)) {
				return;
			}
		}else {
			hasNewFile = true;
		}

		this.currentPath = videoPath;
		
		this.baseTime = startTime;
		this.durationMs = (int) durationMills;
		this.leftPadding = leftPadding;
		// Longer videos get a wider timeline, in whole screen widths
		if (durationMills <= 20 * 1000) {
			totalWidth = 1 * screenWidth;
		} else if (durationMills <= 40 * 1000) {
			totalWidth = 2 * screenWidth;
		} else if (durationMills <= 60 * 1000) {
			totalWidth = 3 * screenWidth;
		} else if (durationMills <= 90 * 1000) {
			totalWidth = 4 * screenWidth;
		} else if (durationMills <= 150 * 1000) {
			totalWidth = 5 * screenWidth;
		} else {
			totalWidth = 6 * screenWidth;
		}

		// Example: 30 s on a 1080 px screen with no padding gives a 2160 px strip, about 13.9 ms
		// per pixel and a window of about 15000 ms. The window starts before zero by the padding's
		// worth of time, so the first frame sits right of the padding.
		msPerPixel = durationMills * 1.0f / (totalWidth - leftPadding * 2);
		pixelsPerMs = (totalWidth - leftPadding * 2) * 1.0f / durationMills;
		screenDurationMs = (int) (msPerPixel * screenWidth);
		this.startTime = (int) (0 - leftPadding * msPerPixel);
		this.endTime = this.startTime + screenDurationMs;

		if (thumbnailPaths != null && hasNewFile) {
			thumbnailPaths.clear();
			if (timelineAdapter != null) {
				timelineAdapter.notifyDataSetChanged();
			}
			thumbPrefix = StoragePaths.sampleImagePath
					+ System.currentTimeMillis() + "/";
		}
		timelineAdapter = new AdvanceTimelineAdapter(context, thumbnailPaths,
				durationMills, totalWidth, leftPadding);
		timelineList.setAdapter(timelineAdapter);
		// Number of thumbnail slots the adapter lays out, also the frame count asked of the
		// extractor.
		itemCount = timelineAdapter.getItemNumber();
		
		timelineList.setOnScrollListener(scrollListener);
		timelineList.setOnTapListener(tapListener);
		// The mask spans one screen, so its width maps to the window duration, and its window is
		// given in absolute time.
		maskView.setDuation(screenDurationMs);
		maskView.setRangeTime(this.startTime + baseTime, this.endTime
				+ baseTime);
		seekBar.updateMinWidth(1000, pixelsPerMs);

		lastPath = videoPath;
		// Extracts over the clip's absolute span.
		extractThumbnails(videoPath, startTime, (int) (startTime + durationMills));
	}

	/**
	 * Visible window length in ms.
	 */
	public int getmScreenWidthMillils() {
		return screenDurationMs;
	}

	/**
	 * True once loadVideo has accepted a clip.
	 */
	public boolean hasVideo() {
		return durationMs > 0 && currentPath != null;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getEndTime() {
		return endTime;
	}

	/**
	 * Converts the marker's centre pixel back to absolute time, the inverse of
	 * updateSeekViewPosition.
	 */
	public int getSeekTime() {
		FrameLayout.LayoutParams lp = (LayoutParams) seekView.getLayoutParams();
		return (int) ((lp.leftMargin + seekView.getWidth() * 0.5) * msPerPixel + baseTime
				+ startTime);
	}

	/**
	 * Takes an absolute time. Inside the window only the marker moves; outside it, the list
	 * scrolls by whole screens and the scroll callback updates the window. Example going back:
	 * scroll 3000, screen 1000, target 800 px needs delta 3, so it scrolls to max(3000 - 3000, 0)
	 * = 0. Going forward it scrolls delta-1 screens, capped so the last screen stays full.
	 */
	public void setCurrentTime(int time) {
		currentTime = time - baseTime;
		int delta = 1;
		float targetPos = pixelsPerMs * currentTime + leftPadding;
		if (currentTime < startTime) {
			while ((timelineList.getCurrentX() - screenWidth * delta) > targetPos) {
				delta++;
			}
			int t = Math.max(timelineList.getCurrentX() - delta * screenWidth, 0);
			timelineList.scrollToX(t);
		} else if (currentTime > endTime) {
			while ((timelineList.getCurrentX() + screenWidth * delta) < targetPos) {
				delta++;
			}
			int t = Math.min(timelineList.getCurrentX() + (delta-1) * screenWidth, totalWidth - screenWidth);
			Logger.log(logTag, "mRequestSeekTime > mEndTime  "+currentTime+"  "+endTime+"  targetPos  "+t+"  t  "+delta);
			timelineList.scrollToX(t);
		} else {
			updateSeekViewPosition();
		}
	}
	
	/**
	 * Centres the marker on currentTime: the offset from window start in pixels, minus half the
	 * marker width.
	 */
	private void updateSeekViewPosition() {
		FrameLayout.LayoutParams lp = (LayoutParams) seekView.getLayoutParams();
		lp.leftMargin = (int) ((currentTime - startTime) * pixelsPerMs - seekView
				.getWidth() / 2);
		seekView.setLayoutParams(lp);
	}

	/**
	 * Confirms any range still being edited first, so that range is back in the mask before the
	 * new one is checked against the overlap limit. Returns false when the mask refuses the range.
	 */
	public boolean addTimeRange(TimeRange timeRange) {
		confirmSeekBar();
		return maskView.addTimeRange(timeRange);
	}

	/**
	 * Hides an open seek bar without reporting its span, then removes the given range from the
	 * mask.
	 */
	public void removeTimeRange(TimeRange timeRange) {

		if (seekBar.getVisibility() == View.VISIBLE) {
			seekBar.setVisibility(View.GONE);
		}
		maskView.removeTimeRange(timeRange);
	}

	private HorizontalListView.OnScrollListener scrollListener = new HorizontalListView.OnScrollListener() {
		@Override
		public void onScrollChanged(int scrollX, boolean smoothScroll) {

			Logger.log("advanceAdapter",
					"mOnScrollListener  " + scrollX + "  " + smoothScroll);
			VideoTimeLineView.this.scrollX = scrollX;
			boolean needNotify = updateRangeFromScroll();
			if (needNotify && smoothScroll) {
				if (firstScroll) {
					firstScroll = false;
					return;
				}
				if (seekViewListener != null) {
					seekViewListener.onSeekViewChanged();
				}
			}
			if (!smoothScroll) {
				updateSeekViewPosition();
			}
		};

		@Override
		public void onScrollStarted() {
			if (seekViewListener != null) {
				seekViewListener.onScrollStarted();
			}
		};
	};

	/**
	 * Derives the window from the list position: its start is the scrolled distance past the left
	 * padding in ms. Returns false when nothing changed. While the seek bar is shown it moves
	 * opposite to the scroll, so it stays over the same times.
	 */
	protected boolean updateRangeFromScroll() {
		int newStartTime = (int) ((timelineList.getCurrentX() - leftPadding) * msPerPixel);
		int newEndTime = newStartTime + screenDurationMs;

		if (this.startTime == newStartTime && this.endTime == newEndTime) {
			return false;
		}
		this.startTime = newStartTime;
		this.endTime = newEndTime;

		maskView.setRangeTime(this.startTime + baseTime, this.endTime
				+ baseTime);
		if (seekBar.getVisibility() == View.VISIBLE) {
			LayoutParams lp = (LayoutParams) seekBar.getLayoutParams();
			int dx = timelineList.getCurrentX() - lastScrollX;
			lp.leftMargin -= dx;
			seekBar.setLayoutParams(lp);
		}
		lastScrollX = timelineList.getCurrentX();
		return true;
	}

	private TimeSeekBarView.OnSeekBarMovedListener seekBarListener = new TimeSeekBarView.OnSeekBarMovedListener() {

		@Override
		public void onMove(boolean isStart, int distanceX) {
			LayoutParams lp = (LayoutParams) seekBar.getLayoutParams();
			if (isStart) {
				int maxLeftMargin = lp.leftMargin + lp.width
						- seekBar.getMinWidth();
				int left = Math.min(Math.max(lp.leftMargin + distanceX,
						Math.max(0, leftPadding - scrollX - slideBarHalfWidth)),
						maxLeftMargin);

				distanceX = left - lp.leftMargin;
				lp.leftMargin = left;
				// A negative width is a layout constant such as MATCH_PARENT, so the measured
				// width is used before adjusting.
				if (lp.width < 0)
					lp.width = seekBar.getWidth();
				lp.width -= distanceX;
			} else {
				lp.width = Math.max(seekBar.getMinWidth(), lp.width + distanceX);
				if (scrollX >= totalWidth - leftPadding - screenWidth) {
					int maxWidth = totalWidth - leftPadding - scrollX;
					if (lp.leftMargin + lp.width > maxWidth + slideBarHalfWidth) {
						lp.width = maxWidth + slideBarHalfWidth - lp.leftMargin ;
					}
				}
			}
			Logger.log("advanceAdapter", "OnSeekBarMovedListener" + "  start  "
					+ isStart + "  distanceX " + distanceX + "  lp.width " + lp.width + "  lp.leftMargin " + lp.leftMargin);
			seekBar.setLayoutParams(lp);
		}

		@Override
		public void onMoveFinished() {
			if (seekBar.getVisibility() == View.VISIBLE) {
				LayoutParams lp = (LayoutParams) seekBar.getLayoutParams();
				// Handles are left out: start is the pixel past the left half handle, length is
				// width minus both half handles. Example: 10 ms per pixel, half handle 20, margin
				// 80, width 240, window start 0 and baseTime 0 give 1000 to 3000 ms;
				// positionSeekBar maps that back to the same margin and width.
				int startTime = (int) ((lp.leftMargin + slideBarHalfWidth)
						* msPerPixel + VideoTimeLineView.this.startTime + baseTime);
				int endTime = (int) ((lp.width - slideBarHalfWidth * 2)
						* msPerPixel + startTime);
				TimeRange tr = new TimeRange(startTime, endTime);
				if(seekBar.getOnStickerTimeChangeListener() != null) {
					seekBar.getOnStickerTimeChangeListener().onStickerTimeChanged(tr);
				}
			}
		}
	};

	private HorizontalListView.OnTapListener tapListener = new HorizontalListView.OnTapListener() {
		@Override
		public void onTap(int tapX) {
			LayoutParams lp = (LayoutParams) seekView.getLayoutParams();
			int left = tapX - seekView.getWidth() / 2;
			left = left < 0 - seekView.getWidth() / 2 ? 0 - seekView.getWidth() / 2 : left;
			left = left > screenWidth - seekView.getWidth() / 2 ? screenWidth - seekView.getWidth() / 2 : left;
			lp.leftMargin = left;
			seekView.setLayoutParams(lp);
			if (seekViewListener != null) {
				seekViewListener.onSeekViewChanged();
			}
		}

		@Override
		public void onLongTap(int tapX) {
		}
	};

	/**
	 * Takes the range out of the mask so only the seek bar shows it while editing; confirmSeekBar
	 * puts the edited range back. The bar is placed before it is shown.
	 */
	public void editTimeRange(TimeRange timeRange, TimeSeekBarView.OnStickerTimeChangeListener listener) {

		maskView.removeTimeRange(timeRange);
		positionSeekBar(timeRange);
		seekBar.setOnStickerTimeChangeListener(listener);
		seekBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Window-relative pixel geometry for an absolute range, widened by half a handle at each side.
	 */
	private void positionSeekBar(TimeRange timeRange) {
		LayoutParams lp = (LayoutParams) seekBar.getLayoutParams();
		lp.width = (int) ((timeRange.endTime - timeRange.startTime) * pixelsPerMs)
				+ slideBarHalfWidth * 2;
		lp.leftMargin = (int) ((timeRange.startTime - startTime - baseTime) * pixelsPerMs)
				- slideBarHalfWidth;
		seekBar.setLayoutParams(lp);
	}

	/**
	 * Turns a visible bar into an absolute range, tells the listener, hides the bar and adds the
	 * range to the mask; does nothing when no edit is open.
	 */
	public void confirmSeekBar() {
		if (seekBar.getVisibility() == View.VISIBLE) {
			LayoutParams lp = (LayoutParams) seekBar.getLayoutParams();
			int startTime = (int) ((lp.leftMargin + slideBarHalfWidth)
					* msPerPixel + VideoTimeLineView.this.startTime + baseTime);
			int endTime = (int) ((lp.width - slideBarHalfWidth * 2)
					* msPerPixel + startTime);
			TimeRange tr = new TimeRange(startTime, endTime);
			if(seekBar.getOnStickerTimeChangeListener() != null) {
				seekBar.getOnStickerTimeChangeListener().onStickerTimeChanged(tr);
			}
			seekBar.setVisibility(View.GONE);
			maskView.addTimeRange(tr);
			maskView.invalidate();
		}
	}
	
	/**
	 * Asks the shared extractor for itemCount frames over the span, written under thumbPrefix;
	 * each finished frame reaches thumbCallback.
	 */
	public void extractThumbnails(final String videoPath,final int startTime,
			final int endTime) {
		
		VideoFrameExtractor.getInstance().requestFrames(videoPath, thumbPrefix,
				startTime, endTime, itemCount, thumbCallback);
	}
	
	public void cancelThumbnails() {
		VideoFrameExtractor.getInstance().stop();
	}
	
	public void setSeekViewChangedListener(SeekViewChangedListener seekViewListener) {
		this.seekViewListener = seekViewListener;
	}
	
	/**
	 * Told when the marker's time may have changed and when a scroll begins.
	 */
	public static interface SeekViewChangedListener {
		public void onSeekViewChanged();
		public void onScrollStarted();
	}

	OnTouchListener seekViewTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			if(v == seekView) {
				switch (ev.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					lastTouchX = ev.getRawX();
					break;

				case MotionEvent.ACTION_MOVE: {
					LayoutParams lp = (LayoutParams) seekView.getLayoutParams();
					int offset = Math.round(ev.getRawX()-lastTouchX);
					lp.leftMargin += offset;
					if(scrollX <= leftPadding) {
						if(lp.leftMargin < leftPadding - scrollX - seekView.getWidth() / 2) {
							lp.leftMargin = leftPadding - scrollX - seekView.getWidth() / 2;
						}
					}
					else {
						if(lp.leftMargin < 0 - seekView.getWidth() / 2) {
							lp.leftMargin = 0 - seekView.getWidth() / 2;
						}
					}
					if(scrollX >= totalWidth - leftPadding - screenWidth) {
						if(lp.leftMargin > totalWidth - scrollX - leftPadding - seekView.getWidth() / 2) {
							lp.leftMargin = totalWidth - scrollX - leftPadding - seekView.getWidth() / 2;
						}
					}
					else {
						if(lp.leftMargin > screenWidth - seekView.getWidth() / 2) {
							lp.leftMargin = screenWidth - seekView.getWidth() / 2;
						}
					}
					
					seekView.setLayoutParams(lp);
					lastTouchX = ev.getRawX();
					
					if (seekViewListener != null) {
						seekViewListener.onSeekViewChanged();
					}
					break;
				}
				}
			}
			return true;
		}
	};
}
