/*
 * Builds and caches two lists of effect entries, one for image filters and one for voice changes,
 * from parallel arrays of localized names, keys and drawable icons. The first call to getInstance
 * creates the single shared object and runs init with the given context. Later calls ignore their
 * context and return the same lists. Filter entries are built with type 2 and voice entries with
 * type 3.
 */
package com.solrorel.me.editing;

import android.content.Context;

import com.solrorel.me.R;
import com.solrorel.me.bean.VideoEffectBean;

import java.util.ArrayList;
import java.util.List;

public class VideoEffectManager {
	private Context context;
	private static VideoEffectManager instance;
	private List<VideoEffectBean> filterList;
	private List<VideoEffectBean> voiceList;
	public static VideoEffectManager getInstance(Context context) {

		if (instance == null) {
			instance = new VideoEffectManager();
			// init must finish before the instance is returned, so that both lists are already
			// filled for the first caller.
			instance.init(context);
		}
		return instance;
	}

	String[] filterNames
			;
	String[] filterKeys={"none",
			"pixar",
			"grey",
			"beautify",
			"lvse3",
			"sepiatone"};
	int[] filterIcons={R.drawable.filter_normal,
			R.drawable.filter_pixar,
			R.drawable.filter_grey,
			R.drawable.filter_beautify,
			R.drawable.filter_lvse3,
			R.drawable.filter_sepiatone};

	String[] voiceNames
			;
	/**
	 * Seven keys, matched by index to the seven voice icons and to the localized voice name array.
	 */
	String[] voiceKeys={"0","-8","-5","5","8","10","-10"};
	int[] voiceIcons={ R.drawable.default_video_edit,
			R.drawable.voice_change_oldman,
			R.drawable.voice_change_man,
			R.drawable.voice_change_lady,
			R.drawable.voice_change_girl,
			R.drawable.voice_change_tom,
			R.drawable.voice_change_robot};


	private void init(Context context) {

		this.context = context;
		filterNames = this.context.getResources().getStringArray(R.array.video_edit_filter_name_array);
		voiceNames = this.context.getResources().getStringArray(R.array.video_edit_voice_change_name_array);
		filterList=buildEffects(filterNames, filterKeys,filterIcons, 2);
		voiceList=buildEffects(voiceNames, voiceKeys,voiceIcons, 3);

	}

	public List<VideoEffectBean> getFilterList(){
		return filterList;
	}
	public List<VideoEffectBean> getVoiceList(){
		return voiceList;
	}


	/**
	 * Returns null, not an empty list, when names and keys differ in length. Icons wrap by modulo
	 * when there are fewer icons than names: with 8 names and 7 icons, entry 7 gets icon 0. The
	 * icons array must not be empty, or the modulo divides by zero.
	 */
	private List<VideoEffectBean> buildEffects(String[] names, String[] keys, int[] icons, int type){
		List<VideoEffectBean> result =new ArrayList<VideoEffectBean>();
		if(names.length!=keys.length){
			result = null;
		}else{
			int nameLen = names.length;
			int iconLen = icons.length;
			for (int i = 0; i < nameLen; i++) {
				VideoEffectBean info = new VideoEffectBean(icons[i%iconLen], keys[i], names[i], type);
				result.add(info);
			}
		}
		return result;
	}


}
