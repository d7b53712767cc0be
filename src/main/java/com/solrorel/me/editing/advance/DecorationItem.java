/*
 * Holds one decoration on an edited item: its kind (text, image or downloaded), box size, icon,
 * timing, display flags and the one nested info object matching that kind. Image and downloaded
 * items shrink the requested size by mImageRatio, while text items keep it as given. copy() and
 * clone() make a shallow copy, so a copy shares its TextInfo, ImageInfo or DownloadInfo object
 * with the source.
 */
package com.solrorel.me.editing.advance;

import java.io.Serializable;

public class DecorationItem implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copy(), which catches the checked exception itself, so nothing is thrown
		// here.
		return this.copy();
	}

	public static int TYPE_TEXT = 1;
	public static int TYPE_IMAGE = 2;
	public static int TYPE_DOWNLOADED = 3;
	public static int DEFAULT_DURATION = 1000;
	public int mWidth, mHeight, mIconId, mType;
	public int mDuration = DEFAULT_DURATION;
	public int mStartTime;
	public int mInitPos;
	public boolean mDeleted = false;
	public boolean mConfirmed = false;
	public TextInfo mTextInfo = null;
	public ImageInfo mImageInfo = null;
	public DownloadInfo mDownloadInfo = null;
	/**
	 * Scale used by the image and downloaded constructors; the int cast truncates, so w = 189
	 * gives (int) (189 * 0.5714) = 107.
	 */
	private float mImageRatio = 0.5714f;
	public boolean mShowBorder = true;
	public boolean mShowControllers = true;
	public boolean mOnlyMoveVertical = false;

	public DecorationItem(int w, int h, int iconId, ImageInfo imageInfo, int pos) {
		this.mType = TYPE_IMAGE;
		this.mWidth = (int) (w * mImageRatio);
		this.mHeight = (int) (h * mImageRatio);
		this.mIconId = iconId;
		this.mImageInfo = imageInfo;
		this.mInitPos = pos;
	}

	/**
	 * Text items keep w and h unchanged, so a value such as -1 reaches mWidth as is.
	 */
	public DecorationItem(int w, int h, int iconId, TextInfo textInfo, int pos) {
		this.mType = TYPE_TEXT;
		this.mWidth = w;
		this.mHeight = h;
		this.mIconId = iconId;
		this.mTextInfo = textInfo;
		this.mInitPos = pos;
	}

	/**
	 * Leaves mIconId and mInitPos at 0 and the text and image info null.
	 */
	public DecorationItem(int w, int h, DownloadInfo downloadInfo) {
		this.mType = TYPE_DOWNLOADED;
		this.mWidth = (int) (w * mImageRatio);
		this.mHeight = (int) (h * mImageRatio);
		this.mDownloadInfo = downloadInfo;
	}

	public DecorationItem(int w, int h, int iconId, TextInfo textInfo) {
		this(w, h, iconId, textInfo, 0);
	}

	public DecorationItem(int w, int h, int iconId, ImageInfo imageInfo) {
		this(w, h, iconId, imageInfo, 0);
	}

	/**
	 * Object.clone copies each field one by one; since the class implements Cloneable it does not
	 * throw, so null is not returned in practice.
	 */
	public DecorationItem copy() {
		DecorationItem item = null;
		try {
			item = (DecorationItem) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return item;
	}

	public TimeSelectionMaskView.TimeRange getTimeRange() {
		// The end is start plus duration, so mStartTime 500 with the default duration gives the
		// range 500 to 1500.
		return new TimeSelectionMaskView.TimeRange(mStartTime, mStartTime + mDuration);
	}

	public static class TextInfo implements Serializable {
		public int backgroundRes;
		public float[] paddings;
		public String defaultText;
		public int textColor;
		public boolean bold;
		/** The largest text size in sp; 0 lets the text fill the height of its box. */
		public float textSize;

		public TextInfo(int backgroundResId, float[] padding, String text, int textColor, boolean bold) {
			super();
			this.backgroundRes = backgroundResId;
			this.paddings = padding;
			this.defaultText = text;
			this.textColor = textColor;
			this.bold = bold;
		}
	}

	public static class ImageInfo implements Serializable {
		public int resId;

		public ImageInfo(int resId) {
			super();
			this.resId = resId;
		}
	}

	public static class DownloadInfo implements Serializable {
		public String url;
		public String localPath;

		public DownloadInfo(String url, String path) {
			this.url = url;
			this.localPath = path;
		}
	}

	public void setShowBorder(boolean showBorder) {
		// Hides the controllers whatever the argument is, so any call turns them off.
		this.mShowControllers = false;
		this.mShowBorder = showBorder;
	}

	public void setOnlyMoveVertical(boolean onlyMoveVertical) {
		this.mOnlyMoveVertical = onlyMoveVertical;
	}
}
