/*
 * Carries one ad: title, description and image fields, a video URL, a button label with action and
 * brand links, and lists of click-tracking and impression URLs. It also holds strings named start,
 * firstQuartile, midpoint, thirdQuartile, complete, pause, resume, skip and close, a usage flag
 * and a viewing-time string. Apart from two size getters that substitute fallback values, it only
 * stores values and moves them through Android Parcels. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. AdLoadCallback hands lists of these beans to its
 * success callback.
 */
package com.solrorel.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AdBean implements Parcelable {
    private String id;
    private String des;
    private String title;
    private String videoUrl;
    private String imgUrl;
    private String skip;
    private String close;
    private String resume;
    private String pause;
    private float imgWidth;
    private float imgHeight;
    private String btnName;
    private String actionUrl;
    private String brandUrl;
    /**
     * The setters keep the given list references; after parcelling, the receiving side gets newly
     * created ArrayList instances.
     */
    private ArrayList<String> clickTracking;
    private ArrayList<String> impression;
    private String start;
    private String complete;
    private String clickThrough;
    private String firstQuartile;
    private String midpoint;
    private String thirdQuartile;

    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    private boolean isUse;
    private String timeSpentViewing;

    public ArrayList<String> getImpression() {
        return impression;
    }

    public void setImpression(ArrayList<String> impression) {
        this.impression = impression;
    }

    public String getBtnName() {
        return btnName;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getBrandUrl() {
        return brandUrl;
    }

    public void setBrandUrl(String brandUrl) {
        this.brandUrl = brandUrl;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public boolean isUse() {
        return isUse;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    public String getFirstQuartile() {
        return firstQuartile;
    }

    public void setFirstQuartile(String firstQuartile) {
        this.firstQuartile = firstQuartile;
    }

    public String getMidpoint() {
        return midpoint;
    }

    public void setMidpoint(String midpoint) {
        this.midpoint = midpoint;
    }

    public String getThirdQuartile() {
        return thirdQuartile;
    }

    public void setThirdQuartile(String thirdQuartile) {
        this.thirdQuartile = thirdQuartile;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public String getPause() {
        return pause;
    }

    public void setPause(String pause) {
        this.pause = pause;
    }

    public float getImgWidth() {
        // Replaces a zero width with 1 and writes it back to the field, so the change persists.
        // Example: width never set is 0; the first call stores 1 and returns 1, and a later
        // writeToParcel or toString then sees 1. If this getter is never called, those still see
        // 0.
        if (imgWidth == 0) {
            imgWidth = 1;
        }
        return imgWidth;
    }

    public void setImgWidth(float imgWidth) {
        this.imgWidth = imgWidth;
    }

    public float getImgHeight() {
        // Same pattern as getImgWidth with 1.33f as the substitute: a zero height becomes 1.33f on
        // first read and stays that way in the field.
        if (imgHeight == 0) {
            imgHeight = 1.33f;
        }
        return imgHeight;
    }

    public void setImgHeight(float imgHeight) {
        this.imgHeight = imgHeight;
    }

    /**
     * Leaves every field null, zero or false; values arrive through the setters or the Parcel
     * constructor.
     */
    public AdBean() {
    }

    public String getSkip() {
        return skip;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public ArrayList<String> getClickTracking() {
        return clickTracking;
    }

    public void setClickTracking(ArrayList<String> clickTracking) {
        this.clickTracking = clickTracking;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String replay) {
        this.resume = replay;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String url) {
        this.imgUrl = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTimeSpentViewing() {
        return timeSpentViewing;
    }

    public void setTimeSpentViewing(String timeSpentViewing) {
        this.timeSpentViewing = timeSpentViewing;
    }

    @Override
    public String toString() {
        // Prints only the first thirteen fields in parcel order, id through start. The other
        // eleven, such as skip, impression and the quartile strings, are left out. Width and
        // height come straight from the fields, so they show 0.0 unless the getters ran first.
        return "AdBean{" +
                "id='" + id + '\'' +
                ", des='" + des + '\'' +
                ", title='" + title + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", close='" + close + '\'' +
                ", resume='" + resume + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", clickTracking='" + clickTracking + '\'' +
                ", imgWidth='" + imgWidth + '\'' +
                ", imgHeight='" + imgHeight + '\'' +
                ", pause='" + pause + '\'' +
                ", complete='" + complete + '\'' +
                ", start='" + start + '\'' +
                '}';
    }

    /**
     * Parcel data carries no field names, so this sequence must match writeToParcel exactly.
     * Adding, removing or moving a field on one side only shifts every later value into the wrong
     * field or type.
     */
    protected AdBean(Parcel in) {
        id = in.readString();
        des = in.readString();
        title = in.readString();
        videoUrl = in.readString();
        close = in.readString();
        resume = in.readString();
        imgUrl = in.readString();
        // Rebuilds the list written by writeStringList as a new ArrayList of strings.
        clickTracking = in.createStringArrayList();
        imgWidth = in.readFloat();
        imgHeight = in.readFloat();
        pause = in.readString();
        complete = in.readString();
        start = in.readString();

        firstQuartile = in.readString();
        midpoint = in.readString();
        thirdQuartile = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written for isUse.
        isUse = in.readByte() != 0;
        clickThrough = in.readString();
        brandUrl = in.readString();
        actionUrl = in.readString();
        btnName = in.readString();
        timeSpentViewing = in.readString();
        skip = in.readString();
        impression = in.createStringArrayList();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild AdBean objects from a Parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Creator<AdBean> CREATOR = new Creator<AdBean>() {
        @Override
        public AdBean createFromParcel(Parcel in) {
            return new AdBean(in);
        }

        @Override
        public AdBean[] newArray(int size) {
            return new AdBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each of the class's fields once, in the order the Parcel constructor reads them.
        // Width and height are written as stored, without the getters' substitutions.
        dest.writeString(id);
        dest.writeString(des);
        dest.writeString(title);
        dest.writeString(videoUrl);
        dest.writeString(close);
        dest.writeString(resume);
        dest.writeString(imgUrl);
        dest.writeStringList(clickTracking);
        dest.writeFloat(imgWidth);
        dest.writeFloat(imgHeight);
        dest.writeString(pause);
        dest.writeString(complete);
        dest.writeString(start);

        dest.writeString(firstQuartile);
        dest.writeString(midpoint);
        dest.writeString(thirdQuartile);
        dest.writeByte((byte) (isUse ? 1 : 0));
        dest.writeString(clickThrough);
        dest.writeString(brandUrl);
        dest.writeString(actionUrl);
        dest.writeString(btnName);
        dest.writeString(timeSpentViewing);
        dest.writeString(skip);
        dest.writeStringList(impression);
    }
}
