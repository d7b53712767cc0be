/*
 * A bar with start and end drag handles that turns horizontal finger drags on either handle into
 * pixel deltas for a listener, which does the actual moving. It also keeps a minimum width
 * computed from a start time and a pixels-per-second scale. It holds a time-change listener and a
 * time range for other code to read.
 */
package com.solrorel.me.editing.advance;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solrorel.me.R;

public class TimeSeekBarView extends LinearLayout {
	private View startView, endView;
	private float lastX, lastY;
	private TimeSelectionMaskView.TimeRange time;
	private Context context;
	private OnSeekBarMovedListener seekBarMovedListener;
	private Rect bounds = new Rect();
	private OnStickerTimeChangeListener stickerTimeChangeListener;
	private boolean moved = false;
	private int minWidth = 0;

	public TimeSeekBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 添加视图
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(
				R.layout.advanced_edit_time_seekbar_layout, this);
		startView = view.findViewById(R.id.advanced_edit_seekbar_start);
		endView = view.findViewById(R.id.advanced_edit_seekbar_end);
		startView.setOnTouchListener(touchListener);
		endView.setOnTouchListener(touchListener);
	}

	public void updateMinWidth(int startTime, float pixelsPerSecondWidth) {
		// Takes the larger of two handle widths and the start time's pixel offset plus one handle;
		// for example, a 30 px handle, startTime 2 and 50 px per second give max(60, 130) = 130.
		minWidth = Math.max(startView.getLayoutParams().width * 2, (int) ( startTime * pixelsPerSecondWidth + startView.getLayoutParams().width));
	}
	
	public void setOnSeekBarMovedListener(OnSeekBarMovedListener l) {
		seekBarMovedListener = l;
	}

	public void setOnStickerTimeChangeListener(
			OnStickerTimeChangeListener listener) {
		this.stickerTimeChangeListener = listener;
	}

	public OnStickerTimeChangeListener getOnStickerTimeChangeListener() {
		return stickerTimeChangeListener;
	}

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true for every event keeps MOVE and UP events coming to the handle after
			// DOWN.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				moved = false;
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// A tap with no MOVE never reports a finished move.
				if (moved) {
					if (seekBarMovedListener != null) {
						seekBarMovedListener.onMoveFinished();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				moved = true;
				// lastX is reset after each MOVE, so each delta is measured from the previous
				// event, not from where the touch started; the first argument tells which handle
				// is dragged.
				float dx = event.getRawX() - lastX;
				if (seekBarMovedListener != null) {
					if (Math.abs(dx) > 0) {
						// Math.round can turn a small nonzero dx into zero, so onMove may receive
						// 0; for example, 0.4 px is reported as 0 and that fraction is not carried
						// into the next delta.
						seekBarMovedListener.onMove(v == startView, Math
								.round(dx));
					}
				}
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			}
			return true;
		}
	};

	public TimeSelectionMaskView.TimeRange getTime() {
		return time;
	}

	/**
	 * Returns the same field as getTime.
	 */
	public TimeSelectionMaskView.TimeRange getMyTime() {
		return time;
	}
	
	public int getMinWidth() {
		return minWidth;
	}

	public static interface OnSeekBarMovedListener {
		public void onMove(boolean inStartPoint, int dx);

		public void onMoveFinished();
	}

	public static interface OnStickerTimeChangeListener {
		public void onStickerTimeChanged(TimeSelectionMaskView.TimeRange time);
	}
}
