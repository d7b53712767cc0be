/*
 * Describes one video-edit effect by image resource id, path, name and type (music, filter or
 * voice change). It also builds lists of such effects from parallel arrays.
 */
package com.solrorel.me.bean;

import com.solrorel.me.tools.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class VideoEffectBean {
	public final static int VIDEO_EDIT_MUSIC_EFFECT = 1;
	public final static int VIDEO_EDIT_FILTER_EFFECT = 2;
	public final static int VIDEO_EDIT_VOICE_CHANGE_EFFECT = 3;
	public final static String musicPath = StoragePaths.musicPath;

	private int imageResId;
	private String effectPath;
	private String effectName;
	private int effectType;

	public VideoEffectBean(int resId, String path, String name, int type) {
		this.imageResId  = resId;
		this.effectPath = path;
		this.effectName = name;
		this.effectType = type;
	}

	/**
	 * Music effects get musicPath prepended with no separator added, e.g. musicPath "m/" and
	 * effectPath "a.mp3" give "m/a.mp3". Filter and voice-change paths are returned unchanged.
	 */
	public String getPath() {
		if (effectType == VIDEO_EDIT_MUSIC_EFFECT) { return musicPath + effectPath; }
		return effectPath;
	}
	
	public int getEffectType() {
		return effectType;
	}

	public int getImageResId() {
		return imageResId;
	}

	public String getName() {
		return effectName;
	}

	/**
	 * Returns null, not an empty list, when any array is null or the lengths differ, e.g. 3 names,
	 * 3 ids and 2 paths. Equal-length empty arrays give an empty list, and every element gets the
	 * same type.
	 */
	public static List<VideoEffectBean> CreateEffectList(String[] names,
			int[] imageResIds, String[] paths, int type) {
		List<VideoEffectBean> result = null;

		if (imageResIds != null && paths != null && names != null
				&& imageResIds.length == paths.length
				&& imageResIds.length == names.length
				&& names.length == paths.length) {

			result = new ArrayList<VideoEffectBean>();
			final int count = imageResIds.length;
			for (int i = 0; i < count; i++) {
				result.add(new VideoEffectBean(imageResIds[i], paths[i],
						names[i], type));
			}
		}

		return result;
	}
}
