/*
 * Holds one extracted video thumbnail bitmap together with its frame index and timestamp in
 * milliseconds.
 */
package com.solrorel.me.editing.advance;

import android.graphics.Bitmap;

public class ThumbnailFrame {
	public Bitmap bitmap;
	public int index;
	public int timeMs;

	public ThumbnailFrame(Bitmap bitmap, int index, int timeMs) {
		this.bitmap = bitmap;
		this.index = index;
		this.timeMs = timeMs;
	}
}
