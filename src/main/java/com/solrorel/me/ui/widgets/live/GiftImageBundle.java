/*
 * Serializable holder for a list of gift images, each with a URL, a pixel width and height, and an
 * ordered list of frame paths. The classes expose getters only.
 */
package com.solrorel.me.ui.widgets.live;

import java.io.Serializable;
import java.util.List;

/**
 * 礼物资源包
 */
public class GiftImageBundle implements Serializable {

    private List<GiftImage> imageList;

    public List<GiftImage> getImages() {
        return imageList;
    }

    public static class GiftImage {
        private String imageUrl;
        private int width;
        private int height;
        /**
         * Frame entries in list order, each giving one path; null until the field is populated.
         */
        private List<FrameInfo> frames;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public List<FrameInfo> getFrames() {
            return frames;
        }

        public static class FrameInfo {
            private String path;

            public String getPath() {
                return path;
            }
        }
    }
}
