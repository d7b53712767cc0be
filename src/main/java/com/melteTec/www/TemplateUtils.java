/*
 * Collects the integer codes used in template JSON and the Gson calls that turn a TemplateInfo
 * into text and back, or read a TemplateGestureInfo. init returns a template file's text, which
 * the fromJson methods then parse.
 */
package com.melteTec.www;

import com.google.gson.Gson;

class TemplateUtils {

	// constants for template major type
	final static int TEMPLATE_MAJOR_TYPE_INPUT_CAMERA	= 0;
	final static int TEMPLATE_MAJOR_TYPE_DISPLAY_	 	= 0;
	
	// constants for template type
	final static int TEMPLATE_TYPE_UNKNOWN				= -1;
	final static int TEMPLATE_TYPE_INPUT				= 0;
	final static int TEMPLATE_TYPE_DISPLAY				= 1;
	
	// constants for effects type
	final static int EFFECT_TYPE_UNKNOWN				= -1;
	final static int EFFECT_TYPE_NONE					= 0;
	final static int EFFECT_TYPE_CURVE					= 1;
	
	// constants for effect resource type
	final static int RESOURCE_TYPE_UNKNOWN				= -1;
	/**
	 * These codes, together with -1 above, are the values of a TemplateVideoEffectResource type;
	 * -1 is its default when the JSON gives none.
	 */
	final static int RESOURCE_TYPE_PICTURE				= 0;
	final static int RESOURCE_TYPE_PICTURES				= 1;
	final static int RESOURCE_TYPE_GIF					= 2;
	final static int RESOURCE_TYPE_MP4					= 3;
	final static int RESOURCE_TYPE_CURVE				= 4;
	
	static String toJson(TemplateInfo templateInfo) {
		// A new Gson is built on each call, so no parser state is shared between calls.
		return new Gson().toJson(templateInfo);
	}
	
	static TemplateInfo fromJson(String templateInfo) {
		return new Gson().fromJson(templateInfo, TemplateInfo.class);
	}
	
	/**
	 * The boolean only selects this overload; its value is never read.
	 */
	static TemplateGestureInfo fromJson(String templateInfo, boolean gestureInfo) {
		return new Gson().fromJson(templateInfo, TemplateGestureInfo.class);
	}
	
	static String init(String filePath) {
		// Returns whatever FileReader.readFile2String gives for the path.
		return FileReader.readFile2String(filePath);
	}
}
