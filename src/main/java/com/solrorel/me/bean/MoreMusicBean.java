/*
 * The reply's body is a list of MoreMusic entries. Each entry holds the server's description of a
 * piece, a parallel set of music_-prefixed fields, the uploaders and sample videos, and then local
 * and view flags that the lists flip through setters. ShootMusicInfo.createMusicInfoByMoreMusic
 * reads identifier, filename, img_url, source_url, size and index from an entry to build a shoot
 * music row. UploadUser carries only a user name.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing pieces of music: the music library, a category, a search or the shoot music list.
 */
public class MoreMusicBean extends BaseBean {
    private List<MoreMusic> body;

    public List<MoreMusic> getBody() {
        return body;
    }

    /**
     * One piece of music as the server describes it, or a local track found on the device (local). The
     * flags below the server fields are view state of the music lists.
     */
    public static class MoreMusic {
        /**
         * id and identifier are separate fields. ShootMusicInfo keys its rows on identifier, not
         * on id.
         */
        private String id;
        private String identifier;
        /**
         * Kept as a string and copied unchanged into ShootMusicInfo's m_index.
         */
        private String index;
        private String name;
        /**
         * filename has a setter, unlike most server fields. ShootMusicInfo takes filename, not
         * name, as the row's name.
         */
        private String filename;
        private String author;
        private String duration;
        /**
         * A long that defaults to 0. ShootMusicInfo stores it as String.valueOf(size), so an unset
         * size becomes the string "0".
         */
        private long size;
        private String img_url;
        private String source_url;
        private String music_id;
        private String music_name;
        private String music_img;
        private String music_source;
        /**
         * An int with a setter; this class does not interpret its values.
         */
        private int music_type;
        /**
         * upload_by and upload_user both have the UploadUser type and separate getters. Neither is
         * derived from the other.
         */
        private UploadUser upload_by;
        private UploadUser upload_user;
        /**
         * Has the same element type as MusicBean's sampleVideo, so the list can be handed straight
         * to the MusicBean constructor that takes sample videos.
         */
        private List<MVVideoBean> sample_video;
        private boolean mv;
        private long create_time;
        /**
         * _id and album_id are boxed Long and can be null, while size and create_time are
         * primitive and default to 0.
         */
        private Long _id;
        private Long album_id;
        private boolean local;
        /**
         * These flags default to false and change only through their setters. An entry read from
         * the reply therefore starts with musicTag, check, playing, showClip, showMore and
         * showTitle all false.
         */
        private boolean musicTag;
        private boolean check;
        private boolean playing;
        private boolean showClip;
        private boolean showMore;
        private boolean showTitle;

        public String getId() {
            return id;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getSource_url() {
            return source_url;
        }

        public void setSource_url(String source_url) {
            this.source_url = source_url;
        }

        public String getMusic_id() {
            return music_id;
        }

        public void setMusic_id(String music_id) {
            this.music_id = music_id;
        }

        public String getMusic_name() {
            return music_name;
        }

        public String getMusic_img() {
            return music_img;
        }

        public String getMusic_source() {
            return music_source;
        }

        public void setMusic_source(String music_source) {
            this.music_source = music_source;
        }

        public int getMusic_type() {
            return music_type;
        }

        public void setMusic_type(int music_type) {
            this.music_type = music_type;
        }

        public UploadUser getUpload_by() {
            return upload_by;
        }

        public UploadUser getUpload_user() {
            return upload_user;
        }

        public List<MVVideoBean> getSample_video() {
            return sample_video;
        }

        public boolean isMv() {
            return mv;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public void set_id(Long _id) {
            this._id = _id;
        }

        public void setAlbum_id(Long album_id) {
            this.album_id = album_id;
        }

        public boolean isLocal() {
            return local;
        }

        public void setLocal(boolean local) {
            this.local = local;
        }

        public boolean isMusicTag() {
            return musicTag;
        }

        public void setMusicTag(boolean musicTag) {
            this.musicTag = musicTag;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public boolean isShowClip() {
            return showClip;
        }

        public void setShowClip(boolean showClip) {
            this.showClip = showClip;
        }

        public boolean isShowMore() {
            return showMore;
        }

        public void setShowMore(boolean showMore) {
            this.showMore = showMore;
        }

        public boolean isShowTitle() {
            return showTitle;
        }

        public void setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
        }
    }

    /**
     * Holds only a user name; both uploader fields of MoreMusic use this type.
     */
    public static class UploadUser {
        private String user_name;

        public String getUser_name() {
            return user_name;
        }
    }
}
