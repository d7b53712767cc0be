/*
 * Builds the fixed catalogs of text and image decorations offered to the editor, plus a single
 * default heart image item. One shared instance is created on the first getInstance() call. Each
 * catalog list is built the first time its getter runs and is then cached, so later calls return
 * the same list holding the same DecorationItem objects. Changes a caller makes to a list or its
 * items are therefore seen by every later caller; copy() gives a separate item.
 */
package com.solrorel.me.editing.advance;

import com.solrorel.me.R;

import java.util.ArrayList;
import java.util.List;

public class DecorationProvider {
	/**
	 * Null until the first getInstance() call creates it.
	 */
	private static DecorationProvider instance;

	/**
	 * Built once when the class is loaded, before any instance exists.
	 */
	public static DecorationItem defaultItem;

	static {
		DecorationItem.ImageInfo imageInfo = new DecorationItem.ImageInfo(R.drawable.attention_heart_red);
		// Image items scale their size by 0.5714, so this 100 by 100 request becomes 57 by 57 (100
		// * 0.5714 = 57.14, truncated).
		defaultItem = new DecorationItem(100, 100, R.drawable.attention_heart_red, imageInfo);
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DecorationProvider getInstance() {
		if (instance == null) {
			instance = new DecorationProvider();
		}
		return instance;
	}

	/**
	 * Both lists stay null until their getter first runs.
	 */
	private List<DecorationItem> textDecorations;
	private List<DecorationItem> imageDecorations;

	public List<DecorationItem> getTextDecorations() {
		if (textDecorations == null) {
			textDecorations = new ArrayList<>();
			// Text items keep their size as passed, so width -1 and height 55 are stored
			// unchanged; the TextInfo sets the background, four padding fractions, empty default
			// text, white color and no bold.
			DecorationItem style01 = new DecorationItem(-1, 55,
					R.drawable.text_decorate_13,
					new DecorationItem.TextInfo(R.drawable.text_decorate_red_bg_shape, new float[] { 0.04f, 0.1f, 0.04f, 0.1f }, "", 0xFFFFFFFF, false));
			DecorationItem style02 = new DecorationItem(146, 126, R.drawable.text_decorate_05, new DecorationItem.TextInfo(R.drawable.text_decorate_05, new float[] {
					0.25f, 0.23f, 0.25f, 0.31f }, "", 0xFFFFFFFF, false));
			DecorationItem style05 = new DecorationItem(-1, 55,
					R.drawable.text_decorate_11,
					new DecorationItem.TextInfo(R.drawable.text_decorate_trans_bg_shape, new float[] { 0.1f, 0.1f, 0.1f, 0.1f }, "", 0xFFFFFFFF, true));
			// This is the only style whose default text is not empty ("@"); it and style05 are the
			// bold ones.
			DecorationItem style06 = new DecorationItem(140, 55, R.drawable.text_decorate_17,
					new DecorationItem.TextInfo(R.drawable.text_decorate_trans_bg_shape, new float[] { 0.1f, 0.1f, 0.1f, 0.1f }, "@", 0xFFFFFFFF, true));
			DecorationItem style07 = new DecorationItem(-1, 55,
					R.drawable.text_decorate_16,
					new DecorationItem.TextInfo(R.drawable.text_decorate_gray_bg_shape, new float[] { 0.04f, 0.1f, 0.04f, 0.1f }, "", 0xFFFFFFFF, false));
			// setShowBorder also clears mShowControllers, so style05, style07 and style01 show no
			// controllers; style05 keeps its border and the other two hide it. style02 and style06
			// are never passed here and keep both border and controllers on.
			style05.setShowBorder(true);
			style05.setOnlyMoveVertical(true);
			style07.setShowBorder(false);
			style07.setOnlyMoveVertical(true);
			style01.setShowBorder(false);
			style01.setOnlyMoveVertical(true);
			// The list order is what callers receive and differs from the creation order: 05, 07,
			// 01, 02, 06.
			textDecorations.add(style05);
			textDecorations.add(style07);
			textDecorations.add(style01);
			textDecorations.add(style02);
			textDecorations.add(style06);
		}
		return textDecorations;
	}

	public List<DecorationItem> getImageDecorations() {
		if (imageDecorations == null) {
			imageDecorations = new ArrayList<>();
			// Each image item uses the same drawable for its icon and its ImageInfo, and the
			// four-argument constructor sets mInitPos to 0; a request of 189 by 142 is stored as
			// 107 by 81.
			DecorationItem style01_p = new DecorationItem(189, 142, R.drawable.image_decorate_43, new DecorationItem.ImageInfo(R.drawable.image_decorate_43));
			DecorationItem style02_p = new DecorationItem(189, 159, R.drawable.image_decorate_44, new DecorationItem.ImageInfo(R.drawable.image_decorate_44));
			DecorationItem style03_p = new DecorationItem(117, 127, R.drawable.image_decorate_50, new DecorationItem.ImageInfo(R.drawable.image_decorate_50));
			DecorationItem style04_p = new DecorationItem(128, 147, R.drawable.image_decorate_51, new DecorationItem.ImageInfo(R.drawable.image_decorate_51));
			DecorationItem style05_p = new DecorationItem(118, 126, R.drawable.image_decorate_52, new DecorationItem.ImageInfo(R.drawable.image_decorate_52));
			DecorationItem style06_p = new DecorationItem(120, 129, R.drawable.image_decorate_53, new DecorationItem.ImageInfo(R.drawable.image_decorate_53));
			DecorationItem style07_p = new DecorationItem(123, 130, R.drawable.image_decorate_54, new DecorationItem.ImageInfo(R.drawable.image_decorate_54));
			DecorationItem style08_p = new DecorationItem(155, 123, R.drawable.image_decorate_55, new DecorationItem.ImageInfo(R.drawable.image_decorate_55));
			DecorationItem style09_p = new DecorationItem(153, 129, R.drawable.image_decorate_56, new DecorationItem.ImageInfo(R.drawable.image_decorate_56));
			DecorationItem style10_p = new DecorationItem(123, 132, R.drawable.image_decorate_57, new DecorationItem.ImageInfo(R.drawable.image_decorate_57));
			DecorationItem style11_p = new DecorationItem(123, 131, R.drawable.image_decorate_58, new DecorationItem.ImageInfo(R.drawable.image_decorate_58));
			DecorationItem style12_p = new DecorationItem(123, 131, R.drawable.image_decorate_59, new DecorationItem.ImageInfo(R.drawable.image_decorate_59));
			DecorationItem style13_p = new DecorationItem(126, 147, R.drawable.image_decorate_60, new DecorationItem.ImageInfo(R.drawable.image_decorate_60));
			DecorationItem style14_p = new DecorationItem(126, 135, R.drawable.image_decorate_61, new DecorationItem.ImageInfo(R.drawable.image_decorate_61));
			DecorationItem style15_p = new DecorationItem(122, 131, R.drawable.image_decorate_62, new DecorationItem.ImageInfo(R.drawable.image_decorate_62));
			DecorationItem style16_p = new DecorationItem(129, 142, R.drawable.image_decorate_63, new DecorationItem.ImageInfo(R.drawable.image_decorate_63));
			DecorationItem style17_p = new DecorationItem(123, 132, R.drawable.image_decorate_64, new DecorationItem.ImageInfo(R.drawable.image_decorate_64));
			DecorationItem style20_p = new DecorationItem(190, 139, R.drawable.image_decorate_65, new DecorationItem.ImageInfo(R.drawable.image_decorate_65));
			DecorationItem style21_p = new DecorationItem(180, 188, R.drawable.image_decorate_66, new DecorationItem.ImageInfo(R.drawable.image_decorate_66));
			DecorationItem style22_p = new DecorationItem(188, 152, R.drawable.image_decorate_67, new DecorationItem.ImageInfo(R.drawable.image_decorate_67));
			DecorationItem style23_p = new DecorationItem(188, 138, R.drawable.image_decorate_68, new DecorationItem.ImageInfo(R.drawable.image_decorate_68));
			DecorationItem style24_p = new DecorationItem(168, 168, R.drawable.image_decorate_72, new DecorationItem.ImageInfo(R.drawable.image_decorate_72));
			// Items are added in a different order from creation: style20_p to style24_p first,
			// then style03_p to style17_p, with style01_p and style02_p last.
			imageDecorations.add(style20_p);
			imageDecorations.add(style21_p);
			imageDecorations.add(style22_p);
			imageDecorations.add(style23_p);
			imageDecorations.add(style24_p);
			imageDecorations.add(style03_p);
			imageDecorations.add(style04_p);
			imageDecorations.add(style05_p);
			imageDecorations.add(style06_p);
			imageDecorations.add(style07_p);
			imageDecorations.add(style08_p);
			imageDecorations.add(style09_p);
			imageDecorations.add(style10_p);
			imageDecorations.add(style11_p);
			imageDecorations.add(style12_p);
			imageDecorations.add(style13_p);
			imageDecorations.add(style14_p);
			imageDecorations.add(style15_p);
			imageDecorations.add(style16_p);
			imageDecorations.add(style17_p);
			imageDecorations.add(style01_p);
			imageDecorations.add(style02_p);
		}
		// Returns the cached list itself; no copy is made.
		return imageDecorations;
	}
}
