/*
 * Moves a tag between components as a Parcelable. writeToParcel and the Parcel constructor use the
 * same order (t_id, name, shoot_type, position), so a field added to one must go into the other at
 * the same place. The only constructor reads from a Parcel.
 */
package com.solrorel.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag written into a video's description at position; VideoInfoBean carries the list. Tags sort
 * by position.
 */
public class Tags implements Parcelable, Cloneable, Comparable<Tags> {
    private String t_id;
    private String name;
    private String shoot_type;
    private int position;

    public String getT_id() {
        return t_id;
    }

    public String getName() {
        return name;
    }

    public String getShoot_type() {
        return shoot_type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    protected Tags(Parcel in) {
        t_id = in.readString();
        name = in.readString();
        shoot_type = in.readString();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(t_id);
        dest.writeString(name);
        dest.writeString(shoot_type);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel in) {
            return new Tags(in);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };

    @Override
    public Tags clone() throws CloneNotSupportedException {
        // A shallow copy is a full copy here, since every field is a String or an int.
        return (Tags) super.clone();
    }

    @Override
    public int compareTo(Tags other) {
        // Integer.compare avoids the overflow that subtracting two positions could give. Two tags
        // at the same position compare as 0.
        return Integer.compare(position, other.position);
    }
}
