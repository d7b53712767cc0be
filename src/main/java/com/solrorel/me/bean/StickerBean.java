package com.solrorel.me.bean;

import com.solrorel.me.json.JsonUtils;
import java.util.List;

/**
 * Reply listing the face stickers of the camera and the live room.
 */
public class StickerBean extends BaseBean {
    /**
     * getBody returns this list itself, not a copy, so changes through it change the reply.
     */
    private List<StickerModel> body;

    public List<StickerModel> getBody() {
        return body;
    }

    /**
     * One sticker. status is its download state as the sticker boards set it; download_path is where
     * its unpacked files are once the download manager has fetched them, and beautyBean the beauty
     * setting that comes with it.
     */
    public static class StickerModel {
        private String source_url;
        private String img_url;
        private String download_path;
        /**
         * Stays 0 until one of the sticker boards calls setStatus.
         */
        private int status;
        /**
         * Stays null until setBeautyBean is called; only createDefaultBean builds a setting.
         */
        private BeautyBean beautyBean;

        /**
         * Only source_url is set here: img_url and download_path stay null and status 0 until
         * filled.
         */
        public StickerModel(String source_url) {
            this.source_url = source_url;
        }

        public String getSource_url() {
            return source_url;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getDownload_path() {
            return download_path;
        }

        public void setDownload_path(String download_path) {
            this.download_path = download_path;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public BeautyBean getBeautyBean() {
            return beautyBean;
        }

        public void setBeautyBean(BeautyBean beautyBean) {
            this.beautyBean = beautyBean;
        }
    }

    /**
     * The four beauty filter strengths, each 0 to 10 as the beauty sliders show them. toString() is
     * the JSON that createFromJson reads back, which is how BeautyEditBoard stores the setting.
     */
    public static class BeautyBean {
        public float skin;
        public float bright;
        public float face;
        public float eye;

        /**
         * The setting used until the user moves a slider: each strength in the middle of its range.
         */
        public static BeautyBean createDefaultBean() {
            // Five is the middle of the 0 to 10 slider range.
            BeautyBean bean = new BeautyBean();
            bean.skin = 5;
            bean.bright = 5;
            bean.face = 5;
            bean.eye = 5;
            return bean;
        }

        /**
         * Reads a setting written by toString(); text that does not parse gives the default setting.
         */
        public static BeautyBean createFromJson(String json) {
            BeautyBean bean = JsonUtils.fromJson(json, BeautyBean.class);
            // Only a null result falls back to the default. A parsed bean is returned as read, and
            // its strengths are not clamped to 0 to 10.
            return bean != null ? bean : createDefaultBean();
        }

        @Override
        public String toString() {
            // This JSON is the stored format, so changing it stops createFromJson reading settings
            // saved before.
            return JsonUtils.toJson(this);
        }
    }
}
