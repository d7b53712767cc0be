/*
 * Holds an activity detail response: the inherited head plus an ActivityDetail body. The body has
 * string fields for source, images, tag text, shoot type, counts and a page link, a challenge
 * flag, a ChallengeDetail and a MoreMusicBean.MoreMusic entry. Nothing is computed or checked.
 * Unset fields stay null, or false for the flag, and counts stay strings that callers must parse.
 */
package com.solrorel.me.bean;

public class ActivityDetailBean extends BaseBean {
    private ActivityDetail body;

    /**
     * Leaves body null until setBody is called.
     */
    public ActivityDetailBean() {
    }

    /**
     * Passes head to BaseBean and leaves body null, so getBody needs a null check on this path.
     */
    public ActivityDetailBean(Head head) {
        super(head);
    }


    /**
     * The implicit super() call leaves head to BaseBean's no-argument constructor.
     */
    public ActivityDetailBean(ActivityDetail body) {
        this.body = body;
    }

    public ActivityDetail getBody() {
        return body;
    }

    public void setBody(ActivityDetail body) {
        this.body = body;
    }

    public static class ActivityDetail {
        private String source_url;
        private String img_url;
        private String tag_img;
        private String tag_name;
        private String tag_description;
        private String shoot_type;
        private String person_count;
        private String like_count;
        /**
         * No setter is declared, so no method in this class assigns this field.
         */
        private ChallengeDetail challengeDetial;
        private MoreMusicBean.MoreMusic musicinfo;

        private String event_page_herf;
        /**
         * Package-private rather than private, so classes in this package can also read or write
         * it without the accessors; it defaults to false.
         */
        boolean isChallenge;

        public boolean isChallenge() {
            return isChallenge;
        }

        public void setChallenge(boolean challenge) {
            isChallenge = challenge;
        }

        public String getPerson_count() {
            return person_count;
        }

        public void setPerson_count(String person_count) {
            this.person_count = person_count;
        }

        public String getLike_count() {
            return like_count;
        }

        public void setLike_count(String like_count) {
            this.like_count = like_count;
        }

        public ChallengeDetail getChallengeDetial() {
            return challengeDetial;
        }

        public String getEvent_page_herf() {
            return event_page_herf;
        }

        public void setEvent_page_herf(String event_page_herf) {
            this.event_page_herf = event_page_herf;
        }

        public String getSource_url() {
            return source_url;
        }

        public void setSource_url(String source_url) {
            this.source_url = source_url;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getTag_img() {
            return tag_img;
        }

        public void setTag_img(String tag_img) {
            this.tag_img = tag_img;
        }

        public String getTag_name() {
            return tag_name;
        }

        public void setTag_name(String tag_name) {
            this.tag_name = tag_name;
        }

        public String getTag_description() {
            return tag_description;
        }

        public void setTag_description(String tag_description) {
            this.tag_description = tag_description;
        }

        public String getShoot_type() {
            return shoot_type;
        }

        public void setShoot_type(String shoot_type) {
            this.shoot_type = shoot_type;
        }

        public MoreMusicBean.MoreMusic getMusicinfo() {
            return musicinfo;
        }

        public void setMusicinfo(MoreMusicBean.MoreMusic musicinfo) {
            this.musicinfo = musicinfo;
        }
    }

    @Override
    public String toString() {
        // ActivityDetail has no toString of its own, so body prints in Object's class-and-hash
        // form, or as null when unset.
        return "ActivityDetailBean [body=" + body + ", head=" + head + "]";
    }

}
