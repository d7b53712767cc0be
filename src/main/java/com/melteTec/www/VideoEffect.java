/*
 * Mutable record of one effect definition, filled one field at a time by VideoEffectParser from
 * the child tags of a <module> element. String fields stay null and numeric fields stay 0 when
 * their tag is absent. Only the resource paths build up over several tags, as a list with no
 * duplicates.
 */
package com.melteTec.www;

import java.util.ArrayList;
import java.util.List;

class VideoEffect {
    private String mName;
    private String mType;
    private String mMethod;
    private String mClsid;
    private String mFriendlyName;
    private String mDescription;
    private int mFrameCount;
    private int mMinCount;
    private String mFragmentShader;
    private String mVertexShader;
    private String mOpaque;
    private int mKey;
    private int mResType;
    /**
     * Filled through setResPath, in order of first appearance.
     */
    private List<String> mResPaths = new ArrayList<String>();
    private String mSource;

    String getType() {
        return mType;
    }

    void setType(String mType) {
        this.mType = mType;
    }

    String getMethod() {
        return mMethod;
    }

    void setMethod(String mMethod) {
        this.mMethod = mMethod;
    }

    String getClsid() {
        return mClsid;
    }

    void setClsid(String mClsid) {
        this.mClsid = mClsid;
    }

    String getName() {
        return mName;
    }

    void setName(String mName) {
        this.mName = mName;
    }

    String getFriendlyName() {
        return mFriendlyName;
    }

    void setFriendlyName(String mFriendlyName) {
        this.mFriendlyName = mFriendlyName;
    }

    String getDescription() {
        return mDescription;
    }

    void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    int getFrameCount() {
        return mFrameCount;
    }

    void setFrameCount(int mFrameCount) {
        this.mFrameCount = mFrameCount;
    }

    int getMinCount() {
        return mMinCount;
    }

    void setMinCount(int mMinCount) {
        this.mMinCount = mMinCount;
    }

    String getFragmentShader() {
        return mFragmentShader;
    }

    void setFragmentShader(String mFragmentShader) {
        this.mFragmentShader = mFragmentShader;
    }

    String getVertexShader() {
        return mVertexShader;
    }

    void setVertexShader(String mVertexShader) {
        this.mVertexShader = mVertexShader;
    }

    String getOpaque() {
        return mOpaque;
    }

    void setOpaque(String mOpaque) {
        this.mOpaque = mOpaque;
    }

    void setKey(int key) {
        mKey = key;
    }

    int getKey() {
        return mKey;
    }

    void setResType(int restype) {
        mResType = restype;
    }

    int getResType() {
        return mResType;
    }

    /**
     * A path already in the list is ignored, so repeated <path> tags with the same text add one
     * entry.
     */
    void setResPath(String path){
        if(!mResPaths.contains(path))
            mResPaths.add(path);
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this effect.
     */
    List<String> getResPaths(){
        return mResPaths;
    }

    void setSource(String source) { mSource = source; }

    String getSource() { return mSource; }
}
