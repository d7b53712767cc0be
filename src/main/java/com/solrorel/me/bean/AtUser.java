/*
 * Holds a u_id and name pair that travels in an Android Parcel. Only the Parcel constructor sets
 * the values, reading u_id then name in the order writeToParcel writes them, and the getters
 * expose them read-only.
 */
package com.solrorel.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AtUser implements Parcelable {

    private String u_id;
    private String name;

    protected AtUser(Parcel in) {
        u_id = in.readString();
        name = in.readString();
    }

    public static final Creator<AtUser> CREATOR = new Creator<AtUser>() {
        @Override
        public AtUser createFromParcel(Parcel in) {
            return new AtUser(in);
        }

        @Override
        public AtUser[] newArray(int size) {
            return new AtUser[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(u_id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getU_id() {
        return u_id;
    }

    public String getName() {
        return name;
    }
}
