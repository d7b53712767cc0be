/*
 * Lists the media a video effect draws from, as Gson reads it: a RESOURCE_TYPE code, count,
 * sequence and loop flags, frame rate, and file paths taken from the JSON array "path".
 */
package com.melteTec.www;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class TemplateVideoEffectResource {

	/**
	 * Defaults to RESOURCE_TYPE_UNKNOWN (-1) when the JSON has no "type".
	 */
	@SerializedName("type") private int mType = TemplateUtils.RESOURCE_TYPE_UNKNOWN;
	@SerializedName("count") private int mCount = 0;
	@SerializedName("insequence") private boolean mInSequence;
	@SerializedName("framerate") private int mFrameRate;
	@SerializedName("loop") private boolean mLoop;
	/**
	 * Starts empty, so a missing "path" key gives no files rather than null.
	 */
	@SerializedName("path") private List<String> mPaths = new ArrayList<>();
	
	TemplateVideoEffectResource() {
	}
	
	void setType(int type) {
		mType = type;
	}
	
	int getType() {
		return mType;
	}
	
	void setCount(int count) {
		mCount = count;
	}
	
	int getCount() {
		return mCount;
	}
	
	void setInSequence(boolean inSequence) {
		mInSequence = inSequence;
	}
	
	boolean isInSequence() {
		return mInSequence;
	}
	
	void setFrameRate(int frameRate) {
		mFrameRate = frameRate;
	}
	
	int getFrameRate() {
		return mFrameRate;
	}
	
	void setLoop(boolean loop) {
		mLoop = loop;
	}
	
	boolean isLoop() {
		return mLoop;
	}
	
	/**
	 * Strings compare by content, so adding the same path twice keeps a single entry.
	 */
	void addResourceFile(String resource) {
		if (!mPaths.contains(resource)) {
			mPaths.add(resource);
		}
	}
	
	/**
	 * Removes the first matching path; a path not in the list is ignored.
	 */
	void removeResourceFile(String resource) {
		if (mPaths.contains(resource)) {
			mPaths.remove(resource);
		}
	}
	
	/**
	 * Returns the live list, so edits by the caller change this resource.
	 */
	List<String> getResources() {
		return mPaths;
	}
}
