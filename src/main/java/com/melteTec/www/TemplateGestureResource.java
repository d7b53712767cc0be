/*
 * Carries one gesture resource as Gson reads it: type, frame count, loop, frame rate, file path,
 * centering flag and shader path, each with a plain getter and setter.
 */
package com.melteTec.www;

import com.google.gson.annotations.SerializedName;

class TemplateGestureResource {

	/**
	 * Filled from the JSON key "name", so that key must hold an integer for parsing to succeed.
	 */
	@SerializedName("name") private int mType;
	@SerializedName("count") private int mCount;
	@SerializedName("loop") private int mLoop;
	@SerializedName("fps") private int mFPS;
	/**
	 * Stored as given; nothing here resolves or checks the path.
	 */
	@SerializedName("path") private String mPath;
	@SerializedName("center") private boolean mCenter;
	@SerializedName("shader") private String mShaderPath;
	
	TemplateGestureResource() {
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
	
	void setLoop(int loop) {
		mLoop = loop;
	}
	
	int getLoop() {
		return mLoop;
	}
	
	void setFPS(int fps) {
		mFPS = fps;
	}
	
	int getFPS() {
		return mFPS;
	}
	
	void setPath(String path) {
		mPath = path;
	}
	
	String getPath() {
		return mPath;
	}
	
	void setCenter(boolean center) {
		mCenter = center;
	}
	
	boolean getCenter() {
		return mCenter;
	}
	
	void setShaderPath(String path) {
		mShaderPath = path;
	}
	
	String getShaderPath() {
		return mShaderPath;
	}
}
