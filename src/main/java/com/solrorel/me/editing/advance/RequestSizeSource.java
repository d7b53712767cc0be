/*
 * Contract for objects that report a requested integer size to a registered listener.
 */
package com.solrorel.me.editing.advance;

public interface RequestSizeSource {
	public interface SizeListener {
		public void onSizeRequested(int size);
	}

	public void setRequestSizeListener(SizeListener listener);
}
