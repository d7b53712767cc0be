/*
 * Describes one video effect of a template as Gson reads it: name, source, type code, start time,
 * duration and an optional TemplateVideoEffectResource.
 */
package com.melteTec.www;

import com.google.gson.annotations.SerializedName;

class TemplateVideoEffect {

	@SerializedName("name") private String mName;
	@SerializedName("source") private String mSource;
	@SerializedName("type") private int mType;
	/**
	 * Start time and duration stay 0 when the JSON omits them.
	 */
	@SerializedName("starttime") private long mStartTime = 0;
	@SerializedName("duration") private long mDuration = 0;
	/**
	 * Has no initializer, so it is null when the JSON has no "resource" object, and callers of
	 * getResource must allow for that.
	 */
	@SerializedName("resource") private TemplateVideoEffectResource mResource;
	
	TemplateVideoEffect() {
	}
	
	void setName(String name) {
		mName = name;
	}
	
	String getName() {
		return mName;
	}
	
	void setSource(String source) {
		mSource = source;
	}
	
	String getSource() {
		return mSource;
	}
	
	void setType(int type) {
		mType = type;
	}
	
	int getType() {
		return mType;
	}
	
	void setStartTime(long startTime) {
		mStartTime = startTime;
	}
	
	long getStartTime() {
		return mStartTime;
	}
	
	void setDuration(long duration) {
		mDuration = duration;
	}
	
	long getDuration() {
		return mDuration;
	}
	
	void setResource(TemplateVideoEffectResource resource) {
		mResource = resource;
	}
	
	TemplateVideoEffectResource getResource() {
		return mResource;
	}
}
