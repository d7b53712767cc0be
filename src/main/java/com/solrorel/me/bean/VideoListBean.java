package com.solrorel.me.bean;

import android.os.Parcel;
import java.util.List;

/**
 * Reply of a video feed (home, nearby, a video list): videos, live rooms, activities and ad slots.
 */
public class VideoListBean extends BaseBean {
    private List<VideoBean> body;

    public List<VideoBean> getBody() {
        return body;
    }

    /**
     * One cell of a feed: a video as VideoInfoBean describes it, or an ad slot (is_ad "1") that gets
     * its AdBean from the ad feed. Parcelable, because the list is handed to VideoListActivity.
     */
    public static class VideoBean extends VideoInfoBean {
        private String is_ad;
        private AdBean adBean;

        public String getIs_ad() {
            return is_ad;
        }

        public AdBean getAdBean() {
            return adBean;
        }

        public void setAdBean(AdBean adBean) {
            this.adBean = adBean;
        }

        /**
         * Built with super(false), as UserVideos is.
         */
        public VideoBean() {
            super(false);
        }

        /**
         * Reads the VideoInfoBean fields first, then is_ad and adBean, in the order writeToParcel
         * writes them.
         */
        protected VideoBean(Parcel in) {
            super(in);
            is_ad = in.readString();
            // AdBean's own class loader lets the parcel find AdBean when unparceling.
            adBean = in.readParcelable(AdBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(is_ad);
            // adBean may be null; writeParcelable and readParcelable carry a null through.
            dest.writeParcelable(adBean, flags);
        }

        /**
         * Declared here so unparceling builds a VideoBean and keeps is_ad and adBean, which the
         * VideoInfoBean creator would drop.
         */
        public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
            @Override
            public VideoBean createFromParcel(Parcel in) {
                return new VideoBean(in);
            }

            @Override
            public VideoBean[] newArray(int size) {
                return new VideoBean[size];
            }
        };
    }
}
