package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing the hot or newest videos of a challenge or a piece of music.
 */
public class HotVideoBean extends BaseBean {
    /**
     * The list's items are HotVideo entries, so each carries the is_sample flag on top of the
     * VideoInfoBean fields.
     */
    private List<HotVideo> body;

    public List<HotVideo> getBody() {
        return body;
    }

    /**
     * A video of the list; is_sample marks the challenge's or music's sample video.
     */
    public static class HotVideo extends VideoInfoBean {
        private boolean is_sample;

        public boolean getIs_sample() {
            return is_sample;
        }

        /**
         * Every item is built with false for VideoInfoBean's constructor flag. Nothing in this
         * class changes it afterwards.
         */
        public HotVideo() {
            super(false);
        }
    }
}
