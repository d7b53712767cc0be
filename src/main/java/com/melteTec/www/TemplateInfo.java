/*
 * Holds a template parsed by TemplateUtils: version, name, type code and an ordered list of
 * TemplateVideoEffect entries under "effects".
 */
package com.melteTec.www;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class TemplateInfo {

	@SerializedName("version") private float mVersion;
	@SerializedName("name") private String mName;
	@SerializedName("type") private int mType;
	/**
	 * Starts as an empty list, so a missing "effects" key gives no effects rather than null.
	 */
	@SerializedName("effects") private List<TemplateVideoEffect> mVideoEffects = new ArrayList<>();

	TemplateInfo() {
	}
	
	void setVersion(float version) {
		mVersion = version;
	}
	
	float getVersion() {
		return mVersion;
	}
	
	void setName(String name) {
		mName = name;
	}
	
	String getName() {
		return mName;
	}
	
	void setType(int type) {
		mType = type;
	}
	
	int getType() {
		return mType;
	}
	
	/**
	 * The duplicate check is by instance, since TemplateVideoEffect has no equals override;
	 * effects keep insertion order.
	 */
	void addVideoEffect(TemplateVideoEffect videoEffect) {
		
		if (!mVideoEffects.contains(videoEffect)) {
			mVideoEffects.add(videoEffect);
		}
	}
	
	void removeVideoEffect(TemplateVideoEffect videoEffect) {
		
		if (mVideoEffects.contains(videoEffect)) {
			mVideoEffects.remove(videoEffect);
		}
	}
	
	/**
	 * Returns the backing list itself, not a copy.
	 */
	List<TemplateVideoEffect> getTemplateVideoEffects() {
		return mVideoEffects;
	}
}
