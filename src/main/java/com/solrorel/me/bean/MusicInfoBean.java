/*
 * Carries the music id, name and type of a video and implements Parcelable so it can be passed
 * between Android components. The parcel constructor and writeToParcel must keep the same order,
 * id then name then type, because a Parcel is read back by position.
 */
package com.solrorel.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The music a video was made with, as the video reply carries it.
 */
public class MusicInfoBean implements Parcelable {
    private String music_id;
    private String music_name;
    private int music_type;

    public String getMusic_id() {
        return music_id;
    }

    public String getMusic_name() {
        return music_name;
    }

    public int getMusic_type() {
        return music_type;
    }

    /**
     * Reads two strings and then an int, mirroring writeToParcel; a new field has to go into the
     * same place in both methods.
     */
    protected MusicInfoBean(Parcel in) {
        music_id = in.readString();
        music_name = in.readString();
        music_type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(music_id);
        dest.writeString(music_name);
        dest.writeInt(music_type);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<MusicInfoBean> CREATOR = new Creator<MusicInfoBean>() {
        @Override
        public MusicInfoBean createFromParcel(Parcel in) {
            return new MusicInfoBean(in);
        }

        @Override
        public MusicInfoBean[] newArray(int size) {
            return new MusicInfoBean[size];
        }
    };
}
