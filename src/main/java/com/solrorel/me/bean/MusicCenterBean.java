package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply of a music page: the music itself and its videos.
 */
public class MusicCenterBean extends BaseBean {
    private MusicCenter body;

    public MusicCenter getBody() {
        return body;
    }

    public static class MusicCenter {
        private MoreMusicBean.MoreMusic music_info;
        /**
         * data uses the HotVideo item type, so its is_sample flag marks the music's sample video.
         */
        private List<HotVideoBean.HotVideo> data;

        public MoreMusicBean.MoreMusic getMusic_info() {
            return music_info;
        }

        public List<HotVideoBean.HotVideo> getData() {
            return data;
        }
    }
}
