/*
 * Home screen payload of slide and channel lists, parsed from the "slide" and "channels" keys,
 * that can be handed on wherever a Cacheable is expected.
 */
package fm.pogo.app.bean;

import com.google.gson.annotations.SerializedName;

import fm.pogo.app.data.cache.Cacheable;
import fm.pogo.app.bean.common.ChannelsBean;
import fm.pogo.app.bean.common.SlideBean;

import java.util.List;

public class HomeBean implements Cacheable {

    @SerializedName("slide")
    private List<SlideBean> slide;

    @SerializedName("channels")
    private List<ChannelsBean> channels;


    public List<ChannelsBean> getChannels() {
        return channels;
    }

    public List<SlideBean> getSlide() {
        return slide;
    }

    public void setChannels(List<ChannelsBean> channels) {
        this.channels = channels;
    }

    public void setSlide(List<SlideBean> slide) {
        this.slide = slide;
    }

    /**
     * Always reports 0, and the setter below discards its argument, so no cache time is kept on
     * this object.
     */
    @Override
    public long getCacheTime() {
        return 0L;
    }

    @Override
    public void setCacheTime(long cacheTime) {

    }
}
