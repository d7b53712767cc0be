/*
 * Holds a gesture template read by Gson: version, classification, name and a list of
 * TemplateGestureResource entries, keyed by the JSON names in the annotations.
 */
package com.melteTec.www;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class TemplateGestureInfo {

	@SerializedName("version") private float mVersion;
	@SerializedName("classification") private String mClassification;
	@SerializedName("name") private String mName;
	/**
	 * Starts empty, so a document without "resources" still yields a non-null list.
	 */
	@SerializedName("resources") private ArrayList<TemplateGestureResource> mResources = new ArrayList<>();

	TemplateGestureInfo() {
	}
	
	void setVersion(float version) {
		mVersion = version;
	}
	
	float getVersion() {
		return mVersion;
	}
	
	void setClassification(String name) {
		mClassification = name;
	}
	
	String getClassification() {
		return mClassification;
	}
	
	void setName(String name) {
		mName = name;
	}
	
	String getName() {
		return mName;
	}
	
	void addResource(TemplateGestureResource resource) {
		
		// contains relies on equals, which TemplateGestureResource does not override. Only the
		// same instance is refused, so two resources with equal fields are both added.
		if (!mResources.contains(resource)) {
			mResources.add(resource);
		}
	}
	
	void removeResource(TemplateGestureResource resource) {
		
		if (mResources.contains(resource)) {
			mResources.remove(resource);
		}
	}
	
	/**
	 * Returns the live list, so a caller's changes alter this object.
	 */
	ArrayList<TemplateGestureResource> getResources() {
		return mResources;
	}
}
