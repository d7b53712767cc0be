/*
 * Draws shaded blocks over a timeline for a set of selected time ranges, showing only the part
 * inside the current visible window. Callers add or remove ranges, and each change re-sorts the
 * raw list, rebuilds a merged copy with no overlaps in mergedRanges, and redraws. setDuation gives
 * the window length in ms that spans the view width. setRangeTime gives the window's start and end
 * in the same time base as the ranges. Adding a range is refused when it would put more than three
 * ranges over one instant.
 */
package com.solrorel.me.editing.advance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solrorel.me.R;
import com.solrorel.me.tools.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeSelectionMaskView extends View {

	private String logTag = "TimeSelectionMaskView";

	private Paint maskPaint;
	/**
	 * Raw ranges as added, which may overlap; each merge sorts them by start time.
	 */
	public List<TimeRange> timeRanges = new ArrayList<TimeRange>();
	/**
	 * Overlaps joined into separate ranges ordered by start, or null when there are no ranges;
	 * onDraw reads only this list.
	 */
	public List<TimeRange> mergedRanges;
	/**
	 * Visible window bounds, in the same time base as the ranges.
	 */
	private int rangeStart;
	private int rangeEnd;
	/**
	 * Length in ms of the visible window, mapped onto the full view width.
	 */
	private int duration;

	public TimeSelectionMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		maskPaint = new Paint();
		int maskColor = getResources().getColor(
				R.color.advanced_edit_timeline_mask_color);
		maskPaint.setColor(maskColor);
		maskPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Sweeps start and end edges sorted by time, counting +1 at a start and -1 at an end, and
	 * returns the highest count reached. Example: [0,10], [5,15], [8,20] gives starts 0, 5, 8 then
	 * ends 10, 15, 20, counting 1, 2, 3, so the result is 3. Null or empty input gives 0.
	 */
	private int maxOverlap(List<TimeRange> timeRanges) {
		if (timeRanges == null || timeRanges.size() == 0) {
			return 0;
		}

		List<TimeEdge> timeEdges = new ArrayList<TimeEdge>();

		for (TimeRange timeRange : timeRanges) {
			timeEdges.add(new TimeEdge(timeRange.startTime, 0));
			timeEdges.add(new TimeEdge(timeRange.endTime, 1));
		}
		Collections.sort(timeEdges, new TimeEdgeComparator());

		int overlaps = 0, maxOverlaps = 0;
		for (TimeEdge te : timeEdges) {
			if (te.type == 0) {
				overlaps++;
				maxOverlaps = Math.max(overlaps, maxOverlaps);
			} else {
				overlaps--;
			}
		}
		return maxOverlaps;
	}

	public void setDuation(int duration) {
		this.duration = duration;
	}
	
	/**
	 * Trial-adds the range to a temporary copy and rejects it if any instant would be covered by
	 * more than three ranges. The check runs only when ranges already exist, because mergedRanges
	 * is null otherwise. On success the list is merged again and the view redrawn.
	 */
	public boolean addTimeRange(TimeRange timeRange) {
		
		if(mergedRanges != null) {
			List<TimeRange> tmp = new ArrayList<TimeSelectionMaskView.TimeRange>();
			tmp.addAll(timeRanges);
			tmp.add(timeRange);
			if(maxOverlap(tmp) > 3) {
				return false;
			}
		}
		
		timeRanges.add(timeRange);
		mergeRanges();
		invalidate();
		
		return true;
	}

	/**
	 * Removes the first range equal by start and end time, not by identity; a range not in the
	 * list leaves everything untouched.
	 */
	public void removeTimeRange(TimeRange timeRange) {

		int index = timeRanges.indexOf(timeRange);
		if (index != -1) {
			timeRanges.remove(index);
			mergeRanges();
			invalidate();
		}
	}

	/**
	 * Sorts the raw list by start, copies it, then walks the copy keeping one open range and
	 * extending its end while the next range starts at or before that end, so touching ranges join
	 * too. Example: [0,5], [3,8], [10,12] becomes [0,8], [10,12].
	 */
	public void mergeRanges() {
		if (timeRanges == null || timeRanges.size() == 0) {
			mergedRanges = null;
			return;
		}

		Collections.sort(timeRanges, new StartTimeComparator());

		List<TimeRange> result;
		try {
			// Merging works on a serialized copy, so entries in mergedRanges never share objects
			// with timeRanges, which stays as added for later removal by equality.
			mergedRanges = deepCopy(timeRanges);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mergedRanges == null || mergedRanges.size() == 0) {
			return;
		} else {
			result = new ArrayList<TimeRange>();
		}
		TimeRange lastRange = mergedRanges.get(0);
		for (int i = 1; i < mergedRanges.size(); i++) {
			TimeRange currentRange = mergedRanges.get(i);
			if (lastRange.endTime >= currentRange.startTime) {
				TimeRange mergedRange = new TimeRange(lastRange.startTime,
						Math.max(lastRange.endTime, currentRange.endTime));
				lastRange = mergedRange;
			} else {
				result.add(lastRange);
				lastRange = currentRange;
			}
		}
		result.add(lastRange);
		mergedRanges = Collections.synchronizedList(result);
	}

	// Copies the list by serializing and deserializing it.
	@SuppressWarnings("unchecked")
	public static <T> List<T> deepCopy(List<T> src) throws IOException,
			ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(
				byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		List<T> dest = (List<T>) in.readObject();
		return dest;
	}

	/**
	 * Takes the window in absolute time; onDraw maps rangeStart to the left edge.
	 */
	public void setRangeTime(int startTime, int endTime) {
		Logger.log(logTag, "setRangeTime  "+startTime+"  "+endTime);
		rangeStart = startTime;
		rangeEnd = endTime;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mergedRanges == null || mergedRanges.size() == 0) {
			return;
		}
		// Scale from ms to pixels across the window. Example: window 1000 to 11000 ms on a 1000 px
		// view gives 0.1 px per ms, so a range from 3000 to 5000 fills 200 to 400 px.
		float pixelsPerMills = (float) getWidth() / duration;
		for (TimeRange range : mergedRanges) {
			if (range.startTime >= rangeEnd || range.endTime <= rangeStart) {
				continue;
			}
			// Both values are ms offsets from rangeStart, clipped to the window; they become
			// pixels only in drawRect.
			int startPx = Math.max(0, range.startTime - rangeStart);
			int endPx = Math.min(range.endTime, rangeEnd) - rangeStart;
			canvas.drawRect(pixelsPerMills * startPx, 0, pixelsPerMills * endPx, getHeight(), maskPaint);
		}

	}

	/**
	 * Selected span in ms. Equality and hashing use both bounds, so indexOf and removal match by
	 * value; Serializable lets deepCopy clone lists of it.
	 */
	public static class TimeRange implements Serializable {
		private static final long serialVersionUID = 4531470793078037510L;
		public int startTime;
		public int endTime;

		public TimeRange(int startTime, int endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + endTime;
			result = prime * result + startTime;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TimeRange other = (TimeRange) obj;
			if (endTime != other.endTime)
				return false;
			if (startTime != other.startTime)
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "Time [startTime=" + startTime + ", endTime=" + endTime
					+ "]";
		}
	}

	public static class StartTimeComparator implements Comparator<TimeRange> {

		@Override
		public int compare(TimeRange lhs, TimeRange rhs) {
			return lhs.startTime - rhs.startTime;
		}

	}

	public static class TimeEdgeComparator implements Comparator<TimeEdge> {

		@Override
		public int compare(TimeEdge lhs, TimeEdge rhs) {
			return lhs.time - rhs.time;
		}

	}

	/**
	 * One boundary of a range for the overlap sweep; ends are created with type 1.
	 */
	public static class TimeEdge {
		private int time;
		private int type; // 0 is start;

		public TimeEdge(int time, int type) {
			this.time = time;
			this.type = type;
		}
	}
}
